package com.evralio.market.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用常量
 */
public class AppConstants {

    public static final String packageName = "com.yyp.market";

    /**
     * 外部存储上的安装包目录
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "ym_market" + File.separator + "download" + File.separator + "apk";

    public static final String USER_AGENT = "ym_market/android";
}
