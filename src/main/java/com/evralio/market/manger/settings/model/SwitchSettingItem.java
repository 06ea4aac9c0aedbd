/*
 * A switch item whose on state lives in preferences, so setPreferences must run first.
 */
package com.evralio.market.manger.settings.model;

public class SwitchSettingItem extends BaseSettingItem {

    public boolean isEnabled() {
        return preferences.getBooleanValue();
    }

    public void setEnabled(boolean enabled) {
        preferences.setValue(enabled);
    }
}
