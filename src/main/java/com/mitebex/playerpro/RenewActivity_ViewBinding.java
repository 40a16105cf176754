/*
 * Connects RenewActivity's renewText to the renew_text view found under the given root view and
 * clears that field on unbind. The constructor fails if no such view of that type exists, and
 * unbind may run only once: it drops the target reference first, so a second call throws.
 */
package com.mitebex.playerpro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RenewActivity_ViewBinding implements Unbinder {
  private RenewActivity target;

  @UiThread
  public RenewActivity_ViewBinding(RenewActivity target, View source) {
    this.target = target;

    target.renewText = Utils.findRequiredViewAsType(source, R.id.renew_text,
        "field 'renewText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RenewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.renewText = null;
  }
}
