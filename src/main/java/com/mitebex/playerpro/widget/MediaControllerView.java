/*
 * Drives an on-screen playback bar for whichever of two players was set last, an ExoPlayer or an
 * ijk player, since each setter clears the other. Once a player is set, an update method reposts
 * itself every 500 ms through progressHandler and copies duration, position and play state into
 * the seek bar, time labels and play icon. Key presses and the next button build up a pending
 * target in seekPosition, with larger steps the longer a run of presses lasts. seekToPosition
 * shows that target at once, and seekHandler applies it to the player a moment later, while touch
 * drags on the bar seek the player directly.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.RateLimiter;
import com.google.android.exoplayer2.SimpleExoPlayer;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

public class MediaControllerView extends FrameLayout {
    /**
     * Posts the periodic state refresh; cancelled when a drag starts and when the view is
     * detached.
     */
    DelayedRunner progressHandler = new DelayedRunner();
    /**
     * Posts the delayed seek that commits the target shown on the seek bar.
     */
    DelayedRunner seekHandler = new DelayedRunner();
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.tv_current)
    TextView tvCurrent;
    @BindView(R.id.sb)
    SeekBar sb;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.iv_previous)
    ImageView ivPrevious;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    /**
     * After either setter runs, at most one of these two fields is non-null; methods that handle
     * both players check exoPlayer first.
     */
    SimpleExoPlayer exoPlayer;
    AbstractMediaPlayer ijkPlayer;
    /**
     * Length of the current run of repeated seek presses; it picks the step size and resets to 0
     * when a new run starts.
     */
    private int seekCount = 0;
    /**
     * Pending target in milliseconds, kept between calls so repeated presses add to it instead of
     * to the player's position, which has not moved yet while the seek is still delayed.
     */
    private int seekPosition = 0;

    public MediaControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Shows the target at once and delays the real seek. The bar is set to time clamped to the
     * range 0 to duration and the label to time, and after 550 ms the player seeks to whatever the
     * bar then holds. The refresh is posted at 600 ms, after that seek, so it reads the new
     * position. With no player set nothing happens.
     */
    private void seekToPosition(int time) {
        if (exoPlayer!=null) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateExoState();
                }
            }, 600);
            if (time < 0) {
                sb.setProgress(0);
            } else if (time > exoPlayer.getDuration()) {
                sb.setProgress((int) exoPlayer.getDuration());
            } else {
                sb.setProgress(time);
            }
            tvCurrent.setText(formatTime(time));
            seekHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the bar, not time, so the player gets the clamped value.
                    exoPlayer.seekTo(sb.getProgress());
                }
            }, 550);
        }else if(ijkPlayer!=null){
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateIjkState();
                }
            }, 600);
            if (time < 0) {
                sb.setProgress(0);
            } else if (time > ijkPlayer.getDuration()) {
                sb.setProgress((int) ijkPlayer.getDuration());
            } else {
                sb.setProgress(time);
            }
            tvCurrent.setText(formatTime(time));
            seekHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ijkPlayer.seekTo(sb.getProgress());
                }
            }, 550);
        }
    }

    /**
     * Adds a leading zero below 10, so 7 becomes "07", and returns 10 and above unchanged.
     */
    private String padTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    private void initViews() {
        // Inflates into this view so ButterKnife.bind(this) can fill the six child fields that
        // every listener below uses.
        LayoutInflater.from(getContext()).inflate(R.layout.media_controller_layout, this);
        ButterKnife.bind(this);
        ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fastForward();
            }
        });
        ivPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code by the refresh and seek methods also fires this callback,
                // but with fromUser false, so only real drags reach the player.
                if (fromUser) {
                    if (exoPlayer != null) {
                        exoPlayer.seekTo(progress);
                        updateExoState();
                    } else if(ijkPlayer!=null){
                        ijkPlayer.seekTo(progress);
                        updateIjkState();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh so it does not move the thumb under the finger; each drag
                // change restarts it through the update method called after the seek.
                progressHandler.cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sb.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // D-pad left and right are consumed on both down and up, so the seek bar's own key
                // stepping never runs, and only the down event seeks; other keys return false and
                // get default handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            rewind();
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            fastForward();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * When throttleGlobal(550) returns false, a new run starts at the player's position plus 5 s
     * with seekCount 0. When it returns true, seekCount grows: counts 1 to 9 add 5 s, 10 to 29 add
     * 15 s, 30 to 59 add 60 s, and later ones add 180 s. For example, at 60,000 ms a new press
     * targets 65,000, and a continuing press reaches 70,000.
     */
    private void fastForward() {
        if (exoPlayer != null) {
            // Does nothing while the duration is not positive, so no seek is tried before a length
            // is known.
            if (exoPlayer.getDuration() <= 0) {
                return;
            }
            if (RateLimiter.throttleGlobal(550)) {
                seekCount++;
                if (seekCount < 10) {
                    seekPosition += 5000;
                } else if (seekCount < 30) {
                    seekPosition += 15000;
                } else if (seekCount < 60) {
                    seekPosition += 60000;
                } else {
                    seekPosition += 180000;
                }
            } else {
                seekCount = 0;
                seekPosition = (int) (exoPlayer.getCurrentPosition() + 5000);
            }
        } else if (ijkPlayer != null) {
            if (ijkPlayer.getDuration() <= 0) {
                return;
            }
            if (RateLimiter.throttleGlobal(550)) {
                seekCount++;
                if (seekCount < 10) {
                    seekPosition += 5000;
                } else if (seekCount < 30) {
                    seekPosition += 15000;
                } else if (seekCount < 60) {
                    seekPosition += 60000;
                } else {
                    seekPosition += 180000;
                }
            } else {
                seekCount = 0;
                seekPosition = (int) (ijkPlayer.getCurrentPosition() + 5000);
            }
        } else {
            return;
        }
        seekToPosition(seekPosition);
    }

    /**
     * Mirrors fastForward with the same step sizes subtracted; a target below zero puts the bar at
     * 0, and the delayed seek then goes to 0.
     */
    private void rewind() {
        if (exoPlayer != null) {
            if (exoPlayer.getDuration() <= 0) {
                return;
            }
            if (RateLimiter.throttleGlobal(550)) {
                seekCount++;
                if (seekCount < 10) {
                    seekPosition -= 5000;
                } else if (seekCount < 30) {
                    seekPosition -= 15000;
                } else if (seekCount < 60) {
                    seekPosition -= 60000;
                } else {
                    seekPosition -= 180000;
                }
            } else {
                seekCount = 0;
                seekPosition = (int) (exoPlayer.getCurrentPosition() - 5000);
            }
        } else if (ijkPlayer != null) {
            if (ijkPlayer.getDuration() <= 0) {
                return;
            }
            if (RateLimiter.throttleGlobal(550)) {
                seekCount++;
                if (seekCount < 10) {
                    seekPosition -= 5000;
                } else if (seekCount < 30) {
                    seekPosition -= 15000;
                } else if (seekCount < 60) {
                    seekPosition -= 60000;
                } else {
                    seekPosition -= 180000;
                }
            } else {
                seekCount = 0;
                seekPosition = (int) (ijkPlayer.getCurrentPosition() - 5000);
            }
        } else {
            return;
        }
        seekToPosition(seekPosition);
    }

    /**
     * Copies duration, position and isPlaying into the bar, labels and icon, skipping this while
     * the duration is not positive. It then reposts itself every 500 ms, whether or not a player
     * is set.
     */
    private void updateIjkState() {
        if (ijkPlayer != null) {
            if (ijkPlayer.getDuration() > 0) {
                // The bar's max equals the duration in milliseconds, so progress values are
                // positions in ms and go straight to seekTo.
                sb.setMax((int) ijkPlayer.getDuration());
                sb.setProgress((int) ijkPlayer.getCurrentPosition());
                if (ijkPlayer.isPlaying()) {
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
                } else {
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_play));
                }
                tvTotal.setText(formatTime(ijkPlayer.getDuration()));
                tvCurrent.setText(formatTime(ijkPlayer.getCurrentPosition()));
            }
        }
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateIjkState();
            }
        }, 500);
    }

    /**
     * Same as updateIjkState, but the play icon follows getPlayWhenReady, the requested play
     * state, not whether playback is actually running.
     */
    private void updateExoState() {
        if (exoPlayer != null) {
            if (exoPlayer.getDuration() > 0) {
                sb.setMax((int) exoPlayer.getDuration());
                sb.setProgress((int) exoPlayer.getCurrentPosition());
                if (exoPlayer.getPlayWhenReady()) {
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_pause));
                } else {
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_media_play));
                }
                tvTotal.setText(formatTime(exoPlayer.getDuration()));
                tvCurrent.setText(formatTime(exoPlayer.getCurrentPosition()));
            }
        }
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateExoState();
            }
        }, 500);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops any remainder below a second;
     * the hour part appears only when it is above zero. For example, 3,725,000 ms gives "01:02:05"
     * and 65,000 ms gives "01:05".
     */
    public String formatTime(long duration) {
        int hour = (int) (duration / (60 * 60 * 1000));
        duration -= hour * 60 * 60 * 1000;
        int minute = (int) (duration) / (60 * 1000);
        duration -= minute * 60 * 1000;
        int second = (int) (duration) / 1000;
        String ret = "";
        if (hour > 0) {
            ret = padTwoDigits(hour) + ":";
        }
        ret += padTwoDigits(minute) + ":" + padTwoDigits(second);
        return ret;
    }

    /**
     * Becomes visible only if the current player reports a positive duration; when exoPlayer is
     * null or has no positive duration, the ijk player is checked instead.
     */
    public void show() {
        Logger.info("player: " + exoPlayer + " ijkplayer : " + ijkPlayer);
        if (exoPlayer == null || exoPlayer.getDuration() <= 0) {
            if (ijkPlayer == null || ijkPlayer.getDuration() <= 0) {
                return;
            }
        }
        setVisibility(VISIBLE);
    }

    /**
     * Moves by factor times half the duration, capped at 200,000 ms. Continuing a run adds to the
     * pending target, otherwise the target starts from the current position, and seekCount is left
     * unchanged. For example, a 600,000 ms video caps the span at 200,000, so a factor of 0.1
     * moves 20,000 ms.
     */
    public void seekByRatio(float factor) {
        Logger.debug("seek " + factor);
        int currentPosition = 0;
        int delta = 0;
        if (exoPlayer != null) {
            if (exoPlayer.getDuration() <= 0) {
                return;
            }
            setVisibility(VISIBLE);
            currentPosition = (int) exoPlayer.getCurrentPosition(); // 毫秒
            delta = (int) (Math.min(200000, exoPlayer.getDuration() / 2) * factor);
            if (RateLimiter.throttleGlobal(550)) {
                seekPosition += delta;
            } else {
                seekPosition = currentPosition + delta;
            }
        } else if (ijkPlayer != null) {
            if (ijkPlayer.getDuration() <= 0) {
                return;
            }
            setVisibility(VISIBLE);
            currentPosition = (int) ijkPlayer.getCurrentPosition(); // 毫秒
            delta = (int) (Math.min(200000, ijkPlayer.getDuration() / 2) * factor);
            if (RateLimiter.throttleGlobal(550)) {
                seekPosition += delta;
            } else {
                seekPosition = currentPosition + delta;
            }
        } else {
            return;
        }
        seekToPosition(seekPosition);
    }

    /**
     * Only flips the play state; the icon updates on the next scheduled refresh, not here.
     */
    public void togglePlayPause() {
        if (exoPlayer != null) {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
        } else if (ijkPlayer != null) {
            if (ijkPlayer.isPlaying()) {
                ijkPlayer.pause();
            } else {
                ijkPlayer.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels progressHandler so the 500 ms refresh loop does not keep posting while the view
        // is detached.
        progressHandler.cancel();
    }

    /**
     * Switches to ExoPlayer mode, drops any ijk player, and starts the refresh loop at once.
     */
    public void setMediaPlayer(SimpleExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
        this.ijkPlayer = null;
        updateExoState();
    }

    /**
     * Switches to ijk mode, drops any ExoPlayer, and starts the ijk refresh loop at once.
     */
    public void setMediaPlayerIJk(AbstractMediaPlayer ijkPlayer){
        this.ijkPlayer = ijkPlayer;
        this.exoPlayer = null;
        updateIjkState();
    }
}
