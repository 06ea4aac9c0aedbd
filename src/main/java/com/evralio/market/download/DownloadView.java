/*
 * Display contract for one download slot; DownloadInfo matches getTag(R.id.download_url) against
 * its uri before calling the show methods.
 */
package com.evralio.market.download;

/**
 * 下载位显示信息接口
 */
public interface DownloadView {

    /**
     * 按 id 取标签，id.download_url 对应下载地址
     */

    public abstract Object getTag(int id);

    void setVisible(boolean isVisible);

    void showCurrentSize(String str);

    void showSpeed(String str);

    void showProgress(float progress);

    void showStatus(DownloadInfo downloadInfo);

}
