/*
 * A plain setting item that carries only a title and a description.
 */
package com.evralio.market.manger.settings.model;

public class TextSettingItem extends BaseSettingItem {
}
