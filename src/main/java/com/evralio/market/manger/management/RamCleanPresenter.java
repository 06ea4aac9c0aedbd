/*
 * Tracks RAM usage and the time of the last clean for the management header. It asks MemoryCleaner
 * to clean and turns the outcomes into view calls. Results arrive on the shared handler and return
 * through handleCleanResult, or showAlreadyBest when a tap is throttled. The usage read just
 * before cleaning caps the animation target.
 */
package com.evralio.market.manger.management;

import android.os.Handler;
import android.os.Message;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.manger.MemoryCleaner;
import com.yyp.market.R;

public class RamCleanPresenter {
    /**
     * Sent by startClean itself when a tap is throttled; it must differ from code 3, which
     * RefreshHandler routes to clean results.
     */
    static final int MSG_ALREADY_BEST = 17;
    /**
     * Starts at 50 until refreshRam or startClean reads the real usage.
     */
    private int ramUsage = 50;
    private MemoryCleaner memoryMonitor;
    private ManagementView view;
    private boolean enabled;
    private Handler handler;
    /**
     * A value of 0 means no recent clean: no throttling applies, and refreshRam shows the initial
     * prompt.
     */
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
    void setRamUsage(int ramUsage)
    {
        this.ramUsage = ramUsage;
    }

    void startClean()
    {
        // Cleans at most once per 30 s. A tap sooner skips cleaning and replays the already-best
        // result through MSG_ALREADY_BEST.
        if (System.currentTimeMillis() - this.lastCleanTime >= 30000L)
        {
            // Usage is saved before cleaning so handleCleanResult can cap the post-clean target at
            // it.
            this.ramUsage = this.memoryMonitor.getMemoryUsage();
            this.lastCleanTime = System.currentTimeMillis();
            this.memoryMonitor.clean(this.handler);
            return;
        }
        this.handler.sendEmptyMessage(MSG_ALREADY_BEST);
    }

    void handleCleanResult(Message message)
    {
        String processSize = message.getData().getString("process_size");
        int usage = this.memoryMonitor.getMemoryUsage();
        // Example: 70 before the clean and 75 read now gives a target of 70, so the ball never
        // ends higher than it was before cleaning.
        if (usage > this.ramUsage) {
            usage = this.ramUsage;
        }
        this.view.animateCleanResult(this.ramUsage, usage, processSize);
    }

    void showAlreadyBest()
    {
        this.view.animateCleanResult(this.ramUsage, this.ramUsage, AppPrefs.getAppContext().getString(R.string.devices_just_optim_already_best));
    }

    void release()
    {
        // Queued results are dropped so none reach the view after release; the handler is null
        // from then on.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    void refreshRam()
    {
        this.ramUsage = this.memoryMonitor.getMemoryUsage();
        this.view.showProgress(this.ramUsage, 1.0F);
        // After 24 hours, the last clean is forgotten, so the initial prompt shows again and the
        // next tap is not throttled.
        if (System.currentTimeMillis() - this.lastCleanTime >= 86400000L) {
            this.lastCleanTime = 0L;
        }
        if (this.lastCleanTime == 0L) {
            this.view.showRamText(AppPrefs.getAppContext().getString(R.string.ram_init), R.drawable.management_btn_clean_bg);
        }
    }
}
