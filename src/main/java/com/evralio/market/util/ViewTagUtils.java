/*
 * Keeps view tags inside a WeakReference and reads them back. getHoldActivity returns null if the
 * tag is missing, was not stored through setTag, or its referent has already been collected.
 */
package com.evralio.market.util;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 以弱引用保存在View上的标签，例如持有的Activity，避免列表项长期引用页面
 */
public class ViewTagUtils {

    public static void setTag(View view, int key, Object value) {
        view.setTag(key, new WeakReference<>(value));
    }

    public static Object getHoldActivity(View view, int key) {
        Object tag = view.getTag(key);
        return tag instanceof WeakReference ? ((WeakReference<?>) tag).get() : null;
    }
}
