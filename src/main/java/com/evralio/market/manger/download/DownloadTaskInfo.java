package com.evralio.market.manger.download;

import com.evralio.market.download.DownloadBase;

/**
 * Download record keyed by taskId, which is set at construction.
 */
public class DownloadTaskInfo extends DownloadBase {
    public DownloadTaskInfo(int taskId) {
        this.taskId = taskId;
    }

    /**
     * 任务Id
     */
    public int taskId;
}
