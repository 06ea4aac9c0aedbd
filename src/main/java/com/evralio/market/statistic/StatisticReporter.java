package com.evralio.market.statistic;

import android.text.TextUtils;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends analytics events to MobclickAgent using the application context. When debugEnabled is set,
 * it also shows each event name as a toast.
 */
public final class StatisticReporter {
	/**
	 * Package-private and false by default, so toasts appear only if code in this package sets it.
	 */
	static boolean debugEnabled = false;
	public static void sendEvent(String eventId) {
		if (!TextUtils.isEmpty(eventId)) {
			MobclickAgent.onEvent(AppPrefs.getAppContext(), eventId);
			logEvent(eventId);
		}
	}

	private static void logEvent(String eventName) {
		if (debugEnabled) {
			ToastUtils.show(eventName);
		}
	}

	/**
	 * Uses the attribute overload only when the map is non-empty; a null event is ignored.
	 */
	public static void sendPushEvent(PushEvent mEvent) {
		if (mEvent != null) {
			if (mEvent.isMapEmpty()) {
				MobclickAgent.onEvent(AppPrefs.getAppContext(), mEvent.getEvnetId());
				logEvent(mEvent.getEvnetId());
			} else {
				MobclickAgent.onEvent(AppPrefs.getAppContext(), mEvent.getEvnetId(), mEvent.getMap());
				logEvent(mEvent.getEvnetId() + "--" + mEvent.getMap().toString());
			}
		}
	}
}
