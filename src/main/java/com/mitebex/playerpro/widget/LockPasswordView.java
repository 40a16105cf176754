/*
 * Presents a password gate with two modes: entering the stored lock password, or changing it after
 * typing the old one. The change button flips between the modes and resets both fields. The enter
 * button checks input against the value saved under the "lock_pwd" preference key, which falls
 * back to a built-in default when nothing is saved. A correct entry in mode 1 calls the listener
 * given to setAction, while a correct old password in mode 2 stores the new one and returns to
 * mode 1.
 */
package com.mitebex.playerpro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitebex.playerpro.R;
import com.mitebex.playerpro.util.PrefsUtil;

public class LockPasswordView extends FrameLayout {

    // mode== 1,输入密码
    // mode== 2 ,重置密码
    private int mode = 1;
    @BindView(R.id.et_old_pwd)
    EditText etOldPwd;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.btn_change_pwd)
    Button btnChangePwd;
    @BindView(R.id.btn_enter)
    Button btnEnter;
    @BindView(R.id.iv_arrow)
    ImageView ivArrow;

    public LockPasswordView(Context context) {
        this(context, null);
    }

    public LockPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so ButterKnife.bind(this) right after can find the five
        // child views by id; every listener below uses those fields.
        LayoutInflater.from(getContext()).inflate(R.layout.lock_pass_layout, this);
        ButterKnife.bind(this);
        btnChangePwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering mode 2 empties both fields so no typed text carries over, and shows the
                // old-password field that mode 1 keeps hidden.
                if (mode == 1) {
                    mode = 2;
                    btnChangePwd.setText(R.string.back);
                    etPwd.setText("");
                    etOldPwd.setText("");
                    etOldPwd.setVisibility(VISIBLE);
                    etPwd.setHint(R.string.new_password);
                } else if (mode == 2) {
                    mode = 1;
                    btnChangePwd.setText(R.string.change_password);
                    etOldPwd.setVisibility(GONE);
                    etPwd.setHint("");
                    etPwd.setText("");
                }
            }
        });
        btnEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    String lockPwd = etPwd.getText().toString();
                    // Empty input is ignored with no toast.
                    if (TextUtils.isEmpty(lockPwd)) {
                        return;
                    }
                    // On a match the listener, if one is set, is told and the view is left
                    // unchanged; only a mismatch shows the error toast.
                    if (lockPwd.equals(PrefsUtil.getStringOrDefault("lock_pwd", "888888"))) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        return;
                    }
                    Toast.makeText(getContext(), "password error", Toast.LENGTH_SHORT).show();
                } else if (mode == 2) {
                    String oldPwd = etOldPwd.getText().toString();
                    String pwd = etPwd.getText().toString();
                    // Both fields must be filled, otherwise nothing happens.
                    if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(pwd)) {
                        return;
                    }
                    if (oldPwd.equals(PrefsUtil.getStringOrDefault("lock_pwd", "888888"))) {
                        // The new password is saved before the view goes back to mode 1, with the
                        // same resets the change button does, so the next entry starts from an
                        // empty field.
                        PrefsUtil.putString2("lock_pwd", pwd);
                        mode = 1;
                        btnChangePwd.setText(R.string.change_password);
                        etOldPwd.setVisibility(GONE);
                        etPwd.setHint("");
                        etPwd.setText("");
                        Toast.makeText(getContext(), "change password success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "old password error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        btnEnter.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The arrow image's selected state tracks whether the enter button holds focus.
                ivArrow.setSelected(hasFocus);
            }
        });
    }

    /**
     * The listener may be null or replaced at any time; the enter handler checks for null before
     * calling it.
     */
    public void setAction(OnPasswordSuccessListener listener) {
        this.listener = listener;
    }

    private OnPasswordSuccessListener listener;

    /**
     * Called only after a correct password in entry mode, never after a password change.
     */
    public interface OnPasswordSuccessListener {
        void onSuccess();
    }
}
