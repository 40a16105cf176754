/*
 * Overlay over video playback that switches among three states: a loading indicator, a
 * network-error image, and a looping problem clip run by VideoProblemView. The show methods make
 * the overlay visible and hide whichever other state is up. hideStatus clears the image and the
 * clip but leaves the loading row alone. A separate speed label is filled by setSpeed from a byte
 * count.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;

import java.util.Locale;

public class VideoLoadingView extends FrameLayout {
    @BindView(R.id.tv_speed)
    TextView tvSpeed;
    @BindView(R.id.video_state)
    ImageView videoState;
    @BindView(R.id.problem_video)
    VideoProblemView problemView;
    @BindView(R.id.loading_state)
    LinearLayout loadState;

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Turns a byte count over an interval into a rate with decimal units; a zero or negative
     * interval or count gives "0 B/s".
     */
    private static String formatSpeed(long bytes, long elapsedMs) {
        if (elapsedMs <= 0) {
            return "0 B/s";
        }
        if (bytes <= 0) {
            return "0 B/s";
        }
        // bytes per second
        float bps = (float) bytes * 1000f / elapsedMs;
        // Worked values: 1,500,000 B/s gives "1.50 MB/s", 2,500 gives "2.5 KB/s", and 999.7 gives
        // "999 B/s" because the cast cuts the fraction.
        if (bps >= 1000f * 1000f) {
            return String.format(Locale.US, "%.2f MB/s", bps / 1000f / 1000f);
        }

        if (bps >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", bps / 1000);
        }
        return String.format(Locale.US, "%d B/s", (long) bps);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_loading_layout, this);
        ButterKnife.bind(this);
    }

    public void hideStatus() {
        if (videoState.getVisibility() == View.VISIBLE) {
            videoState.setVisibility(View.GONE);
        }
        if (problemView.getVisibility() == View.VISIBLE) {
            problemView.hideProblemVideo();
        }

    }

    public void showProblem() {
        setVisibility(View.VISIBLE);
        if (videoState.getVisibility() == View.VISIBLE) {
            videoState.setVisibility(View.GONE);
        }
        // The clip is started only when it is GONE, so repeated calls don't restart it.
        if (problemView.getVisibility() == View.GONE) {
            problemView.playProblemVideo();
        }
    }

    public void showNetworkError() {
        setVisibility(View.VISIBLE);
        if (problemView.getVisibility() == View.VISIBLE) {
            problemView.hideProblemVideo();
        }
        if (videoState.getVisibility() == View.GONE) {
            videoState.setVisibility(View.VISIBLE);
        }
        // The image is set every time, even when it was already showing.
        videoState.setImageResource(R.drawable.network_error_bg);

    }

    /**
     * Buffering: the error image and the problem video give way to the loading indicator.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        // hideStatus runs first so the loading row never shares the overlay with the error image
        // or the clip.
        hideStatus();
        loadState.setVisibility(View.VISIBLE);
    }

    /**
     * A failed stream plays the problem video in place of the loading indicator.
     */
    public void showPlaybackError() {
        // The loading row is hidden here because showProblem never touches it.
        loadState.setVisibility(View.GONE);
        showProblem();
    }

    public void hideSpeed() {
        tvSpeed.setVisibility(View.GONE);
    }

    public void setSpeed(long speed) {
        // The count is taken as one second's worth, so it is shown as bytes per second. For
        // example, 2500 becomes "2.5 KB/s".
        tvSpeed.setText(formatSpeed(speed, 1000));
        tvSpeed.setVisibility(View.VISIBLE);
    }
}
