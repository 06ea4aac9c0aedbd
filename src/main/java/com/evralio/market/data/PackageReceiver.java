/*
 * Handles package broadcasts, taking the package name from the intent data. On an add, it reloads
 * that package into AppListManager and updates every finished download of the package: status
 * becomes 602, and delete_file is set from the DEL_APK setting, which defaults to true. Any other
 * action removes the package from the lists, unless EXTRA_REPLACING marks it as the first half of
 * an update, which the platform follows with an add.
 */
package com.evralio.market.data;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.site.SettingUtils;

/**
 * 应用安装和卸载：更新已安装应用列表；安装了下载完成的应用时，下载记录标为已安装（602），
 * 并按设置删除安装包
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData().getSchemeSpecificPart();
        AppListManager cache = AppDataManager.getInstance(context.getApplicationContext()).getCache();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            cache.addInstalledApp(packageName, cache.loadInstalledApp(packageName));
            // The setting is read once and used for every matching download.
            boolean deleteApk = SettingUtils.getSetting(context, SettingUtils.SETTING.DEL_APK, true);
            for (DownloadInfo info : DownloadManager.getInstance(context).getFinishedTasks().values()) {
                if (packageName.equals(info.packageName)) {
                    ContentValues values = new ContentValues();
                    values.put("status", 602);
                    values.put("delete_file", deleteApk ? 1 : 0);
                    context.getContentResolver().update(info.getContentUri(), values, null, null);
                }
            }
        } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            cache.removeInstalledApp(packageName);
        }
    }
}
