/*
 * Butter Knife binding for SettingsActivity. The constructor finds settings_container in source
 * and stores it in the activity's settingsContainer field, and it fails if the view is missing or
 * is not a LinearLayout. unbind nulls that field and the target, so a second unbind throws
 * IllegalStateException.
 */
package com.evralio.market.manger.settings;

import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

// Generated code from Butter Knife. Do not modify!
public class SettingsActivityUnbinder<T extends SettingsActivity> implements Unbinder {
  protected T target;

  public SettingsActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.settingsContainer = finder.findRequiredViewAsType(source, R.id.settings_container, "field 'settingsContainer'", LinearLayout.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.settingsContainer = null;

    this.target = null;
  }
}
