/*
 * Forwards to android.util.Log; write logs at info level, while debug and error use their own
 * levels.
 */
package com.evralio.market.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void write(String tag, String text) {
        Log.i(tag, text);
    }
}
