/*
 * Looks up the five child views of a LockPasswordView by id inside the given source view and
 * assigns them to its package-visible fields, with findRequiredViewAsType throwing if one is
 * missing or of the wrong type. unbind sets those fields to null again.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class LockPasswordView_ViewBinding implements Unbinder {
    private LockPasswordView target;

    public LockPasswordView_ViewBinding(LockPasswordView target, View source) {
        this.target = target;

        target.etOldPwd = Utils.findRequiredViewAsType(source, R.id.et_old_pwd, "field 'etOldPwd'", EditText.class);
        target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
        target.btnChangePwd = Utils.findRequiredViewAsType(source, R.id.btn_change_pwd, "field 'btnChangePwd'", Button.class);
        target.btnEnter = Utils.findRequiredViewAsType(source, R.id.btn_enter, "field 'btnEnter'", Button.class);
        target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        LockPasswordView target = this.target;
        // A binding can be unbound only once; a second call finds the target already dropped and
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target reference is dropped first, so the binding holds no view while the fields are
        // being cleared.
        this.target = null;

        target.etOldPwd = null;
        target.etPwd = null;
        target.btnChangePwd = null;
        target.btnEnter = null;
        target.ivArrow = null;
    }
}
