/*
 * Stores download tasks in the SQLite table "downloads" and starts DownloadService when tasks are
 * added or changed. Incoming URIs map to six match codes. query, update and delete combine the
 * caller's where clause with an id clause from the URI through SelectionBuilder. insert first
 * marks older rows with the same download uri for deletion, then copies only known columns, fills
 * defaults and starts the service with the new row's URI. update stamps a time for some status
 * values, hands the change to the service or its notify handler, and then tells
 * DownloadHeaderItem.
 */
package com.evralio.market.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evralio.market.data.AppDataManager;
import com.evralio.market.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * dbHelper is created in onCreate and used by every operation; the helper rebuilds the table on
 * any version change.
 */
public final class DownloadProvider extends ContentProvider {
    
    /** The database that lies underneath this content provider */
    private SQLiteOpenHelper dbHelper = null;

    /** URI matcher used to recognize URIs sent by applications */
    public static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /** The MIME type of a directory of downloads. */
    private static final String DOWNLOAD_TYPE = "vnd.android.cursor.dir/download";

    /**
     * Match codes returned by URI_MATCHER. Codes 2 and 5 are the "#" paths, which carry a numeric
     * row id as their second path segment.
     */
    private static final int DOWNLOADS = 1;
    static final int DOWNLOAD_ID = 2;
    private static final int DOWNLOADS_INIT = 3;
    static final int DOWNLOAD_CANCEL = 4;
    static final int DOWNLOAD_CANCEL_ID = 5;
    private static final int RESUME_ALL_DOWNLOADS = 6;
    private static final String TAG = DownloadProvider.class.getSimpleName();

