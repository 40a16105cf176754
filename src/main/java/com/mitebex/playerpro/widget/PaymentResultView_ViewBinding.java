/*
 * Fills PaymentResultView's four view fields from views found by id in the source view. Each
 * lookup fails with a message naming the field if the view is missing or has another type. unbind
 * sets all four fields back to null.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;

public class PaymentResultView_ViewBinding implements Unbinder {
  private PaymentResultView target;

  public PaymentResultView_ViewBinding(PaymentResultView target, View source) {
    this.target = target;

    target.paymentState = Utils.findRequiredViewAsType(source, R.id.payment_state, "field 'paymentState'", TextView.class);
    target.paymentMsg = Utils.findRequiredViewAsType(source, R.id.payment_msg, "field 'paymentMsg'", TextView.class);
    target.resIcon = Utils.findRequiredViewAsType(source, R.id.result_icon, "field 'resIcon'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.payment_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PaymentResultView target = this.target;
    // target is cleared on the first unbind, so calling it twice throws instead of clearing fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentState = null;
    target.paymentMsg = null;
    target.resIcon = null;
    target.progressBar = null;
  }
}
