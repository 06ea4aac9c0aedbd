/*
 * Holds the title, description and preferences handle that the concrete setting items share. The
 * getters satisfy SettingItem for the row views. SwitchSettingItem reads and writes the
 * preferences handle, so setPreferences must run before that item is used.
 */
package com.evralio.market.manger.settings.model;

import com.evralio.market.manger.settings.SettingsController;

abstract class BaseSettingItem implements SettingItem {
    protected String title;
    protected String description;

    protected SettingsController.Preferences preferences;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setPreferences(SettingsController.Preferences preferences) {
        this.preferences = preferences;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public SettingsController.Preferences getPreferences() {
        return preferences;
    }
}
