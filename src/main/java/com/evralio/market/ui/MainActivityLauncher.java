package com.evralio.market.ui;

import android.content.Intent;

import com.evralio.market.base.AppPrefs;

/**
 * 用于启动主页。参考MainActivity中active字段被置为true的条件。
 */
public class MainActivityLauncher {

	/** 判断主页是否已创建且未销毁 */
	public static boolean isMainActivityActive() {
		// A static flag, so it covers any live MainActivity and is cleared by whichever instance
		// is destroyed.
		return MainActivity.active;
	}

	/** 按一般方式启动主页 */
	public static void launchMainActivity() {
		Intent intent = new Intent(AppPrefs.getAppContext(), MainActivity.class);
		// NEW_TASK is required when starting from the application context. CLEAR_TOP removes
		// activities stacked above an existing MainActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppPrefs.getAppContext().startActivity(intent);
	}
}
