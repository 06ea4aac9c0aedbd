/*
 * Mutable holder of an error code, URL, path, counts, flags and retries.
 */
package com.evralio.market.download;

public class DownloadSnapshot {
    public int errorCode;
    public String url;
    public String path;
    public int pendingCount;
    public int doneCount;
    public int flags;
    public int retryCount;
}
