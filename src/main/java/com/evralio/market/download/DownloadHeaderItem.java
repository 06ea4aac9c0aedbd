/*
 * Records download events in the download_report table and sends any unreported ones to the
 * server. notifyDownloadState reads the download's row and stores its fields, together with the
 * event type, the Android ID and the channel, as a new row with reported = 0. A successful insert
 * then triggers resetDownloadCount. That method walks every unreported row on a pooled thread and
 * calls report for each one. report calls downloadEvent synchronously and sets reported to 1 only
 * when the response counts as success, so a failed row is sent again on a later pass.
 */
package com.evralio.market.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Settings;

import com.evralio.framework.app.AppContext;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.threading.ThreadExecutors;
import com.evralio.market.util.LogUtil;

/**
 * 下载事件上报：开始下载（1）、下载完成（2）、安装完成（4）。每个下载的每种事件记一条到download_report，
 * 以downLog发给服务器，服务器接受后标为已上报
 */
public class DownloadHeaderItem {
    private static final String TAG = DownloadHeaderItem.class.getSimpleName();

    public static void notifyDownloadState(int type, long rowId) {
        ContentResolver resolver = AppPrefs.getAppContext().getContentResolver();
        // Columns are read below by position 0 to 5, so this order must match the getString and
        // getInt calls.
        Cursor cursor = resolver.query(ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowId),
                new String[]{"sid", "title", "versionName", "versionCode", "sourcefrom", "isUpdate"}, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            // An unknown row id records nothing.
            if (!cursor.moveToFirst()) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("download_id", String.valueOf(rowId));
            values.put("soft_id", cursor.getString(0));
            values.put("softName", cursor.getString(1));
            values.put("version", cursor.getString(2));
            values.put("vercode", cursor.getInt(3));
            values.put("sourceFrom", cursor.getInt(4));
            values.put("is_update", cursor.getInt(5));
            values.put("android_id", Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID));
            values.put("channel", AppContext.getChannel());
            values.put("type", type);
            values.put("reported", 0);
            // 同一下载的同类事件只记一次（download_id、type唯一）
            if (resolver.insert(DownloadReportProvider.CONTENT_URI, values) != null) {
                resetDownloadCount();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 在后台发送所有未上报的事件
     */
    public static void resetDownloadCount() {
        ThreadExecutors.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = AppPrefs.getAppContext().getContentResolver();
                // _id at index 0 is used to mark the row. Indexes 1 to 8 are passed to
                // downloadEvent in this order.
                Cursor cursor = resolver.query(DownloadReportProvider.CONTENT_URI,
                        new String[]{"_id", "type", "sourceFrom", "is_update", "soft_id", "mac", "imsi", "imei", "android_id"},
                        "reported = ?", new String[]{"0"}, null);
                if (cursor == null) {
                    return;
                }
                try {
                    // Rows are sent one after another on this thread. report catches its own
                    // errors, so one failure does not end the loop.
                    while (cursor.moveToNext()) {
                        report(resolver, cursor);
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    private static void report(ContentResolver resolver, Cursor cursor) {
        try {
            // Every column is passed as a string, including the integer ones such as type,
            // sourceFrom and is_update.
            Response response = HttpClient.get().downloadEvent(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8)).execute();
            if (ServiceProxy.isSuccess(response)) {
                ContentValues values = new ContentValues();
                values.put("reported", 1);
                // Only the row just sent is marked, matched by its _id.
                resolver.update(DownloadReportProvider.CONTENT_URI, values, "_id = ?", new String[]{cursor.getString(0)});
            }
        } catch (Exception e) {
            LogUtil.error(TAG, "downLog failed: " + e);
        }
    }
}
