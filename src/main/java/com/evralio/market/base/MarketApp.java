package com.evralio.market.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evralio.framework.app.AppContext;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.memory.FrescoInitializer;

/**
 * 市场应用：启动时记录包名、版本号和名称，初始化图片库，恢复下载任务
 */
public class MarketApp extends AppContext {

    private boolean processStarted;

    public static MarketApp getInstance() {
        return (MarketApp) instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            appName = info.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        FrescoInitializer.init(this);
        processStarted = true;
        // 恢复保存的下载任务
        DownloadManager.getInstance(this);
    }

    /**
     * 应用进程已完成启动
     */
    public boolean isProcessStarted() {
        return processStarted;
    }
}