    static {
        URI_MATCHER.addURI("market_ym_downloads",
                "all_downloads", DOWNLOADS);
        URI_MATCHER.addURI("market_ym_downloads",
                "all_downloads/#", DOWNLOAD_ID);
        URI_MATCHER.addURI("market_ym_downloads",
                "init_all_downloads", DOWNLOADS_INIT);
        URI_MATCHER.addURI("market_ym_downloads",
                "cancel_all_downloads", DOWNLOAD_CANCEL);
        URI_MATCHER.addURI("market_ym_downloads",
                "cancel_all_downloads/#", DOWNLOAD_CANCEL_ID);
        URI_MATCHER.addURI("market_ym_downloads",
                "resume_all_downloads", RESUME_ALL_DOWNLOADS);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DownloadDbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only the four collection URIs have a type; the id URIs and unmatched URIs fall to the
        // default and throw.
        switch (URI_MATCHER.match(uri)) {
        case DOWNLOADS:
        case DOWNLOADS_INIT:
        case DOWNLOAD_CANCEL:
        case RESUME_ALL_DOWNLOADS:
            return DOWNLOAD_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(uri);
        // Only the all_downloads URI accepts inserts; any other URI is logged and rejected before
        // the database is touched.
        if (match != DOWNLOADS) {
            Log.d("DownloadManager",
                    "calling insert on an unknown/invalid URI: "
                            + uri);
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        String dUri = values.getAsString("uri");
        // mark existing tasks with the same uri for deletion
        if (!TextUtils.isEmpty(dUri)) {
            Cursor gotCursor = null;
            try {
                // The projection holds only _id, so column 0 read below is the row id.
                gotCursor = query(DownloadContract.Downloads.allDownloadsUri, new String[]{"_id"}, "uri = ?", new String[]{dUri}, null);
                if (gotCursor != null) {
                    while (gotCursor.moveToNext()) {
                        int id = gotCursor.getInt(0);
                        DownloadManager.getInstance(getContext()).markForDeletion(true, new long[]{id});
                    }
                }
            } finally {
                // The cursor is closed in finally even if markForDeletion throws.
                if (gotCursor != null)
                    gotCursor.close();
            }
        }

        // Only the named keys are copied, so a caller cannot set columns such as _id or fileName.
        // A key missing from values is left out, and that column stays NULL unless a default is
        // put below.
        ContentValues filteredValues = new ContentValues();

        // 客户端传入字段
        copyString("uri", values, filteredValues); // app的下载地址
        copyString("entity", values, filteredValues);
        copyString("mimetype", values, filteredValues);
        copyString("useragent", values, filteredValues);
        copyString("referer", values, filteredValues);
        copyString("packageName", values, filteredValues);
        copyString("versionName", values, filteredValues);
        copyString("sid", values, filteredValues);
        copyString("iconUrl", values, filteredValues);
        copyString("description", values, filteredValues);

        // 设置是否是更新（已安装）
        {
            // isUpdate is 1 when AppDataManager reports the package as installed, and 0 otherwise.
            String packageName = values.getAsString("packageName");
            AppDataManager dataManager = AppDataManager.getInstance(getContext());
            boolean installed = dataManager.isInstalled(packageName);
            filteredValues.put("isUpdate", installed ? 1 : 0);
        }

        copyInteger("versionCode", values, filteredValues); // versionCode
        // Progress counters start at zero for every new row, whatever the caller passed.
        filteredValues.put("current_bytes", 0); // 当前下载大小，默认值0
        copyLong("targetSize", values, filteredValues); // 目标大小
        copyLong("total_bytes", values, filteredValues); // filesize
        copyString("firstMD5", values, filteredValues);
        filteredValues.put("firstMD5_length", 0);
        filteredValues.put("mNumFailed", 0);
        filteredValues.put("signatureError", 0);
        // Insert time stamps lastModified; update stamps it again for two status values.
        filteredValues.put("lastModified", System.currentTimeMillis());
        copyString("certMd5", values, filteredValues);
        copyString("secondMD5", values, filteredValues);
        copyString("serverMD5", values, filteredValues);
        copyString("platform", values,filteredValues);
        copyString("patchUrl", values, filteredValues);
        copyString("patchSize", values, filteredValues);
        copyString("lowMD5", values, filteredValues);
        copyInteger("sourcefrom", values, filteredValues);
        // 安装
        copyInteger("startInstall", values, filteredValues);
        // 最小支持的SDK版本
        copyInteger("minSDK", values, filteredValues);
        // Name
        copyStringOrDefault("title", values,
                filteredValues, "");

        copyInteger("allowed_network_types", values,
                filteredValues);

        copyInteger("status", values,
                filteredValues);

        copyInteger("downPartial", values,
                filteredValues);

        // SQLiteDatabase.insert returns -1 on failure. In that case no service is started and null
        // is returned.
        long rowID = db.insert("downloads", null, filteredValues);
        if (rowID == -1) {
            Log.d("DownloadManager",
                    "couldn't insert into downloads database");
        } else {
            // Start the service to handle this download
            final Context context = getContext();
            if (context != null) {
                // The service gets the incoming URI with the row id appended, e.g. row 7 gives
                // ".../all_downloads/7".
                Intent intent = new Intent(context, DownloadService.class);
                intent.putExtra("download.uri.key",
                        ContentUris.withAppendedId(uri, rowID));
                context.startService(intent);
            }
            // The returned URI is built on DownloadContract's allDownloadsUri, which is not
            // necessarily the URI passed in.
            ret = ContentUris.withAppendedId(DownloadContract.Downloads.allDownloadsUri, rowID);
        }

        return ret;

    }

    /**
     * Returns the second path segment, e.g. "7" for all_downloads/7. Only called for the two id
     * match codes, whose paths always have that segment.
     */
    private String getDownloadId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        int match = URI_MATCHER.match(uri);
        // Any matched URI, including the init, cancel and resume paths, reads from the same table
        // with the caller's filter.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SelectionBuilder selBuilder = buildSelection(uri, selection, selectionArgs, match);
        if (db != null) {
            cursor = db.query("downloads", projection,
                    selBuilder.getSelection(), selBuilder.getSelectionArgs(), null, null,
                    sortOrder);
        }

        if (cursor != null && getContext() != null) {
            // Registers the cursor for content-change notifications on the queried URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        // handled is true for any non-null status, not only the two values given a notify type
        // below.
        Integer status = values.getAsInteger("status");
        int notifyType = -1;
        boolean handled = false;
        if (status != null) {
            handled = true;
            switch(status) {
                // For example, status 200 sets notifyType 2 and status 602 sets notifyType 4. Both
                // refresh lastModified before the row is written.
                case 200:
                    notifyType = 2;
                    values.put("lastModified", System.currentTimeMillis());
                    break;
                case 602:
                    notifyType = 4;
                    values.put("lastModified", System.currentTimeMillis());
                    break;
            }
        }

        int match = URI_MATCHER.match(uri);
        switch (match) {
        // Only id or cancel URIs can be updated; all_downloads and the other URIs throw.
        case DOWNLOAD_ID:
        case DOWNLOAD_CANCEL:
        case DOWNLOAD_CANCEL_ID:
            SelectionBuilder selBuilder = buildSelection(uri, where, whereArgs, match);
            // The row is written before the service or handler is told, so they read the new
            // values.
            count = db.update("downloads", values, selBuilder.getSelection(), selBuilder.getSelectionArgs());
            // Updates without a status go to the service's notify handler with the row id (0 for
            // the URI without one) as the message code; updates with a status, or when there is
            // no handler, restart the service for this URI.
            if(!handled && DownloadService.getNotifyHandler() != null) {
                Message message = DownloadService.getNotifyHandler().obtainMessage(match == DOWNLOAD_CANCEL ? 0 : (int) ContentUris.parseId(uri));
                message.obj = uri;
                message.sendToTarget();
            } else {
                final Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, DownloadService.class);
                    intent.putExtra("download.uri.key", uri);
                    context.startService(intent);
                }
            }
            break;
        default:
            Log.d("DownloadManager",
                    "updating unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }

        // Header notification is sent after the row has been written, for a URI that names it.
        if (notifyType > 0 && match != DOWNLOAD_CANCEL) {
            DownloadHeaderItem.notifyDownloadState(notifyType, ContentUris.parseId(uri));
        }

        return count;

    }

    /**
     * The caller's clause comes first and the id clause is ANDed after it. For example, "status =
     * ?" with ["200"] on all_downloads/7 gives "(status = ?) AND (_id = ?)" with args ["200",
     * "7"].
     */
    private SelectionBuilder buildSelection(Uri uri,
            String userWhere, String[] userWhereArgs, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        builder.append(userWhere, userWhereArgs);
        if (match == DOWNLOAD_ID || match == DOWNLOAD_CANCEL_ID) {
            builder.append("_id = ?", getDownloadId(uri));
        }
        return builder;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        int match = URI_MATCHER.match(uri);
        // With no where clause on all_downloads or cancel_all_downloads the selection is empty, so
        // every row is deleted.
        switch (match) {
        case DOWNLOADS:
        case DOWNLOAD_ID:
        case DOWNLOAD_CANCEL:
        case DOWNLOAD_CANCEL_ID:
            SelectionBuilder builder = buildSelection(uri, where, whereArgs, match);
            count = db.delete("downloads", builder.getSelection(), builder.getSelectionArgs());
            break;

        default:
            Log.d("DownloadManager",
                    "deleting unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return count;
    }

    /**
     * The copy helpers leave a key out when it is absent or its value can't be converted to the
     * type. The destination then holds no entry for that column, instead of a null entry.
     */
    private static void copyLong(String key, ContentValues from, ContentValues to) {
        Long value = from.getAsLong(key);
        if (value != null) {
            to.put(key, value);
        }
    }

    private static void copyInteger(String key, ContentValues from, ContentValues to) {
        Integer i = from.getAsInteger(key);
        if (i != null) {
            to.put(key, i);
        }
    }

    private static void copyString(String key, ContentValues from, ContentValues to) {
        String s = from.getAsString(key);
        if (s != null) {
            to.put(key, s);
        }
    }

    /**
     * The default is used only when copyString added nothing, which covers both a missing key and
     * a null value.
     */
    private static void copyStringOrDefault(String key, ContentValues from, ContentValues to, String defaultValue) {
        copyString(key, from, to);
        if (!to.containsKey(key)) {
            to.put(key, defaultValue);
        }
    }

    /**
     * This class encapsulates a SQL where clause and its parameters. It makes it possible for
     * {@link DownloadProvider#buildSelection} to combine the caller's where clause with an id clause.
     */
    private static class SelectionBuilder {
        public final StringBuilder selection;
        public final List<String> selectionArgs;

        public SelectionBuilder() {
            this.selection = new StringBuilder();
            this.selectionArgs = new ArrayList<>();
        }

        /**
         * A null or empty clause is skipped together with its args, so args given with no clause
         * are dropped. Each added clause is wrapped in parentheses and joined with AND, and args
         * are turned into strings with String.valueOf.
         */
        public <T> void append(String newSelection, T... selectionArgs) {
            if (newSelection == null || TextUtils.isEmpty(newSelection))
                return;
            if (this.selection.length() != 0) {
                this.selection.append(" AND ");
            }
            this.selection.append("(");
            this.selection.append(newSelection);
            this.selection.append(")");
            if (selectionArgs != null && selectionArgs.length != 0) {
                for (T arg : selectionArgs) {
                    this.selectionArgs.add(String.valueOf(arg));
                }
            }
        }

        public String getSelection() {
            return this.selection.toString();
        }

        /**
         * Returns an empty array, not null, when no args were added.
         */
        public String[] getSelectionArgs() {
            String[] array = new String[this.selectionArgs.size()];
            return this.selectionArgs.toArray(array);
        }
    }

    public static final class DownloadDbHelper extends DatabaseHelper {
        public DownloadDbHelper(Context context) {
            // The database is "downloads.db" at schema version 120.
            super(context, "downloads.db", null, 120);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creation goes through onUpgrade so both paths build the same table.
            onUpgrade(db, 0, 120);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // Every version change drops and recreates the table, so all existing download rows
            // are discarded.
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS downloads");

                db.execSQL("CREATE TABLE downloads("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "uri TEXT, "
                        + "entity TEXT, "
                        + "delete_file INTEGER, "
                        + "downPartial INTEGER, "
                        + "targetSize INTEGER, "
                        + "fileName TEXT, "
                        + "mimetype TEXT, "
                        + "mNumFailed INTEGER, "
                        + "signatureError INTEGER, "
                        + "isUpdate INTEGER, "
                        + "status INTEGER, "
                        + "allowed_network_types INTEGER, "
                        + "certMd5 TEXT, "
                        + "lastModified INTEGER, "
                        + "useragent TEXT, "
                        + "referer TEXT, "
                        + "total_bytes INTEGER, "
                        + "current_bytes INTEGER, "
                        + "etag TEXT, "
                        + "title TEXT, "
                        + "description TEXT, "
                        + "packageName TEXT, "
                        + "versionName TEXT, "
                        + "sid TEXT, "
                        + "iconUrl TEXT, "
                        + "speed INTEGER, "
                        + "patchUrl TEXT, "
                        + "patchSize INTEGER, "
                        + "lowMD5 TEXT, "
                        + "versionCode INTEGER, "
                        + "firstMD5 TEXT, "
                        + "firstMD5_length INTEGER, "
                        + "secondMD5 TEXT, "
                        + "serverMD5 TEXT, "
                        + "platform TEXT, "
                        + "sourcefrom INTEGER, "
                        + "minSDK INTEGER, "
                        + "startInstall INTEGER);");
            } catch (SQLException ex) {
                Log.e("DownloadManager", "couldn't create table in downloads database");
                // The error is logged and then rethrown, so opening the database fails instead of
                // going on without a table.
                throw ex;
            }
        }
    }
}
