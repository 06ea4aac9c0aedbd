/*
 * Enumerates the settings entries. Constants built with a SettingUtils key and a default are
 * stored as booleans through SettingUtils in the application context. Constants built with only a
 * string key are plain actions that store nothing.
 */
package com.evralio.market.manger.settings;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.site.SettingUtils;

public class SettingsController {
    public enum Preferences {
        WIFI_AUTO_UPDATE(SettingUtils.SETTING.SELF_UPDATE_ON_WIFI, true),
        // 升级时是否自动删除APK，需要自动删除时才在安装结束后删除升级包(默认开启)
        AUTO_DELETE_APK(SettingUtils.SETTING.DEL_APK, true),
        DOWNLOAD_OVER_HINT(SettingUtils.SETTING.INSTALL_TIP, true),
        APP_UPDATE_HINT(SettingUtils.SETTING.UPDATE_APP, true),
        // 安装apk路径设置
        APK_SAVE_PATH("apk_save_path"),
        // 清除图片缓存
        CLEAR_IMG_CACHE("clear_img_cache"),
        //检查更新
        CHECK_UPDATE("check_self_update"),
        USER_EXP_PLAN("user_exp_plan"),
        USAGE_AGREEMENT("usage_agreement");

        private SettingUtils.SETTING settingKey;
        private String actionKey;
        private boolean defaultValue;
        /**
         * Set to true only by the two-argument constructor, so it is the flag that separates
         * stored switches from action entries.
         */
        private boolean save = false;

        Preferences(String key) {
            this.actionKey = key;
        }

        Preferences(SettingUtils.SETTING key, boolean defaultValue) {
            this.settingKey = key;
            this.defaultValue = defaultValue;
            this.save = true;
        }

        /**
         * Action entries return false without touching storage. Stored entries return the saved
         * value, or their default when nothing is saved; WIFI_AUTO_UPDATE, for example, returns
         * true until it is first set.
         */
        public boolean getBooleanValue() {
            return save && SettingUtils.getSetting(AppPrefs.getAppContext(), settingKey,
                    defaultValue);
        }

        /**
         * Does nothing for action entries, since they have no settingKey.
         */
        public void setValue(boolean value) {
            if (save) {
                SettingUtils.setSetting(AppPrefs.getAppContext(), settingKey, value);
            }
        }

        public String getStringValue() {
            // Returns the same fixed path for every constant, whatever its key.
            return "/sdcard/ym_market/download/apk";
        }
    }
}
