/*
 * Satisfies ButterKnife's ViewBinder contract for one adapter row: bind wires the row's views into
 * its holder and returns the Unbinder that clears them.
 */
package com.evralio.market.manger.updae.ignored;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IgnoredUpdateAdapter$ViewHolder_ViewBinder
    implements ViewBinder<IgnoredUpdateAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, IgnoredUpdateAdapter.ViewHolder target, Object source) {
    return new IgnoredUpdateViewHolderUnbinder<IgnoredUpdateAdapter.ViewHolder>(target, finder, source);
  }
}
