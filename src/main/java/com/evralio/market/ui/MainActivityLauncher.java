/*
 * Static helpers that report whether MainActivity is alive, through its static active flag, and
 * start it through MainLauncher with an empty intent.
 */
package com.evralio.market.ui;

import android.content.Intent;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.MainLauncher;

/**
 * 用于启动主页。参考MainActivity中active字段被置为true的条件。
 */
public class MainActivityLauncher {

	/** 判断主页是否已创建且未销毁 */
	public static boolean isMainActivityActive() {
		return MainActivity.active;
	}

	/** 按一般方式启动主页 */
	public static void launchMainActivity() {
		MainLauncher.startMainActivity(AppPrefs.getAppContext(), new Intent());
	}
}
