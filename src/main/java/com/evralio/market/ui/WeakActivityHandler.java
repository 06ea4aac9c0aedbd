/*
 * Handler base that holds its activity through a WeakReference. It forwards each message to the
 * subclass's dispatchMessage only while the activity is still referenced and not finishing.
 */
package com.evralio.market.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralio.market.base.AnimatedBaseActivity;

import java.lang.ref.WeakReference;

public abstract class WeakActivityHandler<T extends AnimatedBaseActivity> extends Handler {

	private WeakReference<T> activityRef;
	private String tag = getClass().getSimpleName();

	public WeakActivityHandler(T tActivity) {
		activityRef = new WeakReference<T>(tActivity);
	}

	public abstract void dispatchMessage(Message msg, T activity);

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			T activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				dispatchMessage(msg, activity);
			}
		} catch (Exception e) {
			if (e != null) {
				Log.e(tag, Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public String toString() {
		T activity = activityRef.get();
		if (activity == null)
			return super.toString();
		else
			return activity.getClass().getSimpleName() + "--" + getClass().getSimpleName();
	}
}
