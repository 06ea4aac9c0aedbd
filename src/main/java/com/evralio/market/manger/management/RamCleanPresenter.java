package com.evralio.market.manger.management;

import android.os.Handler;
import android.os.Message;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.manger.MemoryCleaner;
import com.yyp.market.R;

/**
 * Drives RAM reading and cleaning for a ManagementView; clean results come back as messages on the
 * given handler.
 */
public class RamCleanPresenter {
    static final int MSG_CLEAN_COMPLETE = 17;
    /**
     * Placeholder usage until the first real reading.
     */
    private int totalRam = 50;
    private MemoryCleaner memoryMonitor;
    private ManagementView view;
    private boolean enabled;
    private Handler handler;
    private long lastCleanTime;

    boolean isEnabled()
    {
        return this.enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    RamCleanPresenter(ManagementView view, Handler handler)
    {
        this.view = view;
        this.handler = handler;
        this.memoryMonitor = new MemoryCleaner();
    }
    void setTotalRam(int totalRam)
    {
        this.totalRam = totalRam;
    }

    void startClean()
    {
        // Cleans at most once per 30 s. A tap sooner skips cleaning and replays the already-best
        // result through MSG_CLEAN_COMPLETE.
        if (System.currentTimeMillis() - this.lastCleanTime >= 30000L)
        {
            this.totalRam = this.memoryMonitor.getMemoryUsage();
            this.lastCleanTime = System.currentTimeMillis();
            this.memoryMonitor.clean(this.handler);
            return;
        }
        this.handler.sendEmptyMessage(17);
    }

    void handleProgress(Message message)
    {
        String processSize = message.getData().getString("process_size");
        int i = this.memoryMonitor.getMemoryUsage();
        // Clamped so the ball never ends above the pre-clean reading: 70 before and 72 after ends
        // at 70.
        if (i > this.totalRam) {
            i = this.totalRam;
        }
        this.view.animateCleanResult(this.totalRam, i, processSize);
    }

    void showAlreadyBest()
    {
        this.view.animateCleanResult(this.totalRam, this.totalRam, AppPrefs.getAppContext().getString(R.string.devices_just_optim_already_best));
    }

    void release()
    {
        // Drops queued results so none reach the fragment after destroy.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    void refreshRam()
    {
        this.totalRam = this.memoryMonitor.getMemoryUsage();
        this.view.showProgress(this.totalRam, 1.0F);
        // After 24 h the last clean is forgotten and the initial prompt returns; never having
        // cleaned (0) shows it too.
        if (System.currentTimeMillis() - this.lastCleanTime >= 86400000L) {
            this.lastCleanTime = 0L;
        }
        if (this.lastCleanTime == 0L) {
            this.view.showRamText(AppPrefs.getAppContext().getString(R.string.ram_init), R.drawable.management_btn_clean_bg);
        }
    }
}
