/*
 * Fills MenuViewNew's three view fields from views found by id in the source view, failing with a
 * message that names the field when a view is missing or has another type. unbind sets those
 * fields to null again.
 */
package com.mitebex.playerpro.widget;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitebex.playerpro.R;
import com.github.mmin18.widget.FlexLayout;

public class MenuViewNew_ViewBinding implements Unbinder {
  private MenuViewNew target;

  public MenuViewNew_ViewBinding(MenuViewNew target, View source) {
    this.target = target;

    target.menuView = Utils.findRequiredViewAsType(source, R.id.menu_item_view, "field 'menuView'", MenuView.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", FlexLayout.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_ed, "field 'searchEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    MenuViewNew target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuView = null;
    target.searchLayout = null;
    target.searchEdit = null;
  }
}
