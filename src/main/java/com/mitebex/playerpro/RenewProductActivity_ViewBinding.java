/*
 * Binds views from the inflated layout into fields of RenewProductActivity and wires the confirm
 * and previous buttons to its click methods. The constructor does every lookup at once, so it must
 * run after the layout is in place; each lookup is required and fails when the id is absent or the
 * view has another type. unbind() reverses this work: it clears the fields, removes both click
 * listeners and drops the references, and it may be called only once per binding.
 */
package com.mitebex.playerpro;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alihafizji.library.CreditCardEditText;
import com.mitebex.playerpro.widget.RenewGridView;
import com.github.mmin18.widget.FlexLayout;

public class RenewProductActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(); a null value afterwards marks the binding as cleared.
   */
  private RenewProductActivity target;

  /**
   * Kept so unbind() can detach the click listener from the same view it was set on.
   */
  private View confirmView;
  private View previousView;

  public RenewProductActivity_ViewBinding(RenewProductActivity target, View source) {
    this.target = target;
    // Each required lookup throws if the id is missing or the view is not of the given class, and
    // the quoted text names the field in that error.
    target.renewGridView = Utils.findRequiredViewAsType(source, R.id.product_grids, "field 'renewGridView'", RenewGridView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.currency, "field 'spinner'", AppCompatSpinner.class);
    target.spinnerMonth = Utils.findRequiredViewAsType(source, R.id.spinner_month, "field 'spinnerMonth'", AppCompatSpinner.class);
    target.spinnerYear = Utils.findRequiredViewAsType(source, R.id.spinner_year, "field 'spinnerYear'", AppCompatSpinner.class);
    target.productLayout = Utils.findRequiredViewAsType(source, R.id.products_layout, "field 'productLayout'", FlexLayout.class);
    target.creditLayout = Utils.findRequiredViewAsType(source, R.id.credit_card_edit, "field 'creditLayout'", FlexLayout.class);
    target.creditCardEditText = Utils.findRequiredViewAsType(source, R.id.credit_num, "field 'creditCardEditText'", CreditCardEditText.class);
    target.csvEdit = Utils.findRequiredViewAsType(source, R.id.csv_eidt, "field 'csvEdit'", EditText.class);
    target.emailAddress = Utils.findRequiredViewAsType(source, R.id.email_address, "field 'emailAddress'", EditText.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name_edit, "field 'firstName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.confirm_next, "field 'confimButton' and method 'onNextClick'");
    target.confimButton = Utils.castView(view, R.id.confirm_next, "field 'confimButton'", Button.class);
    confirmView = view;
    // The debouncing listener drops clicks that arrive before the current one has been posted back
    // to the main thread, so a fast double tap calls onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    // The previous view gets only a click handler and no field on the target, so only the
    // listener reference is kept.
    view = Utils.findRequiredView(source, R.id.previous, "method 'onPreviosClick'");
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviosClick();
      }
    });
  }

  @Override
  public void unbind() {
    RenewProductActivity target = this.target;
    // A second unbind() finds target null and throws, so callers must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.renewGridView = null;
    target.spinner = null;
    target.spinnerMonth = null;
    target.spinnerYear = null;
    target.productLayout = null;
    target.creditLayout = null;
    target.creditCardEditText = null;
    target.csvEdit = null;
    target.emailAddress = null;
    target.firstName = null;
    target.confimButton = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // holding it.
    confirmView.setOnClickListener(null);
    confirmView = null;
    previousView.setOnClickListener(null);
    previousView = null;
  }
}
