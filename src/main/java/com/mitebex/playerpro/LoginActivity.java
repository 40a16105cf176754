/*
 * Login screen that turns a typed code into an activation before moving on to
 * RequestNewChannelActivity. Pressing login first requires the stored statement-checkbox flag,
 * then asks the server for an IP entry. Only type "004" goes on to authentication. A failed
 * primary authentication falls back to a second endpoint, and an expired account triggers a
 * new-code request that loops back into verification. While a request runs, the progress bar is
 * visible and key presses are swallowed. All requests share one disposable that is released in
 * onStop.
 */
package com.mitebex.playerpro;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mitebex.playerpro.constant.Global;
import com.mitebex.playerpro.download.ApiClient;
import com.mitebex.playerpro.model.Authentification;
import com.mitebex.playerpro.model.IPEntry;
import com.mitebex.playerpro.model.NewCodeEntry;
import com.mitebex.playerpro.util.DatabaseManager;
import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.util.PrefsUtil;
import com.mitebex.playerpro.util.ScreenUtil;

import java.util.Locale;

public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.edit_code)
    EditText etCode;
    @BindView(R.id.btn_reset)
    Button btnReset;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.statement_check)
    AppCompatCheckBox statementCheck;
    @BindView(R.id.statement)
    TextView statementTV;
    /**
     * Holds only the latest subscription, since each request step overwrites it; onStop disposes
     * just this one.
     */
    private Disposable disposable;

    /**
     * Uses only the first authentification entry. Status "001" activates the code. Status "000"
     * with message "Expired account" requests a replacement code. Anything else is reported as a
     * wrong code.
     */
    private void verifyCode(String code) {
        disposable = ApiClient.authenticate(DatabaseManager.createUserInfo(code))
                .subscribe(new Consumer<Authentification>() {
                    @Override
                    public void accept(Authentification result) {
                        if ("001".equals(result.authentification
                                .get(0).status)) {
                            onActivationSuccess(code, result.authentification.get(0).msg);
                        } else if (result.authentification.get(0).status.equals("000") && result.authentification.get(0).msg.equals("Expired account")) {
                            activateNewCode(code);
                        } else {
                            showError(getString(R.string.code_error));

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable Throwable) {
                        Logger.printException(Throwable, "");
                        verifyStoredCode(code);
                    }
                });
    }

    /**
     * Only server type "004" is accepted; every other type ends the attempt with a fixed error
     * text.
     */
    private void handleServerType(String langType, String code) {
        if (langType.equals("004")) {
            verifyCode(code);
        } else {
            showError("Your code is wrong. Please check it.");
        }
    }

    /**
     * On status 1 the new code replaces the text in the field and goes back through verifyCode.
     * That means it can be marked expired again and repeat this step.
     */
    private void activateNewCode(final String code) {
        disposable = ApiClient.getNewCode(code).subscribe(new Consumer<NewCodeEntry>() {
            @Override
            public void accept(NewCodeEntry result) throws Exception {
                if (result.status == 1) {
                    etCode.setText(result.new_code);
                    verifyCode(result.new_code);
                } else {
                    showError(getString(R.string.code_error));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable Throwable) throws Exception {
                showError(getString(R.string.code_error));
            }
        });
    }

    /**
     * Persists the accepted code and the server message under "active_code" and "active_msg", then
     * leaves this screen.
     */
    private void onActivationSuccess(String code, String res) {
        Logger.info("qhd expire msg:" + res);
        hideLoading();
        PrefsUtil.putString2("active_code", code);
        PrefsUtil.putString2("active_msg", res);
        openRequestNewChannel();
    }

    /**
     * Entry point of the request chain; it is the only place that shows the loading state. The
     * later steps clear that state through showError or onActivationSuccess.
     */
    private void checkServerIp(final String code) {
        showLoading();
        disposable = ApiClient.getIpEntry(code).subscribe(new Consumer<IPEntry>() {
            @Override
            public void accept(final IPEntry ipEntry) throws Exception {
                // A null entry or an empty type is treated the same as a network failure.
                if (ipEntry == null || TextUtils.isEmpty(ipEntry.type)) {
                    hideLoading();
                    showError(getString(R.string.check_network));
                } else {
                    handleServerType(ipEntry.type, code);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable Throwable) throws Exception {
                hideLoading();
                showError(getString(R.string.check_network));
            }
        });
    }

    /**
     * Fallback authentication. A "001" status here also records LOGIN_HOST_TYPE as 1, so later
     * code can tell which endpoint accepted the login.
     */
    private void verifyStoredCode(final String code) {
        disposable = ApiClient.authenticateAndro(DatabaseManager.createUserInfo(code))
                .subscribe(new Consumer<Authentification>() {
                    @Override
                    public void accept(Authentification result) {
                        if ("001".equals(result.authentification
                                .get(0).status)) {
                            PrefsUtil.putInt2(Global.LOGIN_HOST_TYPE, 1);
                            onActivationSuccess(code, result.authentification.get(0).msg);
                        } else {
                            showError(getString(R.string.code_error));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable Throwable) {
                        Logger.printException(Throwable, "");
                        showError(getString(R.string.check_network));
                    }
                });
    }

    /**
     * Always hides the loading state first. An empty or null message falls back to "Login failed".
     */
    private void showError(String msg) {
        hideLoading();
        Toast.makeText(this, TextUtils.isEmpty(msg) ? "Login failed" : msg, Toast.LENGTH_SHORT).show();
    }

    private void setupStatementCheck() {
        // The checkbox state is restored from the preference, and every toggle writes 1 or 0 back.
        // login() reads the preference rather than the checkbox itself.
        if (PrefsUtil.getInt2(Global.STATEMENT_CHECKBOX_LABEL, 0) == 1) {
            statementCheck.setChecked(true);
        } else {
            statementCheck.setChecked(false);
        }
        statementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefsUtil.putInt2(Global.STATEMENT_CHECKBOX_LABEL, 1);
                } else {
                    PrefsUtil.putInt2(Global.STATEMENT_CHECKBOX_LABEL, 0);
                }
            }
        });
    }

    private void openRequestNewChannel() {
        Intent intent = new Intent(LoginActivity.this, RequestNewChannelActivity.class);
        startActivity(intent);
        // Finishing removes the login screen, so back navigation does not return to it.
        finish();
    }

    private void showLoading() {
        pb.setVisibility(View.VISIBLE);
        // Right padding of 50 dp on the button leaves room for the visible progress bar.
        // hideLoading sets the padding back to zero.
        btnLogin.setPadding(0, 0, ScreenUtil.dpToPx(50.0F), 0);
    }

    private void hideLoading() {
        pb.setVisibility(View.GONE);
        btnLogin.setPadding(0, 0, 0, 0);
    }

    @OnClick(R.id.btn_login)
    public void login() {
        // Login is blocked with a toast until the statement has been accepted.
        if (PrefsUtil.getInt2(Global.STATEMENT_CHECKBOX_LABEL, 0) != 1) {
            Toast.makeText(this, R.string.statent_alter, Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is lower-cased with Locale.US so the result does not depend on the device
        // language. An empty code does nothing.
        final String code = etCode.getText().toString().toLowerCase(Locale.US);
        if (!TextUtils.isEmpty(code)) {
            checkServerIp(code);
        }
    }

    @OnClick(R.id.btn_reset)
    public void reset() {
        etCode.setText("");
        // Also clears the stored code, so the next start shows an empty field.
        PrefsUtil.putString2("active_code", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Prefills the field with the last activated code, if one is stored.
        String code = PrefsUtil.getString2("active_code");
        if (!TextUtils.isEmpty(code)) {
            etCode.setText(code);
        }
        setupStatementCheck();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is in progress, every key, including back, is consumed so the flow
        // cannot be interrupted.
        if (pb.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
