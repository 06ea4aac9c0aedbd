/*
 * Butter Knife entry point for SettingsActivity. bind returns a SettingsActivityUnbinder, whose
 * constructor does the view lookups right away and which is later used to clear them.
 */
package com.evralio.market.manger.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SettingsActivity_ViewBinder implements ViewBinder<SettingsActivity> {
  @Override
  public Unbinder bind(final Finder finder, final SettingsActivity target, Object source) {
    return new SettingsActivityUnbinder<>(target, finder, source);
  }
}
