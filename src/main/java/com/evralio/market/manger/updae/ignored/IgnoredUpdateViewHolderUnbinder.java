/*
 * Fills the six view fields of an ignored-update row holder from a view source and nulls them
 * again, under ButterKnife's Unbinder contract.
 */
package com.evralio.market.manger.updae.ignored;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yyp.market.R;

public class IgnoredUpdateViewHolderUnbinder<T extends IgnoredUpdateAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public IgnoredUpdateViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if its id is missing or has the wrong view type; the quoted field name
    // appears in that error, and the remaining fields stay unset.
    target.appIcon = finder.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", SimpleDraweeView.class);
    target.appTitle = finder.findRequiredViewAsType(source, R.id.app_title, "field 'appTitle'", TextView.class);
    target.appSize = finder.findRequiredViewAsType(source, R.id.app_size, "field 'appSize'", TextView.class);
    target.btnCancel = finder.findRequiredViewAsType(source, R.id.btn_cancel_ignore, "field 'btnCancel'", Button.class);
    target.tv_current_version = finder.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tv_current_version'", TextView.class);
    target.tv_new_version = finder.findRequiredViewAsType(source, R.id.tv_new_version, "field 'tv_new_version'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of being a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.appIcon = null;
    target.appTitle = null;
    target.appSize = null;
    target.btnCancel = null;
    target.tv_current_version = null;
    target.tv_new_version = null;
    // Dropping the target marks these bindings as cleared.
    this.target = null;
  }
}
