/*
 * Binds an AboutActivity by returning an AboutActivityUnbinder, whose constructor performs all the
 * view lookups.
 */
package com.evralio.market.manger.about;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutActivity_ViewBinder
  implements ViewBinder<AboutActivity>
{
  @Override
  public Unbinder bind(Finder finder, AboutActivity target, Object source)
  {
    return new AboutActivityUnbinder<>(target, finder, source);
  }
}
