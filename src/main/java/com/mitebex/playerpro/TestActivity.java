/*
 * Opens a lock-password dialog as soon as the activity is created and dismisses it when
 * LockPasswordView reports success. The same dialog field is dismissed again when the activity is
 * destroyed.
 */
package com.mitebex.playerpro;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mitebex.playerpro.util.Logger;
import com.mitebex.playerpro.widget.LockPasswordView;

public class TestActivity extends AppCompatActivity {

    private Dialog dialog;

    private void showLockPasswordDialog() {
        dialog = new Dialog(this, R.style.DialogTheme);
        LockPasswordView lockPasswordView = new LockPasswordView(this);
        dialog.setContentView(lockPasswordView);
        dialog.show();

        // The success listener is attached after show, and it dismisses the same dialog the field
        // points to.
        lockPasswordView.setAction(new LockPasswordView.OnPasswordSuccessListener() {
            @Override
            public void onSuccess() {
                Logger.debug("on enter");
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        showLockPasswordDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialog is assigned during onCreate, so it is non-null by the time onDestroy runs.
        dialog.dismiss();
    }
}
