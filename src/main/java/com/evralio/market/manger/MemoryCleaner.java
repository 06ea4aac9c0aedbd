package com.evralio.market.manger;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.threading.ThreadExecutors;

import java.text.DecimalFormat;

/**
 * 内存占用和清理后台进程
 */
public class MemoryCleaner {
    private final ActivityManager activityManager =
            (ActivityManager) AppPrefs.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * 已用内存的百分比
     */
    public int getMemoryUsage() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /**
     * 在后台结束其他应用的后台进程，完成后发出消息3，process_size为释放的内存，例如 "12.50MB"
     */
    public void clean(final Handler handler) {
        ThreadExecutors.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long before = availMem();
                String self = AppPrefs.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                    if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                            && process.pkgList != null) {
                        for (String packageName : process.pkgList) {
                            if (!self.equals(packageName)) {
                                activityManager.killBackgroundProcesses(packageName);
                            }
                        }
                    }
                }
                Message message = handler.obtainMessage(3);
                Bundle data = new Bundle();
                data.putString("process_size", formatSize(Math.max(0, availMem() - before)));
                message.setData(data);
                message.sendToTarget();
            }
        });
    }

    private long availMem() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem;
    }

    private static String formatSize(long bytes) {
        DecimalFormat format = new DecimalFormat(".00");
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return format.format(size) + units[unit];
    }
}
