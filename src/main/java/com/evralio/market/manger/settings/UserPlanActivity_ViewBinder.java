/*
 * Butter Knife entry point for UserPlanActivity. bind returns a UserPlanActivityUnbinder, which
 * binds the three views immediately and later clears them.
 */
package com.evralio.market.manger.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class UserPlanActivity_ViewBinder implements ViewBinder<UserPlanActivity> {
  @Override
  public Unbinder bind(final Finder finder, final UserPlanActivity target, Object source) {
    return new UserPlanActivityUnbinder<>(target, finder, source);
  }
}
