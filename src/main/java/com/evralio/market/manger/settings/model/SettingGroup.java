/*
 * A titled group of setting items, filled through its public fields.
 */
package com.evralio.market.manger.settings.model;

import java.util.List;

public class SettingGroup {
    public String title;
    public List<SettingItem> items;
}
