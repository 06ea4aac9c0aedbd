/*
 * The title and description that a setting row displays.
 */
package com.evralio.market.manger.settings.model;

public interface SettingItem {
    String getTitle();
    String getDescription();
}
