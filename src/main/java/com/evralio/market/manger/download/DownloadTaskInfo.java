package com.evralio.market.manger.download;

import com.evralio.market.download.DownloadBase;

/**
 * Section header of the download list: 0 downloading and paused, 1 to install, 2 completed.
 */
public class DownloadTaskInfo extends DownloadBase {
    public DownloadTaskInfo(int section) {
        this.section = section;
    }

    /**
     * 分组序号
     */
    public int section;
}
