/*
 * Detail card for an on-demand item. setData fills title, date, actors and description from a
 * VodChannel, and loads its poster after decrypting the stored logo address with AesUtil. Tapping
 * the poster forwards to the single ActionListener set through setAction; with none set, the tap
 * does nothing.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mitebex.playerpro.R;
import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.model.VodChannel;
import com.mitebex.playerpro.util.AesUtil;

public class VodInfoView extends FrameLayout {
    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_introduction)
    TextView tvIntroduction;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_actors)
    TextView tvActors;
    private ActionListener actionListener;

    public VodInfoView(Context context) {
        this(context, null);
    }

    public VodInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.vod_info_layout, this);
        ButterKnife.bind(this);
        // The listener reads actionListener at tap time, so setAction may be called before or
        // after this.
        ivLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null detaches it.
     */
    public void setAction(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setData(VodChannel channel) {
        // ApiConstants.aesKey is passed for both key arguments of decrypt.
        String logoUrl = AesUtil.decrypt(channel.logo, ApiConstants.aesKey, ApiConstants.aesKey);
        // When decryption yields an empty string, the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(logoUrl)) {
            // Surrounding whitespace is trimmed from the URL, and the placeholder shows while the
            // image loads.
            Glide.with(getContext()).load(logoUrl.trim()).placeholder(R.drawable.default_vod_icon).into(ivLogo);
        }
        tvTitle.setText(channel.name);
        tvDate.setText(channel.date);
        tvActors.setText(channel.actors);
        tvIntroduction.setText(channel.desc);
    }

    /**
     * Callback for a tap on the poster image.
     */
    public interface ActionListener {
        void onAction();
    }

}
