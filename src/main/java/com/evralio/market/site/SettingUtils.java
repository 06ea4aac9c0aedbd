package com.evralio.market.site;

import android.content.Context;

/**
 * Static helpers that map each SETTING to one boolean key in a private preferences file. All keys
 * live in "setting_preference" except RECEIVE_FILE_TIP, which lives in "wifi_pc".
 */
public class SettingUtils {

    /**
     * A new constant needs a branch in both getSetting and setSetting. Without them, reads fall
     * back to the default and writes return false.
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
	 * Returns defValue when context is null, when setting matches no branch (null included), or
	 * when the key was never written.
	 */
	public static boolean getSetting(final Context context, SETTING setting, boolean defValue)
	{
		boolean isSame = defValue;
		if (context != null) {
			if (SETTING.DEL_APK == setting) {
				// Key strings must match setSetting exactly, including the spelling
				// "install_sucess_del_apk", or stored values are no longer found.
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"install_sucess_del_apk", isSame);
			}else if (SETTING.INSTALL_TIP == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"download_install_tip", isSame);
			}else if (SETTING.UPDATE_APP == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"update_app_tip", isSame);
			}else if (SETTING.AUTO_INSTALL == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"root_auto_install", isSame);
			}else if (SETTING.RECEIVE_FILE_TIP == setting) {
				// Only this setting uses the "wifi_pc" file, and setSetting writes it there too.
				// Moving it means changing both places.
				isSame = context.getSharedPreferences("wifi_pc", Context.MODE_PRIVATE).getBoolean(
								"file_from_pc_inform", isSame);
			}else if (SETTING.FREE_UPDATE == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"free_traffic_update", isSame);
			}else if (SETTING.PUSH_TIP == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"push_tip", isSame);
			}else if (SETTING.USER_PLAN == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
								"user_plan", isSame);

			}else if (SETTING.START_ACTIVITY_ENTER == setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
						"start_activity_enter", isSame);
			}else if (SETTING.SELF_UPDATE_ON_WIFI== setting) {
				isSame = context.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).getBoolean(
						"self_update_on_wifi", isSame);
			}
		}
		return isSame;
	}

	/**
	 * Uses commit(), so the write completes before returning, and the result tells whether it was
	 * stored. Returns false for a null context or an unmatched setting.
	 */
	public static boolean setSetting(final Context context, SETTING setting, boolean isChecked)
	{
		boolean isSame = false;
		if (context != null) {
			if (SETTING.DEL_APK == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("install_sucess_del_apk", isChecked)
								.commit();
			}else if (SETTING.INSTALL_TIP == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("download_install_tip", isChecked)
								.commit();
			}else if (SETTING.UPDATE_APP == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("update_app_tip", isChecked)
								.commit();
			}else if (SETTING.AUTO_INSTALL == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("root_auto_install", isChecked)
								.commit();
			}else if (SETTING.RECEIVE_FILE_TIP == setting) {
				isSame = context
								.getSharedPreferences("wifi_pc", Context.MODE_PRIVATE).edit()
								.putBoolean("file_from_pc_inform", isChecked)
								.commit();
			}else if (SETTING.FREE_UPDATE == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("free_traffic_update", isChecked)
								.commit();
			}else if (SETTING.PUSH_TIP == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("push_tip", isChecked)
								.commit();
			}else if (SETTING.USER_PLAN == setting) {
				isSame = context
								.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
								.putBoolean("user_plan", isChecked)
								.commit();

			}else if (SETTING.START_ACTIVITY_ENTER == setting) {
				isSame = context
						.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
						.putBoolean("start_activity_enter", isChecked)
						.commit();
			}else if (SETTING.SELF_UPDATE_ON_WIFI == setting) {
				isSame = context
						.getSharedPreferences("setting_preference", Context.MODE_PRIVATE).edit()
						.putBoolean("self_update_on_wifi", isChecked)
						.commit();
			}
		}
		return isSame;
	}
}
