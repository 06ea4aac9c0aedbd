/*
 * Keeps app-wide static values and the running Application, stored in attachBaseContext so static
 * helpers and the HTTP layer can reach a Context.
 */
package com.evralio.framework.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用初始信息
 */
public class AppContext extends Application {

    /**
     * App版本号
     */
    public static int versionCode;
    /**
     * App包名
     */
    public static String packageName;
    /**
     * App名称
     */
    public static String appName;

    public static AppContext instance;

    private static String channel = "";

    public AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Until this runs, getInstance returns null and getChannel skips its lookup.
        instance = this;

    }

    /**
     * Reads the UMENG_CHANNEL meta-data of packageName only while the cached value is empty. A
     * value from setChannel or an earlier successful read is kept. A missing package prints the
     * error and leaves the value empty.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel) && instance != null) {
            PackageManager packageManager = instance.getPackageManager();
            if (packageManager != null) {
                try {
                    channel = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }

    public static void setChannel(String channel) {
        AppContext.channel = channel;
    }
}
