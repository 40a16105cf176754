/*
 * Shows the app's update panel. setVersionInfo hides the checking row, reveals the content root
 * and passes the version fields to bindVersion, which compares the remote version code with the
 * installed one. When the remote build is newer, the download button is wired to downloadUpdate.
 * That method streams the file to a per-version path under a non-cancelable progress dialog, then
 * hands the same path to the installer. Otherwise the panel shows only the installed version name
 * and hides the release note, the tv_point view and the bottom area.
 */
package com.mitebex.playerpro.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.VersionInfo;
import com.mitebex.playerpro.util.AppUtils;
import com.github.mmin18.widget.FlexLayout;

import java.io.File;

public class SoftwareUpdateView extends FrameLayout {
    @BindView(R.id.tv_new)
    TextView tvNew;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.tv_point)
    TextView tvPoint;
    @BindView(R.id.tv_release_note)
    TextView tvReleaseNote;
    @BindView(R.id.fl_root)
    FlexLayout flRoot;
    @BindView(R.id.ll_check)
    LinearLayout llCheck;
    @BindView(R.id.btn_download)
    Button btnDownload;
    @BindView(R.id.fl_bottom)
    FrameLayout flBottom;

    public SoftwareUpdateView(Context context) {
        this(context, null);
    }

    public SoftwareUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftwareUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Last percentage pushed to the progress bar. It is reset to -1 at the start of each download,
     * so the first non-zero percent of a new download is always drawn.
     */
    private int lastProgress = -1;

    private void downloadUpdate(String url, final String version) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        // Back presses can't close the dialog, so it goes away only through onComplete or onError.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_dialog);
        final ProgressBar progressBar = dialog.findViewById(R.id.pb);
        progressBar.setMax(100);
        lastProgress = -1;
        // The target path is computed from version here and again in onComplete, so the installer
        // opens the file this call wrote.
        ApiClient.downloadFile(url, AppUtils.getFilePath(getContext(), version), new ApiClient.ProgressListener() {
            @Override
            public void onProgress(long completed, long total) {
                // Multiplying as long before the cast keeps large sizes from overflowing. For
                // example, completed 512 and total 2048 give 51200 / 2048 = 25. A result of 0 is
                // never drawn.
                int progress = (int) (completed * 100L / total);
                if (progress > 0 && progress != lastProgress) {
                    //to avoid frequent refresh ui.
                    lastProgress = progress ;
                    progressBar.setProgress(lastProgress);
                }
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                AppUtils.installApk(new File(AppUtils.getFilePath(getContext(), version)), getContext());
            }

            @Override
            public void onError(Exception e) {
                // The download button stays, so the user can try again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.software_update_layout, this);
        ButterKnife.bind(this);
    }

    public void bindVersion(int versionCode, final String versionName, String releaseNote, final String url) {
        // A build is offered only when its code is strictly greater than the installed one; an
        // equal code takes the up-to-date branch.
        if (AppUtils.getVersionCode(getContext()) < versionCode) {
            tvNew.setText(R.string.found_new_version);
            tvVersionName.setText(versionName);
            tvReleaseNote.setText(releaseNote);
            // The listener captures url and versionName, so each call replaces the previous target
            // of the button.
            btnDownload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadUpdate(url, versionName);
                }
            });
        } else {
            tvNew.setText(R.string.newest_version);
            tvVersionName.setText(AppUtils.getVersionName(getContext()));
            tvReleaseNote.setVisibility(GONE);
            tvPoint.setVisibility(GONE);
            flBottom.setVisibility(GONE);
        }
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        // Swaps the checking row for the result panel before filling it.
        llCheck.setVisibility(GONE);
        flRoot.setVisibility(VISIBLE);
        bindVersion(versionInfo.versionCode, versionInfo.versionName, versionInfo.releaseNote, versionInfo.url);
    }

    /**
     * Gives callers the bound download button; it is null after the binding is cleared.
     */
    public View getBtn() {
        return btnDownload;
    }

}
