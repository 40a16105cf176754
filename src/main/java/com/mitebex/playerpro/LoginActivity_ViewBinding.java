/*
 * Connects LoginActivity's annotated fields to views in an inflated layout and routes the reset
 * and login buttons to their handler methods. The constructor does all lookups and listener setup.
 * unbind reverses that work and may run only once.
 */
package com.mitebex.playerpro;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * The two clickable views are kept so unbind can detach their listeners.
   */
  private View resetView;

  private View loginView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails right away if the id is missing from the layout or the view has a
    // different type. The description string names the field in that error.
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'reset'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", Button.class);
    resetView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not start two resets.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginView = view;
    // Same debouncing for login, so a double tap does not start two request chains.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.statementCheck = Utils.findRequiredViewAsType(source, R.id.statement_check, "field 'statementCheck'", AppCompatCheckBox.class);
    target.statementTV = Utils.findRequiredViewAsType(source, R.id.statement, "field 'statementTV'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCode = null;
    target.btnReset = null;
    target.btnLogin = null;
    target.pb = null;
    target.statementCheck = null;
    target.statementTV = null;

    // Detaching the listeners stops later clicks from calling into an unbound activity.
    resetView.setOnClickListener(null);
    resetView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
