/*
 * Reads and writes boolean user settings kept in Android SharedPreferences, mapping each SETTING
 * constant to a fixed preference file and key. getSetting and setSetting share the same mapping,
 * so a value written under a constant is read back under the same key. Most constants live in the
 * "setting_preference" file, while RECEIVE_FILE_TIP lives in "wifi_pc". Both methods are static
 * and keep no state of their own; all state sits in the preference files.
 */
package com.evralio.market.site;

import android.content.Context;

public class SettingUtils {

    /**
     * Settings reachable through getSetting and setSetting. Adding a constant needs a matching
     * branch in both methods; without it, reads return the default and writes return false.
     */
    public enum SETTING
    {
        DEL_APK,//安装成功删除apk包
        INSTALL_TIP, // 下载安装提示
        UPDATE_APP, // 应用更新提示
        AUTO_INSTALL,//自动静默安装
        RECEIVE_FILE_TIP,//pc端传来的文件提醒
        FREE_UPDATE,//免流量更新
        PUSH_TIP,//推送提醒
        USER_PLAN,//用户加入改进计划
        START_ACTIVITY_ENTER,//跳转入口
        SELF_UPDATE_ON_WIFI//自动更新只在wifi下进行
    }

	
	/**
	 * Returns the stored flag for the given setting. It returns defValue when context is null,
	 * when the setting is null or matches no branch, or when the key was never written; for
	 * example, before any setSetting call, getSetting(ctx, PUSH_TIP, true) returns true.
	 */
	public static boolean getSetting(final Context context, SETTING setting, boolean defValue)
	{
		boolean value = defValue;
		if (context != null) {
			if (SETTING.DEL_APK == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"install_sucess_del_apk", value);
			}else if (SETTING.INSTALL_TIP == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"download_install_tip", value);
			}else if (SETTING.UPDATE_APP == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"update_app_tip", value);
			}else if (SETTING.AUTO_INSTALL == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"root_auto_install", value);
			}else if (SETTING.RECEIVE_FILE_TIP == setting) {
				// Unlike the other branches, this one reads from the "wifi_pc" file, so a value
				// written to "setting_preference" under this key is not seen here.
				value = context.getSharedPreferences("wifi_pc", Context.MODE_PRIVATE).getBoolean(
								"file_from_pc_inform", value);
			}else if (SETTING.FREE_UPDATE == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"free_traffic_update", value);
			}else if (SETTING.PUSH_TIP == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"push_tip", value);
			}else if (SETTING.USER_PLAN == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"user_plan", value);

			}else if (SETTING.START_ACTIVITY_ENTER == setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
						"start_activity_enter", value);
			}else if (SETTING.SELF_UPDATE_ON_WIFI== setting) {
				value = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
						"self_update_on_wifi", value);
			}
		}
		return value;
	}

	/**
	 * Writes the flag with commit(), which saves synchronously, and returns whether the save
	 * succeeded. It returns false without writing when context is null or the setting matches no
	 * branch.
	 */
	public static boolean setSetting(final Context context, SETTING setting, boolean isChecked)
	{
		boolean saved = false;
		if (context != null) {
			if (SETTING.DEL_APK == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("install_sucess_del_apk", isChecked)
								.commit();
			}else if (SETTING.INSTALL_TIP == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("download_install_tip", isChecked)
								.commit();
			}else if (SETTING.UPDATE_APP == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("update_app_tip", isChecked)
								.commit();
			}else if (SETTING.AUTO_INSTALL == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("root_auto_install", isChecked)
								.commit();
			}else if (SETTING.RECEIVE_FILE_TIP == setting) {
				// Must stay on the same "wifi_pc" file as the matching read branch in getSetting,
				// or the written value would never be read back.
				saved = context
								.getSharedPreferences("wifi_pc", Context.MODE_PRIVATE).edit()
								.putBoolean("file_from_pc_inform", isChecked)
								.commit();
			}else if (SETTING.FREE_UPDATE == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("free_traffic_update", isChecked)
								.commit();
			}else if (SETTING.PUSH_TIP == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("push_tip", isChecked)
								.commit();
			}else if (SETTING.USER_PLAN == setting) {
				saved = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("user_plan", isChecked)
								.commit();

			}else if (SETTING.START_ACTIVITY_ENTER == setting) {
				saved = context
						.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
						.putBoolean("start_activity_enter", isChecked)
						.commit();
			}else if (SETTING.SELF_UPDATE_ON_WIFI == setting) {
				saved = context
						.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
						.putBoolean("self_update_on_wifi", isChecked)
						.commit();
			}
		}
		return saved;
	}
}
