/*
 * Fragment counterpart of WeakActivityHandler: it holds the fragment weakly and dispatches a
 * message only while the fragment is referenced and isActivityNull returns false. Exceptions from
 * dispatchMessage are logged and swallowed.
 */
package com.evralio.market.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralio.market.base.BaseFragment;

import java.lang.ref.WeakReference;

public abstract class WeakBaseHandler<T extends BaseFragment> extends Handler {

	private WeakReference<T> targetRef;
	private String tag = getClass().getSimpleName();

	public WeakBaseHandler(T target) {
		targetRef = new WeakReference<T>(target);
	}

	public abstract void dispatchMessage(Message msg, T target);

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			T target = targetRef.get();
			if (target != null && !target.isActivityNull()) {
				dispatchMessage(msg, target);
			}
		} catch (Exception e) {
			if (e != null) {
				Log.e(tag, Log.getStackTraceString(e));
			}
		}
	}
}
