/*
 * Plays a bundled splash video while deciding which screen comes next. In onCreate, a version
 * check and a network and country check start together. The country check leads to
 * checkAuthentication, which sends the stored code to one of two endpoints and then routes to the
 * login or channel-request screen, sometimes after renewing the code through activateCode.
 * Navigation waits until 8 seconds after the video is prepared and is skipped while updateRequired
 * is set. On Android O and later, a missing install permission sends the user to settings, and
 * onResume completes the install on return.
 */
package com.mitebex.playerpro;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.constant.ApiConstants;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.Authentification;
import com.mitebex.playerpro.model.IPEntry;
import com.mitebex.playerpro.model.NewCodeEntry;
import com.mitebex.playerpro.model.VersionInfo;
import com.mitebex.playerpro.util.AppUtils;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.DelayedRunner;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.NetworkUtil;
import com.mitebex.playerpro.util.PrefsUtil;

import java.io.File;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    @BindView(R.id.splash)
    VideoView splash;
    /**
     * Holds the latest country, auth or code request; each new request overwrites it, so onDestroy
     * disposes only the most recent one.
     */
    private Disposable disposable;
    /**
     * Kept apart from disposable because the version check runs alongside the country and auth
     * chain.
     */
    private Disposable versionDisposable;
    /**
     * Runs the deferred navigation; onDestroy cancels it so a destroyed activity does not start
     * the next screen.
     */
    DelayedRunner delayHandler = new DelayedRunner();

    /**
     * While true, the delayed runnables in gotoLoginScreen and gotoChannelRequest do nothing. It
     * is set when the server reports a newer version and cleared by cancel, by download failure or
     * by version-check failure.
     */
    private boolean updateRequired = false;
    /**
     * Set when the video is prepared; while it is still 0, runAfterSplashDelay sees a huge elapsed
     * time and runs its action at once.
     */
    private long splashStartTime;

    /**
     * Last whole percentage shown; downloadApk resets it to -1 so the first non-zero value always
     * updates the bar.
     */
    private int downloadProgress;

    /**
     * Set before leaving for the unknown-sources settings screen and consumed by onResume to
     * resume the install.
     */
    private boolean awaitingInstallPermission = false;
    /**
     * Name given to downloadApk, read again in onResume to rebuild the APK path.
     */
    private String pendingApkName;

    private void openUnknownSourcesSettings(Context context) {
        awaitingInstallPermission = true;
        // The package: URI opens the settings page for this app only.
        Intent i = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getApplicationContext().getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Keeps the splash up for 8000 ms from video start; e.g. called 3000 ms after start, the
     * action is posted with a 5000 ms delay, and at 8000 ms or later it runs now.
     */
    private void runAfterSplashDelay(Runnable action) {
        if (System.currentTimeMillis() - splashStartTime < 8000) {
            delayHandler.postDelayed(action, 8000 - System.currentTimeMillis() + splashStartTime);
        } else {
            action.run();
        }
    }

    private void checkCountryCode(String countryCode) {
        // Lowercased with a fixed locale so the comparison does not depend on the device language.
        String code = countryCode.toLowerCase(Locale.ENGLISH);

        // Any non-empty code other than "cn" goes on to authentication; otherwise a dialog is
        // shown whose only button ends the process.
        if (!TextUtils.isEmpty(code) && !code.equals("cn")) {
            checkAuthentication();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.not_support));
            builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            builder.create().show();
        }
    }

    /**
     * Shows a non-cancelable progress dialog while ApiClient.downloadFile writes to the APK path
     * for apkName, then installs on completion.
     */
    private void downloadApk(String apkName, String url) {
        pendingApkName = apkName;

        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.download_dialog);
        ProgressBar progressBar = dialog.findViewById(R.id.pb);
        progressBar.setMax(100);
        downloadProgress = -1;

        ApiClient.downloadFile(url, AppUtils.getApkPath(this, apkName), new ApiClient.ProgressListener() {
            @Override
            public void onProgress(long got, long total) {
                // The multiply happens in long before the cast; e.g. 512 of 2048 bytes gives 51200
                // / 2048 = 25.
                int progress = (int) (got * 100 / total);
                // Skips 0 and repeated values so the bar is set only when the whole percentage
                // changes.
                if (progress > 0 && progress != downloadProgress) {
                    downloadProgress = progress;
                    progressBar.setProgress(downloadProgress);
                }
            }

            @Override
            public void onComplete() {
                dialog.dismiss();
                // updateRequired stays true here, so no navigation happens while the install or
                // the settings detour is under way.
                installApk(apkName);
            }

            @Override
            public void onError(Exception ex) {
                // Goes on as a cancelled update does; the next start offers the update again.
                dialog.dismiss();
                updateRequired = false;
                checkAuthentication();
            }
        });
        dialog.show();
    }

    /**
     * Confirm starts the download under the version name; cancel clears updateRequired and
     * restarts the auth flow so navigation can happen.
     */
    private void showUpdateDialog(String content, final String version, final String apkLink) {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.common_dialog);
        TextView contentTxt = dialog.findViewById(R.id.tv_content);

        View okBtn = dialog.findViewById(R.id.btn_confirm);
        View cancelBtn = dialog.findViewById(R.id.btn_cancel);

        contentTxt.setText(content);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version name becomes the APK file name, and installApk and onResume read the
                // same name back.
                downloadApk(version, apkLink);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                updateRequired = false;
                checkAuthentication();
            }
        });

        dialog.show();
    }

    /**
     * On status 1 the new code replaces active_code and authentication is retried with it; any
     * other status or an error goes to login.
     */
    private void activateCode(String code) {
        disposable = ApiClient.getNewCode(code)
                .subscribe(new Consumer<NewCodeEntry>() {
                    @Override
                    public void accept(NewCodeEntry entry) throws Exception {
                        if (entry.status == 1) {
                            PrefsUtil.putString2("active_code", entry.new_code);
                            PrefsUtil.putString2(ApiConstants.newCodeMessage, "0");
                            checkAuthentication();
                        } else
                            gotoLoginScreen();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        gotoLoginScreen();
                    }
                });
    }

    /**
     * On O and later the install permission is checked first; without it the user is sent to
     * settings and onResume finishes the install with the same path.
     */
    private void installApk(String version) {
        File apkFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getApplicationContext().getPackageManager().canRequestPackageInstalls()) {
                openUnknownSourcesSettings(getApplicationContext());
                return;
            }
            apkFile = new File(AppUtils.getApkPath(this, version));

        } else {
            apkFile = new File(AppUtils.getApkPath(this, version));
        }
        AppUtils.installApk(apkFile, this);
    }

    private void checkNetwork() {
        // Without a connection, a dialog whose only button ends the process is shown and nothing
        // else starts.
        if (NetworkUtil.isNetworkAvailable()) {
            disposable = ApiClient.getIpEntry("2345")
                    .subscribe(new Consumer<IPEntry>() {
                        @Override
                        public void accept(IPEntry ipEntry) throws Exception {
                            // A lookup with no country goes on, as a failed lookup does.
                            if (ipEntry == null || TextUtils.isEmpty(ipEntry.countryCode)) checkAuthentication();
                            else checkCountryCode(ipEntry.countryCode);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed lookup also proceeds, so only a returned "cn" code blocks
                            // access.
                            checkAuthentication();
                        }
                    });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.check_network));
            builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            builder.create().show();
        }

    }

    /**
     * Without a stored active_code this goes straight to login. loginHostTypes picks the endpoint:
     * 0 uses authenticate, 1 and 2 use authenticateAndro, and other values start no request. Only
     * the first entry of each response is read.
     */
    private void checkAuthentication() {
        final String code = PrefsUtil.getString2("active_code");
        if (!TextUtils.isEmpty(code)) {
            int host = PrefsUtil.getInt2(ApiConstants.loginHostTypes, 0);
            switch (host) {
                case 0:
                    disposable = ApiClient.authenticate(DatabaseManager.createUserInfo(code))
                            .subscribe(new Consumer<Authentification>() {
                                @Override
                                public void accept(Authentification authentification) {
                                    // Status "001" stores the message and continues. Only this
                                    // endpoint turns status "000" with the exact message "Expired
                                    // account" into a code renewal.
                                    if ("001".equals(authentification.authentification.get(0).status)) {
                                        PrefsUtil.putString2("active_msg", authentification.authentification.get(0).msg);
                                        gotoChannelRequest();
                                    } else if (authentification.authentification.get(0).status.equals("000") && authentification.authentification.get(0).msg.equals("Expired account")) {
                                        activateCode(code);
                                    } else {
                                        gotoLoginScreen();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    // A failed request continues to the channel screen, as a
                                    // success does, not to login.
                                    gotoChannelRequest();
                                }
                            });
                    break;
                case 1:
                case 2:
                    disposable = ApiClient.authenticateAndro(DatabaseManager.createUserInfo(code))
                            .subscribe(new Consumer<Authentification>() {
                                @Override
                                public void accept(Authentification authentification) {
                                    if ("001".equals(authentification.authentification.get(0).status)) {
                                        PrefsUtil.putString2("active_msg", authentification.authentification.get(0).msg);
                                        gotoChannelRequest();
                                    } else {
                                        gotoLoginScreen();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    gotoChannelRequest();
                                }
                            });
                    break;
            }
        } else gotoLoginScreen();

    }

    /**
     * When the server's version code is higher than the installed one, updateRequired is set
     * before the dialog shows, so pending navigation is held. An error clears the flag so the auth
     * flow can still navigate.
     */
    private void checkVersion() {

        Logger.debug("check version");
        versionDisposable = ApiClient.getVersionInfo()
                .subscribe(new Consumer<VersionInfo>() {
                    @Override
                    public void accept(VersionInfo versionInfo) {
                        int nativeVersionCode = AppUtils.getVersionCode(SplashActivity.this);
                        if (nativeVersionCode < versionInfo.versionCode) {
                            Logger.debug("show update dialog");
                            updateRequired = true;
                            showUpdateDialog(versionInfo.releaseNote, versionInfo.versionName, versionInfo.url);
                        } else
                            updateRequired = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        updateRequired = false;
                        Logger.printException(throwable, "");
                    }
                });

    }

    /**
     * Both navigation methods wait out the splash delay and test updateRequired when the runnable
     * runs, not when they are called.
     */
    public void gotoLoginScreen() {
        runAfterSplashDelay(new Runnable() {
            @Override
            public void run() {
                // With an update pending, the screen stays; the cancel or error path calls
                // checkAuthentication again and comes back here.
                if (!updateRequired) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    public void gotoChannelRequest() {
        runAfterSplashDelay(new Runnable() {
            @Override
            public void run() {
                if (!updateRequired) {
                    Intent intent = new Intent(SplashActivity.this, RequestNewChannelActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Both checks start together and complete independently, which is why navigation tests
     * updateRequired only when it finally runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);
        ButterKnife.bind(this);

        // Plays the raw splash resource through an android.resource URI.
        splash.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.splash));

        splash.start();

        splash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

        splash.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The 8-second splash window counts from when playback is ready, not from
                // onCreate.
                splashStartTime = System.currentTimeMillis();
            }
        });

        checkVersion();
        checkNetwork();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops callbacks that would act on the finished activity, and cancelling the
        // runner drops any pending navigation.
        if (disposable != null) disposable.dispose();
        if (versionDisposable != null) versionDisposable.dispose();
        delayHandler.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("QHDTV", "splashAcitivty on Resume");
        // Acts only on a return from the settings screen opened by openUnknownSourcesSettings; the
        // flag is cleared first so later resumes do not retry.
        if (awaitingInstallPermission && !TextUtils.isEmpty(pendingApkName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            awaitingInstallPermission = false;

            boolean hasPermission = getApplicationContext().getPackageManager().canRequestPackageInstalls();
            Log.i("QHDTV", "splashAcitivty hasPermission:" + hasPermission);
            // If permission is still refused, the activity closes instead of continuing to another
            // screen.
            if (!hasPermission) {
                finish();
            } else {
                AppUtils.installApk(new File(AppUtils.getApkPath(this, pendingApkName)), this);
            }
        }
    }
}
