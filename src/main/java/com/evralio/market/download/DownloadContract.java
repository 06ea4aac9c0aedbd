/*
 * Holds the download provider's content URIs. DownloadInfo appends a row id to allDownloadsUri for
 * its per-row queries and for getContentUri, and the init, resume and cancel URIs share that same
 * authority.
 */
package com.evralio.market.download;

import android.net.Uri;
import android.provider.BaseColumns;

public final class DownloadContract {

    public static final class Downloads implements BaseColumns {
        public static final Uri allDownloadsUri = Uri.parse("content://market_ym_downloads/all_downloads");
        public static final Uri initAllDownloadsUri = Uri.parse("content://market_ym_downloads/init_all_downloads");
        public static final Uri resumeAllDownloadsUri = Uri.parse("content://market_ym_downloads/resume_all_downloads");
        public static final Uri cancelAllDownloadsUri = Uri.parse("content://market_ym_downloads/cancel_all_downloads");
    }
}
