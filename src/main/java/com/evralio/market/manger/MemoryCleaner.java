/*
 * Reports memory use and kills other apps' background processes. getMemoryUsage reads total and
 * available memory from the ActivityManager. clean does the killing on the cached thread pool,
 * then posts message 3 to the given handler with the freed amount, measured as the growth in
 * available memory.
 */
package com.evralio.market.manger;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.threading.ThreadExecutors;
import com.evralio.market.util.FileSizeUtils;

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
        // Computed in long before dividing, so the percentage is not truncated early. For example,
        // total 4000 MB with 1000 MB available gives 3000 * 100 / 4000 = 75. A total of 0 or less
        // returns 0.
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
                    // A larger importance number means less important, so only processes ranked
                    // below service level are touched. This app's own package is always skipped.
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
                // Clamped at 0, because available memory can fall during the cleaning, which would
                // otherwise give a negative size.
                data.putString("process_size", FileSizeUtils.formatFileSize(Math.max(0, availMem() - before)));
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
}
