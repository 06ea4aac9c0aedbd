/*
 * Keeps an in-memory view of download tasks in step with a content-provider table of download
 * rows, and turns taps on download, upgrade, install and open buttons into work on that table. A
 * tap goes through clickListener to handleAction, which picks an operation from the task's stored
 * status. New downloads first pass signature, minimum-SDK and mobile-data checks, and then
 * enqueueAppsWithFlags inserts or rewrites rows. Pause, retry and delete requests are written to
 * the rows as status values rather than acting on running work. updateTaskStatus sorts each
 * DownloadInfo into uri-keyed status buckets, then posts the change to AppDataManager's handler
 * and refreshes notifications through DownloadService. One shared instance is built from the
 * application context and, once the market process has started, reloads saved rows on a background
 * thread.
 */
package com.evralio.market.download;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.MarketApp;
import com.evralio.market.custonview.DetailDownloadProgressView;
import com.evralio.market.custonview.DownloadStatusProgressView;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.ex.SignatureErrorActivity;
import com.evralio.market.util.ApkInstaller;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.PackageLauncher;
import com.evralio.market.util.PathResolver;
import com.evralio.market.util.ViewTagUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.threading.ThreadExecutors;
import com.yyp.market.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * The status numbers below are what the rows hold; the code puts 0, 190, 192, 197 and 600 in
 * activeTasks, writes 193 when pausing, resumes 194 rows in reloadDownloads, writes 196 when
 * waiting for Wi-Fi, puts 200 and 601 in finishedTasks, puts 602 in installingTasks and writes 490
 * when marking a row for deletion.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Base uri for reading and updating single rows; ids are appended with
     * ContentUris.withAppendedId.
     */
    private final Uri downloadsUri = DownloadContract.Downloads.allDownloadsUri;
    /**
     * Uri used for deletion work: markForDeletion and deleteTasks build their row uris from this
     * one, not from downloadsUri.
     */
    private final Uri downloadsIdUri = DownloadContract.Downloads.cancelAllDownloadsUri;
    /**
     * Every restored or added DownloadInfo, keyed by its uri string; the accessors and
     * restoreTasks synchronize on this map itself.
     */
    private final Map<String, DownloadInfo> allTasks = new HashMap<String, DownloadInfo>();

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static DownloadManager instance;

    private final Context context;

    private ContentResolver contentResolver;

    private ConnectivityManager connectivityManager;

    private final PathResolver storageChecker;

    /**
     * List position of the last 下载 tap; startNewDownload copies it into each new DownloadTask, so
     * it belongs to whichever download is inserted next.
     */
    private int downloadPosition;

    /**
     * List position of the last 升级 tap on a TextView, copied into new DownloadTasks the same way
     * as downloadPosition.
     */
    private int upgradePosition;

    /**
     * Status buckets, all keyed by task uri; updateTaskStatus moves tasks between them, and one
     * task can be in several at once, for example a 196 task sits in both waitingForWifiTasks and
     * queuedTasks. removeTask clears a uri from every bucket.
     */
    private final LinkedHashMap<String, DownloadInfo> activeTasks = new LinkedHashMap<>();// 下载中

    private final LinkedHashMap<String, DownloadInfo> waitingForWifiTasks = new LinkedHashMap<>();// 等待WiFi

    private final LinkedHashMap<String, DownloadInfo> finishedTasks = new LinkedHashMap<>();// 完成

    /**
     * Whether this map is empty decides if updateDownloadService hides or shows the service
     * notification.
     */
    private final LinkedHashMap<String, DownloadInfo> pendingTasks = new LinkedHashMap<>();// 等待下载

    private final LinkedHashMap<String, DownloadInfo> installingTasks = new LinkedHashMap<>();// 安装

    private final LinkedHashMap<String, DownloadInfo> queuedTasks = new LinkedHashMap<>();// 排队中

    /**
     * Holds tasks that reached status 194; its size is the first thing checked for the paused
     * notification.
     */
    private final LinkedHashMap<String, DownloadInfo> failedTasks = new LinkedHashMap<>();// 下载失败

    /**
     * Only exposed through getFutures; nothing in this class puts or reads entries.
     */
    private final Map<String, Future<?>> futures = new ConcurrentHashMap<>();// 线程任务队列

    /**
     * Messages sent here carry a string resource id in what, which ToastHandler shows as a short
     * toast on the main thread.
     */
    private final Handler handler = new ToastHandler();

    private final List<String> pendingUrls = new ArrayList<>(); // 待定URL

    /**
     * Shared listener bound by bindClickListener; it works out which action the tapped view stands
     * for, runs side effects for download and upgrade taps, and passes the action on to
     * handleAction.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            boolean callbackDownloadClick = false;
            // The item under R.id.download_item is either an App or a DownloadInfo; without it the
            // tap cannot be mapped to a task, so the listener throws.
            Object tag = view.getTag(R.id.download_item);
            if (tag == null) {
                throw new RuntimeException("the view must setTag and use R.id.download_app as the key");
            } else {
                // 其他控件按"下载"处理
                String action = "下载";
                // Dialogs later in the flow need an Activity, which is read from another view tag.
                Activity activity = (Activity) ViewTagUtils.getHoldActivity(view,R.id.hold_activty);
                if (view instanceof TextView) {
                    // For a TextView the visible label is the action, so the text must match one
                    // of the labels performAction compares against.
                    action = ((TextView) view).getText().toString();
                    if ("下载".equals(action)) {
                        // The position tag is optional; when present it is kept in the field so
                        // the next inserted task records where the tap came from.
                        if (view.getTag(R.id.download_position) != null)
                            downloadPosition = (int)view.getTag(R.id.download_position);
                        PushEvent pushEvent = (PushEvent) view.getTag(R.id.push_event);
                        Object downloadListener = view.getTag(R.id.download_listener);
                        // The instanceof test already fails on null, so the listener is called
                        // only when the tag holds a DownloadClickListener.
                        if (downloadListener != null && downloadListener instanceof DownloadClickListener)
                            ((DownloadClickListener) downloadListener).onDownloadClick(view);
                        if (pushEvent != null)
                            StatisticReporter.sendPushEvent(pushEvent);
                        // Marks the tap as a download or upgrade so the Refreshable tagged on the
                        // view is refreshed below.
                        callbackDownloadClick = true;
                    } else if ("升级".equals(action)) {
                        if (view.getTag(R.id.download_position) != null)
                            upgradePosition = (int)view.getTag(R.id.download_position);
                        PushEvent pushEvent = (PushEvent) view.getTag(R.id.push_event);
                        if (pushEvent != null)
                            StatisticReporter.sendPushEvent(pushEvent);
                        callbackDownloadClick = true;
                    }
                } else if (view instanceof DetailDownloadProgressView) {
                    action = ((DetailDownloadProgressView) view).getText();
                    if ("下载".equals(action)) {
                        PushEvent pushEvent = (PushEvent) view.getTag(R.id.push_event);
                        if (pushEvent != null)
                            StatisticReporter.sendPushEvent(pushEvent);
                        Object downloadListener = view.getTag(R.id.download_listener);
                        if (downloadListener != null && downloadListener instanceof DownloadClickListener)
                            ((DownloadClickListener) downloadListener).onDownloadClick(view);
                    }
                } else if (view instanceof DownloadStatusProgressView) {
                    // DownloadStatusProgressView gets the same handling as a TextView, except an
                    // 升级 tap records no position or push event.
                    action = ((DownloadStatusProgressView) view).getText();
                    if ("下载".equals(action)) {
                        if (view.getTag(R.id.download_position) != null)
                            downloadPosition = (int)view.getTag(R.id.download_position);
                        PushEvent pushEvent = (PushEvent) view.getTag(R.id.push_event);
                        if (pushEvent != null)
                            StatisticReporter.sendPushEvent(pushEvent);
                        Object downloadListener = view.getTag(R.id.download_listener);
                        if (downloadListener != null && downloadListener instanceof DownloadClickListener)
                            ((DownloadClickListener) downloadListener).onDownloadClick(view);
                        callbackDownloadClick = true;
                    } else if ("升级".equals(action)) {
                        callbackDownloadClick = true;
                    }
                }

                if (callbackDownloadClick){
                    // Refreshes happen before the action runs, so the refreshed view still shows
                    // the task's old state.
                    Object downloadResultClick = view.getTag(R.id.download_result_click);
                    if (downloadResultClick instanceof  Refreshable){
                        ((Refreshable)downloadResultClick).refresh();
                    }
                }

                if (tag instanceof App) {
                    // An App is looked up in the task map by its url; a null result means no task
                    // exists yet and handleAction starts a new download.
                    DownloadInfo task = getTaskMap().get(((App) tag).url);
                    handleAction(task, (App) tag, action, activity,false);
                } else if (tag instanceof DownloadInfo) {
                    // A DownloadInfo tag is already the task, so no App is passed and actions that
                    // need one see null.
                    handleAction((DownloadInfo) tag, null, action, activity,false);
                }
            }
        }
    };

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    private DownloadManager(final Context context) {
        this.context = context.getApplicationContext();
        this.contentResolver = this.context.getContentResolver();
        this.storageChecker = new PathResolver();
        // Saved rows are only reloaded once MarketApp reports the process has started; otherwise
        // the buckets begin empty.
        if (MarketApp.getInstance().isProcessStarted()) {
            restoreTasks(this.context);
        }
    }

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static DownloadManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager(context);
            }
        }
        return instance;
    }

    /**
     * Returns the live map, so changes made by updateTaskStatus show through to the caller.
     */
    public LinkedHashMap<String, DownloadInfo> getActiveTasks() {
        return activeTasks;
    }

    /**
     * Returns a shallow copy made under the map's lock, so the caller can iterate it while buckets
     * change; the DownloadInfo objects are still shared.
     */
    public Map<String, DownloadInfo> getPendingTasks() {
        synchronized (pendingTasks) {
            return (LinkedHashMap<String, DownloadInfo>) pendingTasks.clone();
        }
    }

    public Map<String, DownloadInfo> getQueuedTasks() {
        return queuedTasks;
    }

    public LinkedHashMap<String, DownloadInfo> getWaitingForWifiTasks() {
        return waitingForWifiTasks;
    }

    /**
     * Shallow copy under the map's lock, like getPendingTasks.
     */
    public Map<String, DownloadInfo> getFinishedTasks() {
        synchronized (finishedTasks) {
            return (LinkedHashMap<String, DownloadInfo>) finishedTasks.clone();
        }
    }

    public LinkedHashMap<String, DownloadInfo> getInstallingTasks() {
        return installingTasks;
    }

    /**
     * The resource id travels as the message's what, so the toast appears on the main thread even
     * when called from a worker thread.
     */
    public void notifyHandler(int promptTextResId) {
        handler.sendEmptyMessage(promptTextResId);
    }

    /**
     * Does nothing when the status is unchanged, so repeated reports cost nothing. With
     * showNotification false only the field changes and the buckets stay as they were. Otherwise
     * the switch moves the task between buckets, computes needRefresh (whether any bucket
     * membership changed), an action code for listeners and moveToFirst, which gates the
     * notification update.
     */
    public void updateTaskStatus(DownloadInfo task, int newStatus, boolean showNotification) {
        if (task.status != newStatus) {
            task.status = newStatus;
            if (showNotification) {
                boolean needRefresh;
                int action = 0;
                boolean moveToFirst = true;
                switch (newStatus) {
                    case 0:
                    case 190:
                    case 192:
                    case 197:
                    case 600:
                        // Each put or remove returns the previous mapping, so needRefresh is true
                        // only if membership changed, for example a task first reaching 192 or
                        // leaving the Wi-Fi queue.
                        needRefresh = (activeTasks.put(task.uri, task) == null);
                        needRefresh |= (waitingForWifiTasks.remove(task.uri) != null);
                        needRefresh |= (queuedTasks.remove(task.uri) != null);
                        // moveToFirst is true only when the task was not yet pending, so the
                        // notification is refreshed once per task entering the active set and not
                        // on every progress status.
                        moveToFirst = (pendingTasks.put(task.uri, task) == null);
                        failedTasks.remove(task.uri);
                        break;
                    case 194:
                        // A 194 task is recorded as failed and then handled like a pause through
                        // the fall-through below.
                        failedTasks.put(task.uri, task);
                        // fall through
                    case 193:
                        // Paused tasks stay in activeTasks as well as queuedTasks; only
                        // pendingTasks loses them, which can empty it and hide the service
                        // notification.
                        needRefresh = (queuedTasks.put(task.uri, task) == null);
                        needRefresh |= (activeTasks.put(task.uri, task) == null);
                        moveToFirst = (pendingTasks.remove(task.uri) != null);
                        break;
                    case 196:
                        needRefresh = (waitingForWifiTasks.put(task.uri, task) == null);
                        needRefresh |= (activeTasks.remove(task.uri) != null);
                        needRefresh |= (queuedTasks.put(task.uri, task) == null);
                        moveToFirst = (pendingTasks.remove(task.uri) != null);
                        // Action 1 tells listeners the task moved to Wi-Fi waiting; it leaves
                        // activeTasks but stays in queuedTasks.
                        action = 1;
                        break;
                    case 200:
                    case 601:
                        needRefresh = (activeTasks.remove(task.uri) != null);
                        // Action 2 if the task was active; otherwise -1 for now. Trace: a task
                        // finishing after install tracking is not active, so action is -1, then
                        // removal from installingTasks makes needRefresh true and action becomes
                        // 4.
                        action = needRefresh ? 2 : -1;
                        needRefresh |= (installingTasks.remove(task.uri) != null);
                        if (needRefresh && action == -1) {
                            action = 4;
                        }
                        // Finished tasks are always put in finishedTasks, even when they were in
                        // no other bucket.
                        finishedTasks.put(task.uri, task);
                        moveToFirst = (pendingTasks.remove(task.uri) != null);
                        break;
                    case 602:
                        // A 602 task leaves finishedTasks for installingTasks; needRefresh and
                        // moveToFirst are true only if it was finished before, and only then does
                        // action 3 show the install-success notification.
                        moveToFirst = (finishedTasks.remove(task.uri) != null);
                        installingTasks.put(task.uri, task);
                        action = 3;
                        needRefresh = moveToFirst;
                        break;
                    default:
                        // Any other status leaves the buckets alone, sends no refresh and, since
                        // moveToFirst is false, does not touch notifications.
                        moveToFirst = false;
                        needRefresh = false;
                        action = -1;
                        break;
                }
                notifyTaskChanged(needRefresh, action, task, moveToFirst);
            }
        }
    }

    public void notifyTaskChanged(boolean needRefresh, int action, DownloadInfo task, boolean moveToFirst) {
        // The notification is updated before listeners get the message, so both see the bucket
        // sizes just set by the caller.
        updateNotification(action, task, moveToFirst);
        sendStatusMessage(needRefresh, action, task);
    }

    private void sendStatusMessage(boolean needRefresh, int action, DownloadInfo task) {
        // No message is sent when membership did not change; otherwise message 16 carries the task
        // in obj and the action code in arg1 to AppDataManager's handler.
        if (needRefresh) {
            AppDataManager dataManager = AppDataManager.getInstance(context);
            Message msg = dataManager.getHandler().obtainMessage(16);
            msg.obj = task;
            msg.arg1 = action;
            msg.sendToTarget();
        }
    }

    // 更新通知
    private void updateNotification(int action, DownloadInfo task, boolean needRefresh) {
        // The third argument is the moveToFirst flag from notifyTaskChanged, so nothing is done
        // unless the task actually entered or left a bucket that drives notifications.
        if (needRefresh) {
            // Action 3 only comes from the 602 case; it shows install success and cancels
            // notification 4 instead of sending anything to the service.
            if (action == 3) {
                NotificationHelper notificationHelper = NotificationHelper.getInstance();
                notificationHelper.showInstallSuccess(task);
                notificationHelper.cancel(4);
            } else {
                updateDownloadService(action);
            }
        }
    }

    // 更新下载服务
    private void updateDownloadService(int action) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String cmd;
        // With no pending tasks the service hides its notification and one summary is shown,
        // chosen in order: failed count, then Wi-Fi-waiting count, then completed.
        if (pendingTasks.isEmpty()) {
            cmd = "action_hide_notification";

            NotificationHelper notificationHelper = NotificationHelper.getInstance();
            if (failedTasks.size() > 0) {
                notificationHelper.showPaused(failedTasks.size(), R.string.net_error);
            } else if (waitingForWifiTasks.size() > 0) {
                notificationHelper.showPaused(waitingForWifiTasks.size(), R.string.download_paused_content);
            } else if (finishedTasks.size() > 0) {
                notificationHelper.showCompleted();
            }

            // Notification 2 is cancelled only when neither failed nor Wi-Fi-waiting tasks remain,
            // and notification 4 only when nothing is finished, so a remaining summary is kept.
            if (failedTasks.size() == 0 && waitingForWifiTasks.size() == 0) {
                notificationHelper.cancel(2);
            }

            if (finishedTasks.size() == 0) {
                notificationHelper.cancel(4);
            }
        } else {
            // While any task is pending both summary notifications are cleared and the service is
            // told to show its own.
            nm.cancel(2);
            nm.cancel(4);
            cmd = "action_show_notification";
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(cmd);
        // The service is started on every call; the action string tells it which way to go.
        context.startService(intent);
    }

    private void restoreTasks(final Context context) {
        // Runs off the calling thread because it queries the provider and may delete files; the
        // allTasks lock is held during the whole scan so readers do not see a half-filled map.
        ThreadExecutors.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadInfo> patchTasks = new ArrayList<>();
                synchronized (allTasks) {
                    Cursor cursor = null;
                    try {
                        ContentResolver resolver = context.getContentResolver();

                        // Rows are read oldest lastModified first, so allTasks is filled in that
                        // order.
                        cursor = resolver.query(DownloadContract.Downloads.initAllDownloadsUri, null, null, null, "lastModified ASC ");
                        if (cursor != null && cursor.getCount() > 0) {
                            DownloadInfo.DownloadInfoCursorReader cursorReader = new DownloadInfo.DownloadInfoCursorReader(contentResolver, cursor, DownloadManager.this);
                            while (cursor.moveToNext()) {
                                // Each row becomes a DownloadInfo through the cursor reader, with
                                // storageChecker and true passed to loadAndSync, before
                                // restoreTask decides what to do with it.
                                DownloadInfo item = cursorReader.loadAndSync(context, storageChecker, true);
                                restoreTask(context, item, patchTasks);
                            }
                        }
                        // Message 17 is sent once the scan ends, even if no rows were found.
                        AppDataManager dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
                        dataManager.getHandler().sendEmptyMessage(17);
                    } catch (Exception e) {
                        // A failure stops the scan at that row; tasks already put in allTasks stay
                        // and the cursor is still closed in finally.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }

                // Saved downloads are only resumed at start when the active network is Wi-Fi; on
                // mobile data or offline they wait for a later reloadDownloads.
                NetworkInfo activeInfo = getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected() && ConnectivityManager.TYPE_WIFI == activeInfo.getType()) {
                    reloadDownloads();
                    onDownloadsUpdated();
                }
            }
        });
    }

    /**
     * Rewrites the stored row to a resting state after a restart; the in-memory item keeps the
     * status it was loaded with.
     */
    private void restoreTask(Context context, DownloadInfo item, List<DownloadInfo> patchTasks) {
        ContentValues values;
        switch (item.status) {
            case 0:
            case 490:
                // Rows at 0 or 490 are removed outright along with their file, so they never enter
                // allTasks.
                contentResolver.delete(ContentUris.withAppendedId(downloadsUri, item.rowId), null, null);
                deleteTaskFile(item);
                break;
            case 190:
            case 192:
            case 197:
                // Work that was running when the process stopped is written back as 190 with speed
                // 0 and the paused text, so it is not shown with a stale speed.
                allTasks.put(item.uri, item);
                values = new ContentValues();
                values.put("status", 190);
                values.put("speed", 0);
                values.put("description", getString(R.string.item_paused));
                contentResolver.update(ContentUris.withAppendedId(downloadsUri, item.rowId), values, null, null);
                break;
            case 600:
            case 601:
                allTasks.put(item.uri, item);
                values = new ContentValues();
                // 600 and 601 rows are written back as 200; items whose file name ends in .patch
                // are also collected in patchTasks.
                values.put("status", 200);
                contentResolver.update(ContentUris.withAppendedId(downloadsUri, item.rowId), values, null, null);
                if (item.fileName.endsWith(".patch")) {
                    patchTasks.add(item);
                }
                break;
            case 602:
                allTasks.put(item.uri, item);
                // A 602 row is reset to 200 only if the package is not installed, so a later
                // install tap can start the install again.
                if (!AppDataManager.getInstance(context).isInstalled(item.packageName)) {
                    values = new ContentValues();
                    values.put("status", 200);
                    contentResolver.update(ContentUris.withAppendedId(downloadsUri, item.rowId), values, null, null);
                }
                break;
            default:
                allTasks.put(item.uri, item);
                break;
        }
    }

    private void deleteTaskFile(DownloadInfo item) {
        // Empty file names are skipped; a file is removed only when the row's deleteFile flag is
        // set and the file exists.
        if (!TextUtils.isEmpty(item.fileName)) {
            File file = new File(item.fileName);
            if (item.deleteFile && file.exists()) {
                boolean deteted = file.delete();
                if (!deteted) {
                    // A failed delete is reported to the user with a toast and leaves the file in
                    // place.
                    handler.sendEmptyMessage(R.string.show_status_file_error);
                }
            }
        }
    }

    public Map<String, Future<?>> getFutures() {
        return futures;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<String, DownloadInfo> getTaskMap() {
        synchronized (allTasks) {
            return allTasks;
        }
    }

    public DownloadInfo getTask(String uri) {
        synchronized (allTasks) {
            return allTasks.get(uri);
        }
    }

    public DownloadInfo addTask(DownloadInfo item) {
        synchronized (allTasks) {
            // Returns the previous task with the same uri, or null if the uri was new.
            return allTasks.put(item.uri, item);
        }
    }

    public void removeTask(DownloadInfo item) {
        synchronized (allTasks) {
            // The removal runs under the allTasks lock so no bucket keeps a uri that allTasks no
            // longer has.
            allTasks.remove(item.uri);
            activeTasks.remove(item.uri);
            waitingForWifiTasks.remove(item.uri);
            finishedTasks.remove(item.uri);
            pendingTasks.remove(item.uri);
            installingTasks.remove(item.uri);
            queuedTasks.remove(item.uri);
            failedTasks.remove(item.uri);
        }
        // Action 5 with needRefresh and moveToFirst true makes both the listeners and the download
        // notification update after every removal.
        notifyTaskChanged(true, 5, item, true);
    }

    public void bindClickListener(View downView) {
        // Views bound here must carry the R.id.download_item tag, or the first tap throws.
        downView.setOnClickListener(clickListener);
    }

    private boolean hasEnoughSpace() {
        long spaceLeft;
        try {
            // External storage is measured when mounted, internal data storage otherwise, and also
            // if measuring external storage throws.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                spaceLeft = storageChecker.availableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                spaceLeft = storageChecker.availableSpace(Environment.getDataDirectory().getAbsolutePath());
            }
        } catch (Exception e) {
            spaceLeft = storageChecker.availableSpace(Environment.getDataDirectory().getAbsolutePath());
        }
        // The threshold is 10 * 1024 * 1024 = 10,485,760 in the units PathResolver.availableSpace
        // returns; callers stop enqueueing below it.
        return spaceLeft >= 10 * 1024 * 1024;
    }

    /**
     * Picks the operation from the task's stored status, so the button label only matters for
     * statuses that reach performAction.
     */
    private void handleAction(DownloadInfo item, App app, String action, Activity activity,boolean isPatch) {
        if (item == null) { // 当前没有该下载任务
            // With no task the label alone decides, which lets 下载 and 升级 start a new download.
            performAction(null, activity, action, app,isPatch);
        } else {
            switch (item.status) {
                case 0:
                case 190:
                case 192:
                    // Tapping a task that is running or about to run pauses it.
                    pauseDownload(item.rowId);
                    break;
                case 193:
                case 196:
                    // Tapping a paused or Wi-Fi-waiting task retries it at once on the current
                    // network.
                    retryDownload(item.rowId);
                    break;
                case 194:
                case 200:
                case 602:
                    // Failed, finished and installing tasks use the label, so the same view can
                    // retry, install or open.
                    performAction(item, activity, action, app,isPatch);
                    break;
                case 197:
                    pauseDownload(item.rowId);
                    // After pausing, any thread blocked in wait() on this task's monitor is woken
                    // so it can see the new state.
                    synchronized (item) {
                        item.notifyAll();
                    }
                    break;
                default:
                    // Other statuses, including 490 and 600, ignore the tap.
                    break;
            }
        }
    }

    /**
     * Rebuilds the App a new download needs from a stored task, used when its file has gone and
     * must be downloaded again.
     */
    private App toApp(DownloadInfo item) {
        App app = new App();
        // sid must hold a decimal integer, or Integer.parseInt throws NumberFormatException.
        app.softId = Integer.parseInt(item.sid);
        app.title = item.title;
        app.packageName = item.packageName;
        app.version = item.versionName;
        app.url = item.uri;
        app.icon = item.iconUrl;
        app.versionCode = item.versionCode;
        app.certMd5 = item.certMd5;
        // The byte count is turned back into a size string, which startNewDownload parses into
        // totalBytes and targetSize again.
        app.fileLength = FileSizeUtils.formatFileSize(item.targetSize);
        return app;
    }

    private void performAction(DownloadInfo item, Activity activity, String action, App app,boolean isPatch) {
        if ("重试".equals(action)) {
            retryDownload(item.rowId);
        } else if ("下载".equals(action)||"升级".equals(action)||"下载游戏".equals(action) || "立即下载".equals(action)) {
            // Every download-type label starts a new download; only 升级 asks downloadApp to check
            // the installed signature.
            downloadApp(activity, app, "升级".equals(action));
        } else if ("安装".equals(action)) {
            if (null != item) {
                // signatureErrorCode 1 sends the user to SignatureErrorActivity instead of
                // installing; NEW_TASK is needed because the application context starts it.
                if (item.signatureErrorCode == 1) {
                    Intent intent = new Intent(context, SignatureErrorActivity.class);
                    intent.putExtra("key_app_name", item.title);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Rows without a file name, or whose file ends in .patch, are not installed
                    // from here.
                    if (TextUtils.isEmpty(item.fileName) || item.fileName.endsWith(".patch"))
                        return;

                    File file = new File(item.fileName);
                    // A missing, non-regular or empty file cannot be installed, so the user is
                    // offered a fresh download instead.
                    if (!file.exists() || !file.isFile() || file.length() <= 0) { // 文件不存在
                        final CommonDialog dialog = DialogFactory.createDialog(activity, R.string.alert, R.string.not_found_apkfile_please_retry_download, R.string.no_zh, R.string.retry_download, null, null);

                        final Button btnCancel = (Button) dialog.findViewById(R.id.btn0);
                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        final Button btnRetry = (Button) dialog.findViewById(R.id.btn1);
                        btnRetry.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                                // The old row and its in-memory task are removed first, then an
                                // App rebuilt from the stale task is downloaded without the
                                // signature check.
                                deleteTasks(item);
                                downloadApp(activity, toApp(item), false);
                            }
                        });
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } else {
                        ApkInstaller.install(context, item);
                    }
                }
            }
        } else if ("打开".equals(action)) {
            if (null != item) {
                // The task's package name wins; the App's is used only when there is no task.
                PackageLauncher.launchApp(context, item.packageName);
            } else if (null != app) {
                PackageLauncher.launchApp(context, app.packageName);
            }
        }
    }

    /**
     * Needs an Activity for the dialogs that may follow, so null is rejected at once.
     */
    public void downloadApps(Activity activity, App... app) {
        if (activity == null) {
            throw new RuntimeException("The view must hold an Activity!");
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        // Only connectivity is checked here; whether it is Wi-Fi is decided later in
        // startQueuedDownloads.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            startDownloads(activity, app);
        } else {
            notifyHandler(R.string.no_network);
        }
    }

    /**
     * checkSign chooses between the signature check and a direct minimum-SDK check in
     * startDownload.
     */
    public void downloadApp(final Activity activity, final App app, final boolean checkSign) {

        if (activity == null) {
            throw new RuntimeException("The view must hold an Activity!");
        }
        NetworkInfo activeNetwork = getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            startDownload(activity, app, checkSign);
        } else {
            notifyHandler(R.string.no_network);
        }
    }

    private void startDownloads(Activity activity, App... apps) {
        // Apps that pass the signature check collect in sigPassQueue; unpassedQueue holds those
        // not yet checked.
        ArrayDeque<App> sigPassQueue = new ArrayDeque<>();
        ArrayDeque<App> unpassedQueue = new ArrayDeque<>();
        for (App app : apps) {
            unpassedQueue.offer(app);
        }
        // The first app is taken off here and the rest are fed to checkSignatureQueue one by one;
        // an empty array gives a null head, and nothing is downloaded.
        App queueHead = unpassedQueue.poll();
        checkSignatureQueue(activity, unpassedQueue, sigPassQueue, queueHead);
    }

    /**
     * Each call handles one app, then calls itself with the next one from unpassedQueue; a null
     * app means the queue is drained. An app that is not installed, an empty certMd5, or a match
     * with the installed signatures, passes without asking.
     */
    private void checkSignatureQueue(final Activity activity, final ArrayDeque<App> unpassedQueue, final ArrayDeque<App> sigPassQueue, final App app) {
        if (app != null) {
            InstalledApp installedApp = AppDataManager.getInstance(activity).getInstalledApp(app.packageName);
            if (installedApp != null) {
                // checkSign
                if (TextUtils.isEmpty(app.certMd5) || installedApp.signatures.contains(app.certMd5)) {
                    sigPassQueue.offer(app);
                    checkSignatureQueue(activity, unpassedQueue, sigPassQueue, unpassedQueue.poll());
                } else {
                    // show dialog,continue or cancel
                    Resources res = AppPrefs.getAppContext().getResources();
                    // The chain pauses until the user picks a button; both buttons poll the next
                    // app, so the remaining queue carries on from the click handler.
                    final CommonDialog dialog = DialogFactory.createDialog(activity,//
                            res.getString(R.string.alert),//
                            Html.fromHtml(res.getString(R.string.check_sig_update, app.title)).toString(),//
                            res.getString(R.string.cancle), res.getString(R.string.app_continue_update), null, null);

                    View btnCancel = dialog.findViewById(R.id.btn0);
                    btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                            // Cancel drops only this app; the next one is still checked.
                            checkSignatureQueue(activity, unpassedQueue, sigPassQueue, unpassedQueue.poll());
                        }
                    });
                    View btnContinue = dialog.findViewById(R.id.btn1);
                    btnContinue.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();

                            // Continue accepts the app despite the signature mismatch.
                            sigPassQueue.offer(app);
                            checkSignatureQueue(activity, unpassedQueue, sigPassQueue, unpassedQueue.poll());
                        }
                    });

                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    if (activity != null && !activity.isFinishing())
                        dialog.show();
                }
            } else {
                sigPassQueue.offer(app);
                checkSignatureQueue(activity, unpassedQueue, sigPassQueue, unpassedQueue.poll());
            }
        } else {
            // When the queue runs out, the accepted apps are downloaded together; if none were
            // accepted nothing happens.
            if (sigPassQueue.size() > 0) {
                startQueuedDownloads(activity, sigPassQueue);
            }
        }
    }

    private void startQueuedDownloads(Activity activity, ArrayDeque<App> queue) {
        NetworkInfo info = getActiveNetworkInfo();
        boolean isConnected = info != null && info.isConnected();
        if (isConnected) {
            // Any connected network other than Wi-Fi counts as mobile and needs the user's
            // confirmation first.
            boolean isMobile = ConnectivityManager.TYPE_WIFI != info.getType();
            if (isMobile) {
                // The whole accepted queue is passed to one dialog, so a single answer covers
                // every app.
                confirmMobileDownload(activity, queue.toArray(new App[queue.size()]));
            } else {
                download(queue.toArray(new App[queue.size()]));
            }
        } else {
            notifyHandler(R.string.no_network);
        }
    }

    /**
     * btn0 queues the apps for Wi-Fi, btn1 downloads them now on the current network.
     */
    private void confirmMobileDownload(Activity context, final App... apps) {
        final CommonDialog dialog = DialogFactory.createDialog(context,//
                R.string.alert,//
                R.string.download_size_limited_alert,//
                R.string.wifo_auto_download,//
                R.string.download_continue, null, null);

        final View btnWifi = dialog.findViewById(R.id.btn0);
        btnWifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Queues for Wi-Fi with install after download; the rows get status 196 and wait.
                enqueueAppsWithFlags(true, true,apps);
            }
        });
        final View btnContinue = dialog.findViewById(R.id.btn1);
        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Downloads immediately on mobile data.
                download(apps);
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void download(App... apps) {
        // An immediate download with install afterwards, not waiting for Wi-Fi.
        enqueueApps(false,apps);
    }

    private void enqueueApps(boolean startOnWifi,App... apps) {
        enqueueAppsWithFlags(startOnWifi,true,apps);
    }

    public void enqueueAppsWithFlags(boolean startOnWifi, boolean startInstall, App... apps) {
        // Null or empty input does nothing; a lack of space shows a toast and enqueues none of the
        // apps.
        if (apps == null || apps.length == 0) {
            return;
        }
        if (!hasEnoughSpace()) {
            notifyHandler(R.string.show_insufficient_space_error);
            return;
        }
        for (App app : apps) {
            // A null app or empty url ends the whole call, so apps after it in the array are not
            // handled.
            if (app == null || TextUtils.isEmpty(app.url)) {
                return;
            }
            String selection = "uri = ?";
            String[] selectionArgs = {
                    app.url
            };
            // Existing rows for the same url decide between reusing, restarting or inserting a new
            // one.
            Cursor cursor = contentResolver.query(downloadsUri, null, selection, selectionArgs, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    DownloadInfo.DownloadInfoCursorReader cursorReader = new DownloadInfo.DownloadInfoCursorReader(contentResolver, cursor, this);
                    while (cursor.moveToNext()) {
                        DownloadInfo item = cursorReader.load(context, new PathResolver());
                        // A finished row whose file exists and whose versionCode matches the app
                        // is reused: it is installed if asked and its row is left as it is.
                        if (item.status == 200 && !TextUtils.isEmpty(item.fileName)) {
                            File file = new File(item.fileName);
                            if (file.exists() && item.versionCode == app.versionCode) {
                                if (startInstall) {
                                    ApkInstaller.install(MarketApp.getInstance(), item);
                                }
                                continue; // File is existing, so donot changed
                                // the status.
                            } else {
                                // A finished row with a missing file or another version gets a new
                                // row inserted; the old row is not removed here.
                                startNewDownload(startOnWifi, startInstall, app);
                                continue;
                            }
                        } else if (item.status == 602) {
                            startNewDownload(startOnWifi, startInstall, app);
                            continue;
                        }
                        // Paused, failed and Wi-Fi-waiting rows are restarted in place without
                        // querying their status again; other statuses, such as rows already
                        // running, are left alone.
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        switch (status) {
                            case 193:
                            case 194:
                            case 196:
                                restartTaskChecked(startOnWifi, startInstall, false, item.rowId);
                                break;
                        }
                    }
                } else {
                    // No row for this url yet, so a new one is inserted.
                    startNewDownload(startOnWifi, startInstall, app);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
    }

    private void startNewDownload(boolean startOnWifi, boolean startInstall, App app) {
        Log.i(TAG, "start new download");
        // The task's uri is parsed from app.url, which is already known not to be empty.
        DownloadTask task = new DownloadTask(app.url);
        task.title = app.title;
        // totalBytes is -1 when the size string is empty, targetSize is 0 when it has no MB, KB or
        // GB suffix; see the two parsers.
        task.totalBytes = parseSizeString(app.fileLength);
        task.packageName = app.packageName;
        task.versionName = app.version;
        task.softId = "" + app.softId;
        task.iconUrl = app.icon;
        task.downloadPosition = downloadPosition;
        task.upgradePosition = upgradePosition;
        task.versionCode = app.versionCode;
        task.sourceFrom = app.mSourceFrom;
        task.startInstall = startInstall;
        task.certMd5 = app.certMd5;
        task.targetSize = parseSizeToBytes(app.fileLength);
        task.minSdk = app.minSDK;
        // Waiting for Wi-Fi stores allowed network type 1, status 196 and the queued-for-Wi-Fi
        // text.
        if (startOnWifi) {
            task.allowedNetworkTypes = 1;
            task.initialStatus = 196;
            task.description = getString(R.string.item_queued_for_wifi);
        } else {
            NetworkInfo info = getActiveNetworkInfo();
            boolean isConnected = info != null && info.isConnected();
            // Connected on a non-Wi-Fi network stores 0; offline stores 1; connected on Wi-Fi
            // keeps the default of 1.
            if (isConnected) {
                boolean isMobile = ConnectivityManager.TYPE_WIFI != info.getType();
                if (isMobile) {
                    task.allowedNetworkTypes = 0;
                }
            } else {
                task.allowedNetworkTypes = 1;
            }

            task.description = getString(R.string.item_pending);
            // An immediate download starts at 190 with the pending text.
            task.initialStatus = 190;
        }
        // The new row is only inserted here; no bucket changes until a status update arrives
        // through updateTaskStatus.
        insertTask(task);
    }

    /**
     * Expects a number followed by a two-letter unit. Example: "12.5MB" splits into "12.5" and
     * "MB" and gives 12.5 * 1024 * 1024 = 13,107,200. An empty string or an unknown unit gives -1.
     */
    private long parseSizeString(String sizeStr) {
        if (!TextUtils.isEmpty(sizeStr)) {
            String type = sizeStr.substring(sizeStr.length() - 2, sizeStr.length());
            String num = sizeStr.substring(0, sizeStr.length() - 2);
            if ("MB".equalsIgnoreCase(type)) {
                // The float product is wrapped in BigDecimal, rounded to two places and then
                // truncated by longValue, so any fraction of a byte is dropped.
                return new BigDecimal(Float.parseFloat(num) * 1024 * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
            } else if ("KB".equalsIgnoreCase(type)) {
                return new BigDecimal(Float.parseFloat(num) * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
            } else if ("GB".equalsIgnoreCase(type)) {
                return new BigDecimal(Float.parseFloat(num) * 1024 * 1024 * 1024).setScale(2, BigDecimal.ROUND_HALF_DOWN).longValue();
            }
        }
        return -1;
    }

    /**
     * Tasks without a uri are skipped; otherwise their values become one inserted row.
     */
    private void insertTask(DownloadTask task) {
        if (task == null || task.uri == null)
            return;
        ContentValues values = task.toContentValues();
        contentResolver.insert(DownloadContract.Downloads.allDownloadsUri, values);
    }

    /**
     * Reads the row's current status first, so pausing only affects rows that are running or
     * waiting to run.
     */
    private void pauseDownload(long rowId) {
        Cursor cursor = null;
        final int col_status = 0;
        String[] columns = new String[1];
        columns[col_status] = "status";
        Uri uri = ContentUris.withAppendedId(downloadsUri, rowId);
        cursor = contentResolver.query(uri, columns, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(col_status);
                    // Only 190, 192 and 197 are moved to 193; repeating the pause on a row already
                    // paused writes nothing.
                    switch (status) {
                        case 190:
                        case 192:
                        case 197:
                            ContentValues values = new ContentValues();
                            values.put("status", 193);
                            // startInstall is set to 1 when pausing, so a resumed download goes on
                            // to install.
                            values.put("startInstall", 1);
                            values.put("speed", 0);
                            values.put("description", getString(R.string.item_paused));
                            contentResolver.update(ContentUris.withAppendedId(downloadsUri, rowId), values, null, null);
                            break;
                    }

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Marks rows with status 490 and the delete_file flag; restoreTask deletes such rows and their
     * files at the next start.
     */
    public void markForDeletion(boolean deleteFile, long... ids) {
        ContentValues values = new ContentValues();
        values.put("status", 490);
        values.put("delete_file", deleteFile ? 1 : 0);
        // One id uses the id uri; several use a single update with an OR selection; an empty array
        // updates nothing.
        if (ids.length == 1) {
            Uri uri = ContentUris.withAppendedId(downloadsIdUri, ids[0]);
            contentResolver.update(uri, values, null, null);
        } else if (ids.length > 1) {
            contentResolver.update(downloadsIdUri, values, buildIdSelection(ids), buildIdArgs(ids));
        }
    }

    /**
     * Marks every row of this package whose versionCode equals MarketApp.versionCode; rows of
     * other versions are left.
     */
    public void cancelByPackageName(boolean deleteFile, String packageName) {
        Cursor cursor = null;

        String[] columns = {
                "_id",
                "sourcefrom",
                "versionCode",
                "status"
        };
        String selection = "packageName = ? ";
        String[] selectionArgs = {
                packageName
        };
        ContentResolver contentResolver = AppPrefs.getAppContext().getContentResolver();
        // Queries through the app context's resolver and the uri from getDownloadsUri, the same
        // table as the class's own resolver.
        cursor = contentResolver.query(getDownloadsUri(), columns, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    int vercode = cursor.getInt(cursor.getColumnIndex("versionCode"));
                    if (vercode == MarketApp.versionCode) {
                        markForDeletion(deleteFile, id);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes each row, then removes the task from memory, which sends one notification update per
     * item.
     */
    public void deleteTasks(DownloadInfo... items) {
        for (DownloadInfo item : items) {
            contentResolver.delete(ContentUris.withAppendedId(downloadsIdUri, item.rowId), null, null);
            removeTask(item);
        }
        AppDataManager dataManager = AppDataManager.getInstance(this.context);
        // Message 15 is sent once after all items, even for an empty array.
        dataManager.getHandler().obtainMessage(15).sendToTarget();
    }

    /**
     * Retries with install after download, on the current network, and only if the row's status
     * allows it.
     */
    public void retryDownload(long rowId) {
        retryTask(true, rowId);
    }

    private void retryTask(boolean startInstall, long rowId) {
        restartTask(false, startInstall, rowId);
    }

    public void restartTask(boolean startOnWifi, boolean startInstall, long rowId) {
        restartTaskChecked(startOnWifi, startInstall, true, rowId);
    }

    /**
     * With checkStatus true the row is read first and only 193, 194 or 196 rows are changed;
     * callers that already know the status pass false to skip the query.
     */
    private void restartTaskChecked(boolean startOnWifi, boolean startInstall, boolean checkStatus, long rowId) {
        if (checkStatus) {
            final int col_status = 0;
            String[] columns = new String[1];
            columns[col_status] = "status";

            Uri uri = ContentUris.withAppendedId(downloadsUri, rowId);

            Cursor cursor = contentResolver.query(uri, columns, null, null, null);

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(col_status);
                        switch (status) {
                            case 193:
                            case 194:
                            case 196:
                                updateNetworkRequirements(startOnWifi, startInstall, rowId, getActiveNetworkInfo());
                                break;
                        }
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {
            // Unchecked path: the caller has already read the status, as enqueueAppsWithFlags
            // does.
            updateNetworkRequirements(startOnWifi, startInstall, rowId, getActiveNetworkInfo());
        }
    }

    /**
     * Writes the restart request into the row; the new status makes it wait for Wi-Fi (196) or
     * start now (190).
     */
    private void updateNetworkRequirements(boolean startOnWifi, boolean startInstall, long rowId, NetworkInfo info) {
        ContentValues values = new ContentValues();
        int allowedNetworkTypes;
        if (startOnWifi) {
            values.put("status", 196);
            values.put("description", getString(R.string.item_queued_for_wifi));
            // Wi-Fi waiting always allows type 1 only.
            allowedNetworkTypes = 1;
        } else {
            values.put("status", 190);
            allowedNetworkTypes = 1;
            boolean isConnected = info != null && info.isConnected();
            if (isConnected) {
                boolean isMobile = ConnectivityManager.TYPE_WIFI != info.getType();
                if (isMobile) {
                    // Starting now on a non-Wi-Fi connection allows type 0; on Wi-Fi or offline it
                    // stays 1.
                    allowedNetworkTypes = 0;
                }
            }
            values.put("description", getString(R.string.item_pending));
        }
        if (startInstall) {
            values.put("startInstall", 1);
        } else {
            values.put("startInstall", 0);
        }
        // The network type is written only while connected, so an offline retry keeps the row's
        // previous value.
        if (info != null && info.isConnected()) {
            values.put("allowed_network_types", allowedNetworkTypes);
        }
        // Speed is reset so the row does not show a stale rate until new progress arrives.
        values.put("speed", 0);
        contentResolver.update(ContentUris.withAppendedId(downloadsUri, rowId), values, null, null);
    }

    public void reloadDownloads() {
        reloadDownloadsWithRetry(0);
    }

    /**
     * Resumes failed rows with their own startInstall flag and then Wi-Fi-waiting rows; count
     * limits how many times the database is queried and repaired.
     */
    private void reloadDownloadsWithRetry(int count) {
        // With too little space nothing is resumed and a toast is shown.
        if (!hasEnoughSpace()) {
            notifyHandler(R.string.show_insufficient_space_error);
            return;
        }
        Cursor cursor = null;
        while (count < 3) { // 最多查询3次
            count++;
            try {
                final int col_id = 0;
                final int col_startInstall = 1;

                String[] columns = new String[2];
                columns[col_id] = "_id";
                columns[col_startInstall] = "startInstall";

                String selection = "status = ? ";
                String[] selectionArgs = {
                        "194"
                };

                // Reads 194 rows through the resume uri, taking only their id and startInstall
                // columns.
                cursor = contentResolver.query(DownloadContract.Downloads.resumeAllDownloadsUri, columns, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        boolean startInstall = cursor.getInt(col_startInstall) == 1;
                        // Each failed row keeps its own install choice; the status check in
                        // restartTaskChecked accepts 194.
                        retryTask(startInstall, cursor.getLong(col_id));
                    }
                }

            } catch (SQLiteException e) { // 因权限或文件问题,导致DB损坏,修复
                String msg = e.getMessage();
                if (!TextUtils.isEmpty(msg)) {
                    boolean chmod = false;
                    // A message with SQLite result code 1 (SQLITE_ERROR) that does not also
                    // mention code 14 is handled by opening downloads.db and running the helper's
                    // onCreate on it.
                    if (msg.contains("code 1") && !msg.contains("code 14")) {// SQLITE_ERROR
                        SQLiteDatabase database = null;
                        try {
                            int flag;
                            // Write-ahead logging is requested from Jelly Bean on; older releases
                            // open with MODE_WORLD_WRITEABLE.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                flag = Context.MODE_ENABLE_WRITE_AHEAD_LOGGING;
                            } else {
                                flag = Context.MODE_WORLD_WRITEABLE;
                            }
                            database = AppPrefs.getAppContext().openOrCreateDatabase("downloads.db", flag, null);
                            DownloadProvider.DownloadDbHelper dbHelper = new DownloadProvider.DownloadDbHelper(context);
                            dbHelper.onCreate(database);
                        } finally {
                            if (database != null) {
                                // The repair database is closed whatever onCreate does.
                                database.close();
                            }
                        }
                    } else if (msg.contains("code 14") || msg.contains("code 3850")) { // SQLITE_CANTOPEN
                        // SQLite code 14 (SQLITE_CANTOPEN) or code 3850 leads to resetting the
                        // file mode of downloads.db instead.
                        chmod = true;
                    }
                    if (chmod) {
                        Process p = null;
                        try {
                            // chmod 660 is run as a separate process on the database path, and the
                            // call waits for it to end; failures are only printed.
                            String[] exe = {"chmod", "660", AppPrefs.getAppContext().getDatabasePath("downloads.db").toString()};
                            p = Runtime.getRuntime().exec(exe);
                            p.waitFor();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            if (p != null) {
                                p.destroy();
                            }
                        }
                    }
                    // After a repair attempt the method calls itself with the same count, so the
                    // retry budget is shared with the loop.
                    reloadDownloadsWithRetry(count);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Wi-Fi-waiting rows are restarted on the current network after the failed ones;
        // retryDownload forces startInstall on and moves them to 190.
        String selection = "status = ? ";
        String[] selectionArgs = {
                "196"
        };

        String[] columns = new String[1];
        columns[0] = "_id";
        cursor = contentResolver.query(DownloadContract.Downloads.resumeAllDownloadsUri, columns, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    retryDownload(cursor.getLong(0));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Uri getUriForId(long id) {
        return ContentUris.withAppendedId(downloadsUri, id);
    }

    public Uri getDownloadsUri() {
        return downloadsUri;
    }

    /**
     * Builds one "_id = ?" term per id joined by OR. Example: ids {3, 7} give "(_id = ? OR _id = ?
     * )", to be paired with buildIdArgs.
     */
    private static String buildIdSelection(long[] ids) {
        StringBuilder selection = new StringBuilder();
        selection.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                selection.append("OR ");
            }
            selection.append("_id").append(" = ? ");
        }
        selection.append(")");
        return selection.toString();
    }

    /**
     * Placeholders must line up with the selection; ids {3, 7} give {"3", "7"}.
     */
    private static String[] buildIdArgs(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = Long.toString(ids[i]);
        }
        return args;
    }

    /**
     * Returns null when there is no active network or no connectivity service; every caller checks
     * isConnected after a null test.
     */
    public NetworkInfo getActiveNetworkInfo() {
        NetworkInfo info;
        ConnectivityManager connectivity = getConnectivityManager();
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            info = null;
        } else {
            info = connectivity.getActiveNetworkInfo();
        }
        return info;
    }

    private ConnectivityManager getConnectivityManager() {
        // The system service is looked up once and cached in the field.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    /**
     * Resumes failed and Wi-Fi-waiting downloads.
     */
    public void restartAll() {
        reloadDownloads();
        onDownloadsUpdated();
    }

    /**
     * Wakes threads waiting on tasks whose row is at 197; rows whose uri is not in the task map
     * are skipped.
     */
    public void notifyCompletedWaiters() {
        final int col_uri = 0;

        String[] columns = new String[1];
        columns[col_uri] = "uri";

        String selection = "status = ? ";
        String[] selectionArgs = {
                "197"
        };
        Cursor cursor = contentResolver.query(downloadsUri, columns, selection, selectionArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DownloadInfo downloadTask = getTask(cursor.getString(col_uri));
                    if (downloadTask != null) {
                        synchronized (downloadTask) {
                            // notifyAll must be called while holding the task's monitor, which is
                            // why it is synchronized on the task object.
                            downloadTask.notifyAll();
                        }
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void onDownloadsUpdated() {
    }

    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Like parseSizeString but with a plain cast and different fallbacks. Example: "512KB" gives
     * 512 * 1024 = 524,288. Strings shorter than three characters or with an unknown unit give 0
     * instead of -1.
     */
    private static long parseSizeToBytes(String sizeStr) {
        long sizeInBytes = 0;
        // The length check means there is always at least one character before the two-letter
        // unit.
        if (!TextUtils.isEmpty(sizeStr) && sizeStr.length() >= 3) {
            String type = sizeStr.substring(sizeStr.length() - 2, sizeStr.length());
            String num = sizeStr.substring(0, sizeStr.length() - 2);
            if ("MB".equalsIgnoreCase(type)) {
                sizeInBytes = (long) (Float.parseFloat(num) * 1024 * 1024);
            } else if ("KB".equalsIgnoreCase(type)) {
                sizeInBytes = (long) (Float.parseFloat(num) * 1024);
            } else if ("GB".equalsIgnoreCase(type)) {
                sizeInBytes = (long) (Float.parseFloat(num) * 1024 * 1024 * 1024);
            }
        }
        return sizeInBytes;
    }

    /**
     * With checkSign the signature check comes first and leads to the SDK check; without it the
     * SDK dialog is shown only when the app needs a newer release than the device runs.
     */
    public void startDownload(Activity activity, App app, final boolean checkSign) {
        if (checkSign) {
            checkSignatureAndDownload(activity, app);
        } else {
            // Example: minSDK 21 on a device at 19 shows the warning dialog; equal or lower values
            // download straight away.
            if (app.minSDK > Build.VERSION.SDK_INT) {
                checkSdkAndDownload(activity, app);
            } else {
                downloadSingle(activity, app);
            }
        }
    }

    private void downloadSingle(Activity activity, App app) {
        boolean isConnected;
        NetworkInfo activeInfo;
        activeInfo = getActiveNetworkInfo();
        isConnected = activeInfo != null && activeInfo.isConnected();
        // Offline shows the no-network toast; Wi-Fi downloads at once; other networks ask through
        // confirmMobileDownload.
        if (isConnected) {
            boolean isMobile = ConnectivityManager.TYPE_WIFI != activeInfo.getType();
            // A one-element array is built so the single app can use the same varargs paths as
            // batch downloads.
            App[] apps = new App[1];
            apps[0] = app;
            if (isMobile) {
                confirmMobileDownload(activity, apps);
            } else {
                download(apps);
            }
        } else {
            notifyHandler(R.string.no_network);
        }
    }

    private void checkSdkAndDownload(final Activity activity, final App app) {
        // Repeats the SDK test, so callers coming from the signature dialog are checked too.
        if (app.minSDK > Build.VERSION.SDK_INT) {
            // The format gets the app title, app.sysIng and the device's release string, in that
            // order.
            String msg = String.format(activity.getString(R.string.check_sdk_version), app.title, app.sysIng, Build.VERSION.RELEASE);
            // 应用要求 ,系统不支持,
            final CommonDialog dialog = DialogFactory.createDialog(activity, //
                    activity.getString(R.string.alert), //
                    Html.fromHtml(msg).toString(), // 要求的版本过高
                    activity.getString(R.string.cancle),//
                    activity.getString(R.string.still_download), null, null);
            View btnCancel = dialog.findViewById(R.id.btn0);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            View btnDownload = dialog.findViewById(R.id.btn1);
            btnDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    // Choosing to download anyway goes on to the network check, not straight to
                    // enqueueing.
                    downloadSingle(activity, app);
                }
            });
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            downloadSingle(activity, app);
        }
    }

    private void checkSignatureAndDownload(final Activity activity, final App app) {
        AppDataManager dataManager = AppDataManager.getInstance(activity);
        InstalledApp installedApp = dataManager.getInstalledApp(app.packageName);
        // Only an installed package is compared; an empty certMd5 or one found in the installed
        // signatures goes straight on to the SDK check.
        if (installedApp != null) {
            // 验证签名未通过，弹框提示用户是否下载
            if ((!TextUtils.isEmpty(app.certMd5)) && !installedApp.signatures.contains(app.certMd5)) {
                final Resources res = activity.getResources();
                final CommonDialog dialog = DialogFactory.createDialog(activity, //
                        res.getString(R.string.alert), //
                        Html.fromHtml(res.getString(R.string.check_app_signatures_update, app.title)).toString(),//
                        res.getString(R.string.cancle),//
                        res.getString(R.string.still_download), null, null);
                View btnCancel = dialog.findViewById(R.id.btn0);
                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                View btnDownload = dialog.findViewById(R.id.btn1);
                btnDownload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.cancel();

                        // After the user accepts the mismatch the SDK check still runs.
                        checkSdkAndDownload(activity, app);
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            } else {
                checkSdkAndDownload(activity, app);
            }
        }
    }

    /**
     * Callback read from the R.id.download_list tag and run by clickListener on 下载 taps.
     */
    public interface DownloadClickListener {
        void onDownloadClick(View clickView);
    }

    private static class ToastHandler extends Handler {
        public ToastHandler() {
            // Bound to the main looper, so toasts are shown on the UI thread whatever thread sent
            // the message.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is used as a string resource id for the toast text.
            Toast.makeText(MarketApp.getInstance(), msg.what, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Values for one new download row, filled in by startNewDownload and turned into ContentValues
     * by toContentValues.
     */
    public static class DownloadTask {

        public String softId;

        public String iconUrl;

        public String platform;

        public int sourceFrom;

        public String certMd5;

        public long targetSize;

        public int minSdk;

        /**
         * Both positions are copied from the manager's fields at insert time.
         */
        public int downloadPosition;

        public int upgradePosition;

        /** The human-readable title of this download */
        private CharSequence title;

        /** The human-readable description of this download */
        private CharSequence description;

        /** MIME type of the downloaded data */
        private String mimeType;

        /** Network types allowed by this request */
        private int allowedNetworkTypes = 1;

        /** Total size of the download in bytes */
        private long totalBytes = -1;

        private String packageName;

        private String versionName;

        private int versionCode;

        /** If the download should be install */
        public boolean startInstall = false;

        /** The uri of the download */
        private Uri uri;

        /** The initial download status of this item */
        private int initialStatus;

        /**
         * A null url leaves uri null, and insertTask then skips the task.
         */
        DownloadTask(String url) {
            if (url != null) {
                uri = Uri.parse(url);
            }
        }

        /**
         * Maps fields to column names; title, description and mimetype are left out when null, the
         * rest are always written.
         */
        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            if (uri != null) {
                values.put("uri", uri.toString());
            }

            putIfNotNull(values, "title", title);
            putIfNotNull(values, "description", description);
            putIfNotNull(values, "mimetype", mimeType);

            // -1 is stored when the size string could not be parsed.
            values.put("total_bytes", totalBytes);

            values.put("packageName", packageName);
            values.put("versionName", versionName);
            values.put("sid", softId);
            values.put("iconUrl", iconUrl);
            values.put("versionCode", versionCode);
            values.put("firstMD5", "");
            values.put("secondMD5", "");
            values.put("serverMD5", "");
            values.put("platform", platform);
            values.put("sourcefrom", sourceFrom);
            values.put("startInstall", startInstall ? 1 : 0);
            values.put("minSDK", minSdk);
            values.put("certMd5", certMd5);

            // initialStatus becomes the row's starting status, 190 or 196 as set by
            // startNewDownload.
            values.put("status", initialStatus);
            values.put("allowed_network_types", allowedNetworkTypes);
            values.put("targetSize", targetSize);
            return values;
        }

        /**
         * If <code>value</code> in not null, use its toString value to put it in <code>values</code> for the
         * <code>key</code>
         *
         * @param values the ContentValues to put into
         * @param key    the key to use
         * @param value  the value whose toString value will be put
         */
        private void putIfNotNull(ContentValues values, String key, Object value) {
            if (value != null) {
                values.put(key, value.toString());
            }
        }
    }
}
