/*
 * Owns at most one ijk player at a time and a full-size SurfaceView it draws into. setDataSource
 * releases any old player, builds a new one with the stored listeners and display, and prepares it
 * in the background. start only records that playback is wanted, and the prepared callback carries
 * it out. The surface holder, listeners and controller are kept in fields so they can be attached
 * to whichever player exists when they arrive. onMeasure resizes the surface whenever layout is
 * requested after preparing or after a mode change.
 */
package com.mitebex.playerpro.widget.video;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.mitebex.playerpro.widget.MediaControllerView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a URL through an ijk player on a SurfaceView. The surface is sized by the aspect ratio
 * mode that MainActivity maps the screen-size setting to: fit 0, fixed height 1, fill 3, fixed
 * width 4. While the video size is unknown the surface fills the view.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int AR_FIT = 0;
    public static final int AR_FIXED_HEIGHT = 1;
    public static final int AR_FILL = 3;
    public static final int AR_FIXED_WIDTH = 4;

    private final SurfaceView surfaceView;
    /**
     * Null until the surface is created and again after it is destroyed; a player receives it
     * through setDisplay.
     */
    private SurfaceHolder surfaceHolder;
    private IjkMediaPlayer mediaPlayer;
    /**
     * True only from the prepared callback until the next release, so start knows it can call the
     * player directly.
     */
    private boolean prepared;
    /**
     * Records that playback is wanted. It survives release(false), so a new data source starts by
     * itself once prepared.
     */
    private boolean startWhenPrepared;
    private int aspectRatio = AR_FIT;
    private MediaControllerView mediaControllerView;
    /**
     * Kept so that each new player built in setDataSource gets these listeners too, not only the
     * player that exists when they are set.
     */
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IjkVideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    /**
     * Replaces the current player with a new one preparing the path. A start asked for before
     * carries over.
     */
    public void setDataSource(String path, boolean looping) {
        // release(false) keeps startWhenPrepared, so switching sources while playing continues
        // playback without another start call.
        release(false);
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The video size is known only from this point, so a layout is requested to let
                // onMeasure size the surface.
                requestLayout();
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setLooping(looping);
        // surfaceHolder may still be null here; surfaceCreated attaches it later.
        mediaPlayer.setDisplay(surfaceHolder);
        mediaPlayer.setDataSource(path);
        // Preparing runs in the background, and onPrepared above fires when it finishes.
        mediaPlayer.prepareAsync();
        if (mediaControllerView != null) {
            // The controller is pointed at each new player; setMediaControllerView handles a
            // controller that is set after this.
            mediaControllerView.setMediaPlayerIJk(mediaPlayer);
        }
    }

    /**
     * Starts at once when prepared, otherwise as soon as preparing ends.
     */
    public void start() {
        startWhenPrepared = true;
        // Before preparing finishes, this only sets the flag, and onPrepared then starts the
        // player.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    /**
     * Frees the player. clearTargetState also forgets a start asked for earlier.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // prepared is reset even when there is no player, so a later start waits for the next
        // onPrepared.
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Only a new measure is needed, because onMeasure applies the mode.
        requestLayout();
    }

    public void setMediaControllerView(MediaControllerView mediaControllerView) {
        this.mediaControllerView = mediaControllerView;
        if (mediaPlayer != null) {
            mediaControllerView.setMediaPlayerIJk(mediaPlayer);
        }
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(listener);
        }
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    /**
     * Sizes the surface: fill stretches it over the view; fixed width and fixed height keep the
     * video's shape on that side; fit keeps the shape inside the view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The size is 0 when there is no player or before preparing, which leaves the surface
        // filling the view.
        int videoWidth = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
        LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        // Reset to fill on every pass, so a previous video's size does not linger when the new
        // size is unknown or the mode is fill.
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        if (videoWidth > 0 && videoHeight > 0 && aspectRatio != AR_FILL) {
            // Fit compares aspect ratios by cross-multiplying in long; the video is the wider
            // shape when videoWidth*height > videoHeight*width. Example: a 1920x1080 video in a
            // 1000x1000 view gives 1920000 > 1080000, so width is the bound.
            boolean widthBound = aspectRatio == AR_FIXED_WIDTH || (aspectRatio == AR_FIT
                    && (long) videoWidth * height > (long) videoHeight * width);
            if (widthBound) {
                lp.width = width;
                // Height follows from width; for example, width 1000 with a 1920x1080 video gives
                // 1000*1080/1920 = 562 after truncation. long keeps the product from overflowing
                // an int.
                lp.height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                // Fixed height, and any other mode value such as 2, ends up here. Example: a
                // 1000x1000 view with a 1920x1080 video gives width 1000*1920/1080 = 1777, wider
                // than the view, so the centre gravity centres the surface and its sides fall
                // outside.
                lp.width = (int) ((long) height * videoWidth / videoHeight);
                lp.height = height;
            }
        }
        // Measures the surface with the params just set.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface to a player that was created while no surface existed.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is cleared of the destroyed surface but kept, not released.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
