/*
 * Marks setting items whose row clicks reach the item click listener.
 */
package com.evralio.market.manger.settings.model;

public class ActionSettingItem extends BaseSettingItem {
}
