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

/**
 * Holds one download row's state and pushes it to the registered views. Views are held weakly, so
 * this map never keeps a view alive.
 */
public class DownloadInfo extends DownloadBase {
    private static final String TAG = DownloadInfo.class.getSimpleName();
    private final ArrayMap<Integer, WeakReference<DownloadView>> views = new ArrayMap<>();
    private final PathResolver pathResolver;
    private final Context context;
    /**
     * 进度变更
     */
    public float progress;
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
    public Future<?> future;
    public int status;

    private DownloadInfo(Context paramContext, PathResolver paramPathResolver) {
        this.context = paramContext;
        this.pathResolver = paramPathResolver;
    }

    /**
     * Only views whose download_url tag is non-empty are kept. The tag must be a CharSequence, or
     * the cast throws ClassCastException. Registering the same view again replaces its entry.
     */
    public synchronized void registerViews(DownloadView... views) {
        Object localObject;
        for (DownloadView item : views) {
            localObject = item.getTag(R.id.download_url);
            if ((localObject != null) && (!TextUtils.isEmpty((CharSequence) localObject))) {
                this.views.put(item.hashCode(), new WeakReference<>(item));
            }
        }
    }

    public synchronized void unregisterViews() {
        updateViews(null);
    }

    /**
     * Posts a snapshot of the current progress to each view still bound to this uri. Cleared
     * references and views whose tag now names another download are removed from the map during
     * this pass. With a null activity, the update goes through the AppDataManager handler.
     */
    public synchronized void updateViews(final Activity ac) {
        if (this.views.size() > 0) {
            boolean isVisible = true;
            // Statuses 200, 601 and 602 pass false to setVisible; every other status passes true.
            switch (this.status) {
                case 200:
                case 601:
                case 602:
                    isVisible = false;
                    break;
            }
            // Values are captured before posting, so every view gets the same snapshot even if the
            // fields change before the Runnable runs.
            final String str = FileSizeUtils.formatFileSize((long) (this.progress * this.totalBytes)) + "/" + FileSizeUtils.formatFileSize(this.totalBytes);
            // A non-null description replaces the speed text. Otherwise, for example, a speed of
            // 2048 shows "2.00KB/s".
            final String finalStr = (this.description != null) ? this.description : String.format("%.2f", this.speed / 1024.0D) + "KB/s";
            final float progressTotal = progress;
            Set<Map.Entry<Integer, WeakReference<DownloadView>>> localObject = this.views.entrySet();
            Iterator<Map.Entry<Integer, WeakReference<DownloadView>>> iterator = ((Set<Map.Entry<Integer, WeakReference<DownloadView>>>) localObject).iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, WeakReference<DownloadView>> localEntry = iterator.next();
                final WeakReference<DownloadView> ref = localEntry.getValue();
                final DownloadView localDownloadView = ref.get();
                if (localDownloadView == null) {
                    iterator.remove();
                    continue;
                }
                final Object tag = localDownloadView.getTag(R.id.download_url);
                if (tag == null) {
                    continue;
                }
                if (tag.equals(this.uri)) {
                    final boolean isFinished = isVisible;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            DownloadView currentWeakView = ref.get();
                            // The view may have been rebound to another download between posting
                            // and running, so the tag is checked again here.
                            if ((currentWeakView != null) && (tag.equals(currentWeakView.getTag(R.id.download_url)))) {
                                currentWeakView.showSpeed(finalStr);
                                currentWeakView.showProgress(progressTotal);
                                currentWeakView.showStatus(DownloadInfo.this);
                                currentWeakView.setVisible(isFinished);
                                currentWeakView.showCurrentSize(str);
                            }
                        }
                    };
                    if (ac == null) {
                        AppDataManager.getInstance(this.context).getHandler().post(runnable);
                    } else {
                        ac.runOnUiThread(runnable);
                    }
                } else {
                    // The view now shows a different download, so this info stops updating it.
                    iterator.remove();
                }
            }

        }
    }


    /**
     * True only for status 190 or 0. Both case labels fall through into the shared return.
     */
    private boolean isPending() {
        boolean bool = false;

        switch (this.status) {
            case 190:
            case 0:
                bool = true;
            default:
                return bool;
        }
    }

    /**
     * The pending check and the submit share one lock, so concurrent calls cannot submit a second
     * task while the first is still running. The future is recorded in the manager's map under the
     * uri, except when the uri is null.
     */
    public void start(ExecutorService paramExecutorService) {
        synchronized (this) {
            boolean bool = isPending();
            if ((bool) && (!isRunning())) {
                this.future = paramExecutorService.submit(new DownloadTask(this.context, this, this.pathResolver));
                if ((this.uri != null) && (this.future != null)) {
                    DownloadManager.getInstance(AppPrefs.getAppContext()).getFutures().put(this.uri, this.future);
                }
            }
            return;
        }
    }

    /**
     * Not synchronized. Returns false before the first start and after the task finishes or is
     * cancelled.
     */
    public boolean isRunning() {
        return (this.future != null) && (!this.future.isDone());
    }

    public Uri getContentUri() {
        return ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, this.rowId);
    }

    /**
     * True only when the row's status is 193 or 490. A missing row or a null cursor gives false.
     */
    public static boolean isRetryable(ContentResolver paramContentResolver, long paramLong) {
        boolean ret = false;
        Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, paramLong), new String[]{"status"}, null, null, null);

        if (localCursor != null) {
            try {
                if ((localCursor.moveToFirst()) && ((localCursor.getInt(0) == 193) || (localCursor.getInt(0) == 490)))
                    ret = true;
            } finally {
                if (localCursor != null) localCursor.close();
            }
        }

        return ret;
    }

    /**
     * Falls back to 490 when the cursor is null or the row does not exist, so to callers a missing
     * row reads as status 490.
     */
    public static int getStatus(ContentResolver paramContentResolver, long paramLong) {
        int status = 490;

        Cursor localCursor = paramContentResolver.query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, paramLong), new String[]{"status"}, null, null, null);
        if (localCursor != null) {
            try {
                if (localCursor.moveToFirst()) {
                    status = localCursor.getInt(0);
                }
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }

        return status;
    }

    /**
     * Returns 0 when the row is missing. The downPartial value is read as an int.
     */
    public static int getPartialSize(Context context, long rowId) {
        int partialSize = 0;
        Cursor localCursor = context.getContentResolver().query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowId), new String[]{"downPartial"}, null, null, null);
        if (localCursor != null) {
            try {
                if (localCursor.moveToFirst()) {
                    partialSize = localCursor.getInt(0);
                }
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }

        return partialSize;
    }

    /**
     * Reads DownloadInfo fields from the cursor's current row; the caller positions the cursor.
     * Every column looked up must exist, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public static class DownloadInfoCursorReader {
        private final DownloadManager registry;
        private ContentResolver resolver;
        private Cursor cursor;

        public DownloadInfoCursorReader(ContentResolver paramContentResolver, Cursor paramCursor, DownloadManager paramDownloadRegistry) {
            this.resolver = paramContentResolver;
            this.cursor = paramCursor;
            this.registry = paramDownloadRegistry;
        }

        public DownloadInfo load(Context paramContext, PathResolver paramPathResolver) {
            DownloadInfo downloadInfo = new DownloadInfo(paramContext, paramPathResolver);
            populate(downloadInfo, false);
            return downloadInfo;
        }

        DownloadInfo loadAndSync(Context paramContext, PathResolver paramPathResolver, boolean isSync) {
            DownloadInfo downloadInfo = new DownloadInfo(paramContext, paramPathResolver);
            populate(downloadInfo, isSync);
            return downloadInfo;
        }

        /**
         * paramBoolean is passed unchanged to the registry's updateTaskStatus.
         */
        public void populate(DownloadInfo paramDownloadInfo, boolean paramBoolean) {
            boolean z = true;
            paramDownloadInfo.rowId = getLongColumn("_id");
            paramDownloadInfo.uri = getStringColumn("uri");
            paramDownloadInfo.sid = getStringColumn("sid");
            paramDownloadInfo.iconUrl = getStringColumn("iconUrl");
            paramDownloadInfo.versionCode = getIntColumn("versionCode");
            paramDownloadInfo.firstMd5 = getStringColumn("firstMD5");
            paramDownloadInfo.firstMd5Length = getLongColumn("firstMD5_length");
            paramDownloadInfo.secondMd5 = getStringColumn("secondMD5");
            paramDownloadInfo.serverMd5 = getStringColumn("serverMD5");
            paramDownloadInfo.platform = getStringColumn("platform");
            paramDownloadInfo.sourceFrom = getIntColumn("sourcefrom");
            int tempInt = getIntColumn("startInstall");
            // startInstall and deleteFile are true only when their column holds exactly 1.
            paramDownloadInfo.startInstall = tempInt == 1;
            paramDownloadInfo.minSdk = getIntColumn("minSDK");
            paramDownloadInfo.fileName = getStringColumn("fileName");
            paramDownloadInfo.mimeType = getStringColumn("mimetype");
            paramDownloadInfo.failedCount = getIntColumn("mNumFailed");
            paramDownloadInfo.isUpdate = getIntColumn("isUpdate");
            paramDownloadInfo.signatureErrorCode = getIntColumn("signatureError");
            paramDownloadInfo.certMd5 = getStringColumn("certMd5");
            paramDownloadInfo.lastModified = getLongColumn("lastModified");
            paramDownloadInfo.userAgent = getStringColumn("useragent");
            paramDownloadInfo.referer = getStringColumn("referer");
            paramDownloadInfo.totalBytes = getLongColumn("total_bytes");
            paramDownloadInfo.currentBytes = getLongColumn("current_bytes");
            paramDownloadInfo.etag = getStringColumn("etag");
            if (getIntColumn("delete_file") == 1) {
            } else {
                z = false;
            }
            paramDownloadInfo.deleteFile = z;
            paramDownloadInfo.allowedNetworkTypes = getIntColumn("allowed_network_types");
            paramDownloadInfo.title = getStringColumn("title");
            paramDownloadInfo.description = getStringColumn("description");
            paramDownloadInfo.packageName = getStringColumn("packageName");
            paramDownloadInfo.versionName = getStringColumn("versionName");
            paramDownloadInfo.speed = getLongColumn("speed");
            paramDownloadInfo.patchUrl = getStringColumn("patchUrl");
            paramDownloadInfo.patchSize = getLongColumn("patchSize");
            paramDownloadInfo.lowMd5 = getStringColumn("lowMD5");
            paramDownloadInfo.targetSize = getLongColumn("targetSize");

            // Skipped when totalBytes is 0 or still unknown (-1), which leaves progress unchanged.
            // Progress is first taken in thousandths, e.g. 250 of 1000 bytes gives 250.
            if (paramDownloadInfo.totalBytes > 0L) {
                int f = (int) (paramDownloadInfo.currentBytes * 1000L / paramDownloadInfo.totalBytes);
                paramDownloadInfo.progress = toProgress(f);
            }

            // Status is applied last, under the registry's task map lock, so updateStatus sees an
            // otherwise complete info.
            synchronized (this.registry.getTaskMap()) {
                int status = getIntColumn("status");
                this.registry.updateTaskStatus(paramDownloadInfo, status, paramBoolean);
            }
        }

        /**
         * 千分比转为缓出曲线的进度
         */
        private float toProgress(int paramInt) {
            // Eases out. For example, 250 thousandths gives ratio 0.25, and 1 - 0.75 * 0.75 =
            // 0.4375, so early progress shows ahead of the bytes. 0 maps to 0 and 1000 maps to 1.
            float ratio = paramInt / 1000.0F;
            float f;
            if (ratio == 0.0F) {
                f = 1.0F;
            } else {
                f = 1.0F - ratio;
            }
            return 1.0F - f * f;
        }

        public Integer getIntColumn(String paramString) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(paramString));
        }

        private String getStringColumn(String paramString) {
            return cursor.getString(cursor.getColumnIndexOrThrow(paramString));
        }

        private Long getLongColumn(String paramString) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(paramString));
        }
    }

}
