/*
 * Short toast built on the application context from AppPrefs, so no Activity is needed.
 */
package com.evralio.market.util;

import android.widget.Toast;

import com.evralio.market.base.AppPrefs;

public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(AppPrefs.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
