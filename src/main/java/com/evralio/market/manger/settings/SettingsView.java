/*
 * Screen contract for SettingsPresenter: it receives the built setting groups and supplies the
 * Context used for dialogs and activity starts.
 */
package com.evralio.market.manger.settings;

import android.content.Context;

import com.evralio.market.manger.settings.model.SettingGroup;

import java.util.List;

public interface SettingsView {
    void showSettings(List<SettingGroup> groups);

    Context getContext();
}
