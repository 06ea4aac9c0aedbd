/*
 * Satisfies ButterKnife's ViewBinder contract for the ignored-updates screen: bind wires the
 * activity's views and returns the Unbinder that clears them.
 */
package com.evralio.market.manger.updae.ignored;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IgnoredUpdateActivity_ViewBinder
    implements ViewBinder<IgnoredUpdateActivity> {
  @Override
  public Unbinder bind(Finder finder, IgnoredUpdateActivity target, Object source) {
    return new IgnoredUpdateActivityUnbinder<IgnoredUpdateActivity>(target, finder, source);
  }
}
