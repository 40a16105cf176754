/*
 * Plays a bundled raw clip in a loop with a caption, shown as the problem state. playProblemVideo
 * points the VideoView at the resource. Once the clip is prepared, it shows the caption and posts
 * a message that fires just before the clip ends. The handler then hides the caption, rewinds or
 * restarts the clip, and reposts itself with the same delay. The loop runs until hideProblemVideo
 * removes the pending message.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.Logger;

public class VideoProblemView extends FrameLayout {
    @BindView(R.id.problem_v)
    VideoView problemView;
    @BindView(R.id.problem_tv)
    TextView problemTV;
    /**
     * Runs on the looper of the thread that builds the view; what 0 is the only message used, and
     * arg1 carries the loop delay in milliseconds.
     */
    private Handler loopHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Drops any other pending loop message, so repeated prepares collapse into a
                // single chain.
                loopHandler.removeMessages(0);
                if (problemTV.getVisibility() == View.VISIBLE) {
                    problemTV.setVisibility(View.GONE);
                }
                // Seeking back while still playing keeps the clip from reaching its end; a clip
                // that already stopped is started again.
                if (problemView.isPlaying()) {
                    problemView.seekTo(0);
                } else {
                    problemView.start();
                }
                Message newMsg = loopHandler.obtainMessage();
                newMsg.what = msg.what;
                newMsg.arg1 = msg.arg1;
                loopHandler.sendMessageDelayed(newMsg, msg.arg1);
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // by default.
            return false;
        }
    });

    public VideoProblemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoProblemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_problem_layout, this);
        ButterKnife.bind(this);
    }

    public void playProblemVideo() {
        setVisibility(View.VISIBLE);
        if (problemView.getVisibility() == View.GONE) {
            problemView.setVisibility(View.VISIBLE);
        }
        // An android.resource URI addresses the raw clip by package name and resource id.
        String path = "android.resource://" + getContext().getPackageName() + "/" + R.raw.video_lack;
        problemView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (problemTV.getVisibility() == View.VISIBLE) {
                    problemTV.setVisibility(View.GONE);
                }
                Logger.info("current videoview completion");
            }
        });
        problemView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = problemView.getDuration();
                Logger.info("current videoview duration :" + duration);
                Message msg = loopHandler.obtainMessage();
                msg.what = 0;
                // Fires 30 ms before the end. A 5,000 ms clip gives a first tick at 4,970 ms and
                // one every 4,970 ms after that.
                msg.arg1 = duration - 30;
                loopHandler.sendMessageDelayed(msg, msg.arg1);
                problemTV.setVisibility(View.VISIBLE);
            }
        });
        problemView.setVideoURI(Uri.parse(path));
        problemView.start();
    }

    public void hideProblemVideo() {
        // Removing the pending message is what stops the loop.
        loopHandler.removeMessages(0);
        setVisibility(View.GONE);
        if (problemView.getVisibility() == View.VISIBLE) {
            problemView.setVisibility(View.GONE);
        }
    }

}
