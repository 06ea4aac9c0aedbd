/*
 * An action item whose row clicks reach the listener, as ActionSettingItem's do.
 */
package com.evralio.market.manger.settings.model;

public class LinkSettingItem extends ActionSettingItem {
}
