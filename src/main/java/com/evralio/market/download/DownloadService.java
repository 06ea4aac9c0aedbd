/*
 * Runs downloads in a started, unbound service. Each start intent carries a download uri, which
 * scheduleUpdate posts to a background update thread. There, a cancel uri removes rows marked for
 * deletion and their files. Any other uri reloads matching rows into DownloadManager tasks and
 * starts them on a small executor. A second thread, whose handler is published through the static
 * getNotifyHandler, takes either a uri to schedule or a what-1 message without a uri that stops
 * the service once DownloadManager has no futures. Foreground state is set by publish and cleared
 * by hideNotification.
 */
package com.evralio.market.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.notification.NotificationData;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.util.LogUtil;
import com.evralio.market.util.PathResolver;
import com.yyp.market.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Service that runs the downloads.
 */
public class DownloadService extends Service implements NotificationListener {

	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Both executors come from createExecutor; updateExecutor is the one passed to
	 * DownloadInfo.start in processDownload.
	 */
	private final ExecutorService updateExecutor;
	private final ExecutorService taskExecutor;

	private ContentResolver contentResolver;
	private DownloadManager downloadManager;
	private HandlerThread updateThread;
	private Handler updateHandler;
	private HandlerThread notifyThread;
	/**
	 * Static so other components can post to the running service; set in onCreate and reset to
	 * null in onDestroy, so getNotifyHandler returns null when no instance is alive.
	 */
	private static Handler notifyHandler;
	/**
	 * Latest start id; volatile because the notify thread reads it for stopSelf and scheduleUpdate
	 * copies it into each message's arg1.
	 */
	private volatile int startId;
	private PathResolver pathResolver;

	private OngoingNotifier ongoingNotifier;

