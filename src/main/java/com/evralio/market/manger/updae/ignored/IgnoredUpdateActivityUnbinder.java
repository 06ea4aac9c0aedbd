/*
 * Fills the list field of an IgnoredUpdateActivity from a view source and clears it again, under
 * ButterKnife's Unbinder contract.
 */
package com.evralio.market.manger.updae.ignored;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class IgnoredUpdateActivityUnbinder<T extends IgnoredUpdateActivity> implements Unbinder {
  protected T target;

  public IgnoredUpdateActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Throws if the rv view is missing or is not a RecyclerViewP; the quoted field name appears in
    // that error.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.rv, "field 'recyclerView'",
        RecyclerViewP.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.recyclerView = null;
    this.target = null;
  }
}
