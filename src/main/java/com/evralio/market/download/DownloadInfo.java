/*
 * Holds one download row's state in public fields and drives both its task and its on-screen
 * views. Instances come only from DownloadInfoCursorReader, which copies the cursor's current row
 * into the fields and hands the row's status to DownloadManager.updateTaskStatus under the
 * registry's task map lock. start submits a DownloadTask when the status is pending and no earlier
 * future is still running, and records that future in DownloadManager by uri. Views register
 * weakly by their download_url tag; updateViews computes the display values once and posts them to
 * each live view still bound to this uri. Static helpers query a single row's status or
 * downPartial column through the provider.
 */
package com.evralio.market.download;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.PathResolver;
import com.yyp.market.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DownloadInfo extends DownloadBase {
    private static final String TAG = DownloadInfo.class.getSimpleName();
    /**
     * Keyed by view hashCode, so registering the same view again replaces its entry; held weakly
     * so a discarded view can be collected, and cleared entries are dropped in updateViews.
     */
    private final ArrayMap<Integer, WeakReference<DownloadView>> views = new ArrayMap<>();
    private final PathResolver pathResolver;
    private final Context context;
    /**
     * 进度变更
     */
    public float progress;
    /**
     * Loaded from the description column; when not null, updateViews shows it in place of the
     * computed speed text.
     */
    public String description;
    public String sid;
    public String iconUrl;
    public String packageName;
    public String versionName;
    public int versionCode;
    public String patchUrl;
    public long patchSize;
    public String lowMd5;
    public long targetSize;
    public String firstMd5 = "";
    public long firstMd5Length;
    public String secondMd5 = "";
    public String serverMd5 = "";
    public int signatureErrorCode = 0;
    public boolean startInstall = false;
    /**
     * 来源标记
     */
    public String platform;
    public int sourceFrom;
    public int minSdk;
    public String userAgent;
    public String referer;
    public String certMd5;
    /**联网开关*/
    public int allowedNetworkTypes;
    /**文件总大小*/
    public long totalBytes = -1;
    /**当前下载大小*/
    public long currentBytes = 0;
    public long speed;
    public long rowId;
    public String uri;
    public String fileName;
    public String mimeType;
    public long lastModified;
    public String etag;
    public boolean deleteFile;
    public String title;
    /**失败次数*/
    public int failedCount;
    /**进行更新标志*/
    public int isUpdate;
    /**
     * Set by start; isRunning reads it, so a download is only submitted again once this future is
     * done.
     */
    public Future<?> future;
    /**
     * Read by isPending and updateViews; populate hands the row's status column to the registry
     * instead of assigning it here.
     */
    public int status;

    /**
     * Private, so instances come only from DownloadInfoCursorReader.load or loadAndSync.
     */
    private DownloadInfo(Context context, PathResolver pathResolver) {
        this.context = context;
        this.pathResolver = pathResolver;
    }

    /**
     * Views are stored without comparing their tag to this uri; updateViews later drops any whose
     * tag differs.
     */
    public synchronized void registerViews(DownloadView... views) {
        Object tag;
        for (DownloadView item : views) {
            tag = item.getTag(R.id.download_url);
            // Only a non-empty download_url tag registers a view; the tag is cast to CharSequence,
            // so any other non-null tag type throws ClassCastException.
            if ((tag != null) && (!TextUtils.isEmpty((CharSequence) tag))) {
                this.views.put(item.hashCode(), new WeakReference<>(item));
            }
        }
    }

    /**
     * Leaves the map in place: it runs updateViews with a null activity, which posts through the
     * shared handler and drops only dead or rebound views.
     */
    public synchronized void unregisterViews() {
        updateViews(null);
    }

    /**
     * With a null activity each Runnable goes to AppDataManager's handler, otherwise to that
     * activity's UI thread.
     */
    public synchronized void updateViews(final Activity activity) {
        if (this.views.size() > 0) {
            boolean isVisible = true;
            // The view is hidden for status 200, 601 and 602 and shown for every other status.
            switch (this.status) {
                case 200:
                case 601:
                case 602:
                    isVisible = false;
                    break;
            }
            // Current size comes from the eased progress, not currentBytes: progress 0.4375 with
            // totalBytes 1000 formats 437 bytes over 1000.
            final String sizeText = FileSizeUtils.formatFileSize((long) (this.progress * this.totalBytes)) + "/" + FileSizeUtils.formatFileSize(this.totalBytes);
            // Without a description, speed is shown in KB to two decimals in the default locale,
            // e.g. speed 3072 gives "3.00KB/s".
            final String speedText = (this.description != null) ? this.description : String.format("%.2f", this.speed / 1024.0D) + "KB/s";
            final float progressTotal = progress;
            Set<Map.Entry<Integer, WeakReference<DownloadView>>> entries = this.views.entrySet();
            Iterator<Map.Entry<Integer, WeakReference<DownloadView>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, WeakReference<DownloadView>> entry = iterator.next();
                final WeakReference<DownloadView> ref = entry.getValue();
                final DownloadView view = ref.get();
                // The view was garbage collected; removing through the iterator keeps the
                // iteration valid.
                if (view == null) {
                    iterator.remove();
                    continue;
                }
                final Object tag = view.getTag(R.id.download_url);
                // A view with no tag is skipped but stays registered.
                if (tag == null) {
                    continue;
                }
                if (tag.equals(this.uri)) {
                    final boolean visible = isVisible;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked on the UI thread because the view may have been collected
                            // or rebound to another download between posting and running.
                            DownloadView currentWeakView = ref.get();
                            if ((currentWeakView != null) && (tag.equals(currentWeakView.getTag(R.id.download_url)))) {
                                currentWeakView.showSpeed(speedText);
                                currentWeakView.showProgress(progressTotal);
                                currentWeakView.showStatus(DownloadInfo.this);
                                currentWeakView.setVisible(visible);
                                currentWeakView.showCurrentSize(sizeText);
                            }
                        }
                    };
                    if (activity == null) {
                        AppDataManager.getInstance(this.context).getHandler().post(runnable);
                    } else {
                        activity.runOnUiThread(runnable);
                    }
                } else {
                    // The view now shows a different download, so it is dropped here.
                    iterator.remove();
                }
            }

        }
    }


    /**
     * True only for status 190 or 0: case 190 falls through into the shared assignment, and every
     * status returns from default.
     */
    private boolean isPending() {
        boolean pending = false;

        switch (this.status) {
            case 190:
            case 0:
                pending = true;
            default:
                return pending;
        }
    }

    /**
     * The pending and running checks and the submit share one lock, so two concurrent calls cannot
     * both submit a task for this download.
     */
    public void start(ExecutorService executor) {
        synchronized (this) {
            if ((isPending()) && (!isRunning())) {
                this.future = executor.submit(new DownloadTask(this.context, this, this.pathResolver));
                if ((this.uri != null) && (this.future != null)) {
                    // Skipped when uri is null; otherwise the future is stored in
                    // DownloadManager's futures under the download uri.
                    DownloadManager.getInstance(AppPrefs.getAppContext()).getFutures().put(this.uri, this.future);
                }
            }
            return;
        }
    }

    public boolean isRunning() {
        return (this.future != null) && (!this.future.isDone());
    }

    /**
     * Appends rowId as the last path segment of allDownloadsUri, e.g. rowId 5 adds "/5".
     */
    public Uri getContentUri() {
        return ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, this.rowId);
    }

    /**
     * Queries only the row's status column; false when the query gives null or no row.
     */
    public static boolean isPausedOrCanceled(ContentResolver resolver, long rowId) {
        boolean ret = false;
        Cursor cursor = resolver.query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowId), new String[]{"status"}, null, null, null);

        if (cursor != null) {
            try {
                if ((cursor.moveToFirst()) && ((cursor.getInt(0) == 193) || (cursor.getInt(0) == 490)))
                    ret = true;
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return ret;
    }

    public static int getStatus(ContentResolver resolver, long rowId) {
        // Kept when the query gives null or an empty cursor, so a missing row reads as 490.
        int status = 490;

        Cursor cursor = resolver.query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowId), new String[]{"status"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return status;
    }

    /**
     * Reads downPartial as an int, or 0 when there is no cursor or no row; the cursor is closed in
     * finally either way.
     */
    public static int getPartialSize(Context context, long rowId) {
        int partialSize = 0;
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowId), new String[]{"downPartial"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    partialSize = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return partialSize;
    }

    /**
     * Reads whatever row the cursor is on; callers must position it before load or populate, since
     * no move happens here.
     */
    public static class DownloadInfoCursorReader {
        private final DownloadManager registry;
        private ContentResolver resolver;
        private Cursor cursor;

        public DownloadInfoCursorReader(ContentResolver resolver, Cursor cursor, DownloadManager registry) {
            this.resolver = resolver;
            this.cursor = cursor;
            this.registry = registry;
        }

        /**
         * Always populates with showNotification false; loadAndSync passes the caller's flag
         * instead.
         */
        public DownloadInfo load(Context context, PathResolver pathResolver) {
            DownloadInfo downloadInfo = new DownloadInfo(context, pathResolver);
            populate(downloadInfo, false);
            return downloadInfo;
        }

        DownloadInfo loadAndSync(Context context, PathResolver pathResolver, boolean isSync) {
            DownloadInfo downloadInfo = new DownloadInfo(context, pathResolver);
            populate(downloadInfo, isSync);
            return downloadInfo;
        }

        /**
         * showNotification is passed unchanged to the registry's updateTaskStatus.
         */
        public void populate(DownloadInfo info, boolean showNotification) {
            boolean deleteFile = true;
            // Every column is looked up by name with getColumnIndexOrThrow, so a cursor lacking
            // any of them throws IllegalArgumentException before the status update.
            info.rowId = getLongColumn("_id");
            info.uri = getStringColumn("uri");
            info.sid = getStringColumn("sid");
            info.iconUrl = getStringColumn("iconUrl");
            info.versionCode = getIntColumn("versionCode");
            info.firstMd5 = getStringColumn("firstMD5");
            info.firstMd5Length = getLongColumn("firstMD5_length");
            info.secondMd5 = getStringColumn("secondMD5");
            info.serverMd5 = getStringColumn("serverMD5");
            info.platform = getStringColumn("platform");
            info.sourceFrom = getIntColumn("sourcefrom");
            info.startInstall = getIntColumn("startInstall") == 1;
            info.minSdk = getIntColumn("minSDK");
            info.fileName = getStringColumn("fileName");
            info.mimeType = getStringColumn("mimetype");
            info.failedCount = getIntColumn("mNumFailed");
            info.isUpdate = getIntColumn("isUpdate");
            info.signatureErrorCode = getIntColumn("signatureError");
            info.certMd5 = getStringColumn("certMd5");
            info.lastModified = getLongColumn("lastModified");
            info.userAgent = getStringColumn("useragent");
            info.referer = getStringColumn("referer");
            info.totalBytes = getLongColumn("total_bytes");
            info.currentBytes = getLongColumn("current_bytes");
            info.etag = getStringColumn("etag");
            // Only a stored value of exactly 1 keeps deleteFile true.
            if (getIntColumn("delete_file") == 1) {
            } else {
                deleteFile = false;
            }
            info.deleteFile = deleteFile;
            info.allowedNetworkTypes = getIntColumn("allowed_network_types");
            info.title = getStringColumn("title");
            info.description = getStringColumn("description");
            info.packageName = getStringColumn("packageName");
            info.versionName = getStringColumn("versionName");
            info.speed = getLongColumn("speed");
            info.patchUrl = getStringColumn("patchUrl");
            info.patchSize = getLongColumn("patchSize");
            info.lowMd5 = getStringColumn("lowMD5");
            info.targetSize = getLongColumn("targetSize");

            // Skipped when totalBytes is 0 or still unknown (-1), which leaves progress unchanged.
            // Progress is first taken in thousandths, e.g. 250 of 1000 bytes gives 250.
            if (info.totalBytes > 0L) {
                // Integer division truncates, e.g. 1 of 3 bytes gives 333.
                int f = (int) (info.currentBytes * 1000L / info.totalBytes);
                info.progress = toProgress(f);
            }

            // Reading the status and handing it to the registry both happen while holding the task
            // map's monitor, so this is serialized with other code that locks that map.
            synchronized (this.registry.getTaskMap()) {
                int status = getIntColumn("status");
                this.registry.updateTaskStatus(info, status, showNotification);
            }
        }

        /**
         * 千分比转为缓出曲线的进度
         */
        private float toProgress(int permille) {
            // Computes 1 - (1 - r)^2: permille 250 gives r 0.25, f 0.75 and progress 1 - 0.5625 =
            // 0.4375, and 1000 gives 1.
            float ratio = permille / 1000.0F;
            float f;
            // Zero gives f 1 and so progress 0, the same as the general branch.
            if (ratio == 0.0F) {
                f = 1.0F;
            } else {
                f = 1.0F - ratio;
            }
            return 1.0F - f * f;
        }

        /**
         * The boxed result is unboxed by callers, as in the int fields and the == 1 checks.
         */
        public Integer getIntColumn(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }

        private String getStringColumn(String column) {
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }

        private Long getLongColumn(String column) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }
    }

}