	@SuppressLint("NewApi")
    private static ExecutorService createExecutor() {
		// Two core and two maximum threads over an unbounded LinkedBlockingQueue: at most two
		// tasks run at once and the rest wait in the queue.
		final ThreadPoolExecutor executor = new ThreadPoolExecutor(
				2, 2, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// allowCoreThreadTimeOut exists from API 9; on older systems the two core threads stay
		// alive once started instead of ending after 10 idle seconds.
		if (Build.VERSION.SDK_INT > 8)
			executor.allowCoreThreadTimeOut(true);
		return executor;
	}
	
	public DownloadService() {
        updateExecutor = createExecutor();
        taskExecutor = createExecutor();
    }
	
	/**
     * Stops the service when a message without uri arrives and no download is running,
     * otherwise schedules an update for the given uri.
     */
    private final Callback notifyCallback = new Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
        	// A message with what 1 and no uri asks to stop. It is honoured only when
        	// DownloadManager holds no futures, and stopSelf(startId) still keeps the service if a
        	// newer start has arrived.
        	if ((msg.obj == null) && (msg.what == 1)) {
                if (downloadManager.getFutures().size() == 0) {
                    hideNotification();
                    DownloadService.super.stopSelf(startId);
                }
            } else {
                // Any other message is taken to carry a Uri and is rescheduled onto the update
                // thread.
                if ((updateHandler != null)) {
                    scheduleUpdate((Uri) msg.obj);
                }
            }
            return true;
        }
    };
	
	/**
     * Processes pending deletions or refreshes downloads on the update thread.
     */
    private final Callback updateCallback = new Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
        	
            // Lowers the update thread to background priority so provider queries and file
            // deletion yield to the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            int arg1 = msg.arg1;
            Uri uri = (Uri) msg.obj;
            
            // Locks on this Callback instance; the work below also locks on downloadManager.
            synchronized (this) {
                switch (DownloadProvider.URI_MATCHER.match(uri)) {
            		// Both cancel uri forms go to deletion; every other uri, matched or not, is
            		// treated as a download refresh.
            		case DownloadProvider.DOWNLOAD_CANCEL:
            		case DownloadProvider.DOWNLOAD_CANCEL_ID:
                        processPendingDeletions(uri);
            			break;
					default:
                        processDownload(uri);
                        final int downloadCount = downloadManager.getFutures().size();
                        if (downloadCount == 0) {
                            hideNotification();
                            // Uses the start id captured in arg1 at scheduling time, so a start
                            // request that arrived later keeps the service alive.
                            DownloadService.super.stopSelf(arg1);
                        }
                        break;
                }
                return true;
            }
        }
    };

	@Override
	public IBinder onBind(final Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		pathResolver = new PathResolver();
		
		updateThread = new HandlerThread(TAG + "-UpdateThread");
		updateThread.start();
		updateHandler = new Handler(updateThread.getLooper(), updateCallback);
		
		this.notifyThread = new HandlerThread(TAG+"-NotifyUriThread");
		this.notifyThread.start();
		DownloadService.notifyHandler = new Handler(this.notifyThread.getLooper(), notifyCallback);

		downloadManager = DownloadManager.getInstance(this);
		contentResolver = getContentResolver();

		ongoingNotifier = new OngoingNotifier(DownloadService.this);
	}

	public static Handler getNotifyHandler() {
		return notifyHandler;
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Recorded before any early return so the stop paths use the most recent id.
		this.startId = startId;
		// Nothing to schedule without an intent. Every path returns START_NOT_STICKY, so a killed
		// service is not recreated until a new start arrives.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		
		// Show and hide notification actions are handled without scheduling an update.
		if (handleNotificationAction(intent)) {
			return Service.START_NOT_STICKY;
		}

        intent.getStringExtra("file_url");
        intent.getStringExtra("file_path");
		Uri uri = intent.getParcelableExtra("download.uri.key");
		// Any other start must carry download.uri.key; without it onStartCommand throws instead of
		// returning.
		if (uri == null) {
			throw new RuntimeException("Can't start service without uri");
		}

		scheduleUpdate(uri);

		return Service.START_NOT_STICKY;
	}

    private boolean handleNotificationAction(Intent intent) {
		String action = intent.getAction();

		// Returns true only for the two recognised actions; a null action gives false.
		if ("action_show_notification".equals(action)) {
			ongoingNotifier.show();
			return true;
		} else if ("action_hide_notification".equals(action)) {
			hideNotification();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Quits both loopers, drops queued messages and clears the static handler so
		// getNotifyHandler returns null once the service is gone.
		this.notifyThread.quit();
        this.updateThread.quit();
        updateHandler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        DownloadService.notifyHandler = null;
		super.onDestroy();
	}

	/**
     * Posts the uri to the update thread, replacing a pending message for the same download.
     * @param uri
     */
	private void scheduleUpdate(Uri uri) {
		// Synchronised on the service because it runs both on the main thread, from
		// onStartCommand, and on the notify thread.
		synchronized (this) {
			int uriMatch = DownloadProvider.URI_MATCHER.match(uri);
			int what = -1;
			boolean needDelete = false;
			// The message what is the download id, so a newer message for the same download
			// replaces a pending one. Example: for a cancel uri with id 7, pending messages with
			// what 7 are removed, then the new message goes out with what -7. Uris matching
			// neither case use -1.
			switch (uriMatch) {
			case DownloadProvider.DOWNLOAD_ID:
				what = (int) ContentUris.parseId(uri);
				break;
			case DownloadProvider.DOWNLOAD_CANCEL_ID:
				what = (int) ContentUris.parseId(uri);
				needDelete = true;
				break;
			}

			// Removal uses the positive id, so a cancel drops a pending refresh for the same
			// download but not an earlier cancel, whose what is negative.
			updateHandler.removeMessages(what);
			what = needDelete ? -what : what;

			Message message = updateHandler.obtainMessage(what);
			message.arg1 = startId;
			message.obj = uri;
			message.sendToTarget();
		}
	}
	
    /**
     * Handles downloads marked for deletion (status 490).
     * Tasks whose status is not 602 are removed from the provider and the manager;
     * the file is deleted when no running task holds the download.
     * @param uri
     */
	private void processPendingDeletions(Uri uri) {

        // Holding downloadManager's lock keeps this pass from interleaving with processDownload
        // over the same tasks.
        synchronized (downloadManager) {

            // Only rows with status 490 are handled.
            final String where = "status = ? ";
            final String[] args = {
                    "490"
            };

            final Cursor cursor = contentResolver.query(uri, null, where, args, null);
            DownloadInfo.DownloadInfoCursorReader reader = new DownloadInfo.DownloadInfoCursorReader(contentResolver, cursor, downloadManager);

            try {

                // A null cursor or one without columns skips the whole pass, including message 15.
                if (cursor != null && cursor.getColumnCount() > 0) {
                    beforeUpdate();
                    while (cursor.moveToNext()) {
                        final String uriStr = cursor.getString(cursor.getColumnIndex("uri"));
                        // Rows with no task in DownloadManager are skipped, and their provider
                        // rows are left in place.
                        final DownloadInfo info = downloadManager.getTask(uriStr);
                        if (info != null) {
                            reader.populate(info, false);

                            // Status 602 keeps both the provider row and the task; any other
                            // status removes both.
                            if (info.status != 602) {
                                contentResolver.delete(info.getContentUri(), null, null);
                                downloadManager.removeTask(info);
                            }

                            // The file is removed only when no future is registered for the
                            // download's uri; deleteFile further requires the deleteFile flag and
                            // an existing file.
                            if ((info.uri != null) && (downloadManager.getFutures().get(info.uri) == null)) {
                                deleteFile(info);
                            }
                        }
                    }
                    
                    // Sent once per pass that reached the loop, even when no row matched.
                    AppDataManager.getInstance(DownloadService.this)
                    .getHandler().obtainMessage(15).sendToTarget();
                    
                    afterUpdate();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    private void afterUpdate() {
    }
    
    private void beforeUpdate() {
    }

    /**
     * Refresh the download list, status.
     * @param uri
     */
	private void processDownload(Uri uri) {
		// Same lock as processPendingDeletions, so refreshes and deletions never overlap.
		synchronized (downloadManager) {
			Cursor cursor = null;
			
			try {
				// No selection is given, so every row the provider returns for uri is processed.
				cursor = contentResolver.query(uri, null, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					DownloadInfo.DownloadInfoCursorReader reader = new DownloadInfo.DownloadInfoCursorReader(
							contentResolver, cursor, downloadManager);

					final int uriIndex = cursor
							.getColumnIndexOrThrow("uri");

					while (cursor.moveToNext()) {
						DownloadInfo info = null;
						String uriString = cursor.getString(uriIndex);
						// Tasks are looked up by the row's uri column. An unknown one is loaded,
						// registered with DownloadManager and followed by message 15; a known one
						// is refreshed in place.
						info = downloadManager.getTask(uriString);

						if (info == null) {
							info = loadDownloadInfo(reader);
							downloadManager.addTask(info);
							
							AppDataManager.getInstance(DownloadService.this)
				            .getHandler().obtainMessage(15).sendToTarget();

						} else {
							updateDownloadInfo(reader, info);
						}
						
						info.unregisterViews();

						// A download with status 602 and the deleteFile flag has its file removed
						// before start is called.
						if (info.status == 602 && info.deleteFile) {
							deleteFile(info);
						}

						// Every row's task, new or existing, is passed to start with
						// updateExecutor.
						info.start(updateExecutor);
					}
				}
			} catch (SQLiteFullException e) {
				// Only a full database is caught and logged; the finally block still closes the
				// cursor, and other exceptions reach the update thread.
				LogUtil.error(TAG, "SQLiteFullException:"+e.toString());
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	private void deleteFile(final DownloadInfo download) {
        // Nothing happens for a null or empty fileName, when the deleteFile flag is off, or when
        // the file does not exist.
        if (!TextUtils.isEmpty(download.fileName)) {
        	File file = new File(download.fileName);
            if (download.deleteFile && file.exists()) {
                // A failed delete is reported through DownloadManager with the file-error string
                // resource instead of being thrown.
                if (!file.delete()) {
                    downloadManager.notifyHandler(R.string.show_status_file_error);
                }
            }
        }
    }
	
	private DownloadInfo loadDownloadInfo(final DownloadInfo.DownloadInfoCursorReader reader) {
		// Builds a new DownloadInfo from the cursor's current row; only reached for rows with no
		// existing task.
		return reader.loadAndSync(this, pathResolver, true);
	}
	
	/**
	 * Updates a DownloadInfo with DownloadInfoCursorReader.
	 */
	private void updateDownloadInfo(DownloadInfo.DownloadInfoCursorReader reader,
			DownloadInfo download) {
		// Overwrites the task's fields from the cursor's current row, passing true where
		// processPendingDeletions passes false.
		reader.populate(download, true);
	}

	/**
     * Removes the service from the foreground and its notification from the status bar.
     */
	public void hideNotification() {
		// stopForeground(true) also removes the notification; the service keeps running until
		// stopSelf.
		super.stopForeground(true);
	}

	/**
     * Puts the service in the foreground with a notification built from the NotificationData.
     * @param notificationData
     */
	@Override
	public void publish(final NotificationData notificationData) {
		Notification notif = NotificationHelper.getInstance().buildNotification(notificationData);
		if (notificationData.getFlags() == 16) {
		}
		// The notification's flags value serves as the foreground notification id, so a repeated
		// value replaces the shown notification.
		super.startForeground(notificationData.getFlags(), notif);
	}
}
