package com.mitebex.playerpro;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b_2;

/**
 * Binds LoginActivity's views and routes the reset and login buttons to their methods. The
 * target's fields must stay non-private for these assignments.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View resetView;

  private View loginView;

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etCode = b_2.a(source, R.id.edit_code, "field 'etCode'", EditText.class);
    // The reset view is looked up once and serves both as the button field and as the click
    // source.
    view = b_2.a(source, R.id.btn_reset, "field 'btnReset' and method 'reset'");
    target.btnReset = b_2.b(view, R.id.btn_reset, "field 'btnReset'", Button.class);
    resetView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.reset();
      }
    });
    // Clicks on the login view call login(), which checks the statement box before any request.
    view = b_2.a(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = b_2.b(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    loginView = view;
    view.setOnClickListener(new butterknife.a.a_2() {
      @Override
      public void a(View p0) {
        target.login();
      }
    });
    target.pb = b_2.a(source, R.id.pb, "field 'pb'", ProgressBar.class);
    target.statementCheck = b_2.a(source, R.id.statement_check, "field 'statementCheck'", AppCompatCheckBox.class);
    target.statementTV = b_2.a(source, R.id.statement, "field 'statementTV'", TextView.class);
  }
}
