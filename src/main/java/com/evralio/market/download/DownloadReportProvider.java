/*
 * Stores download report rows in one SQLite table and exposes them through a content provider
 * under the ym_download_report authority. Every operation takes the table name from the first path
 * segment of the uri. Through buildSelection, it ANDs the caller's selection with an _id condition
 * when the uri names a single row. Creation and every version change both go through createTables,
 * which drops and rebuilds the table, so existing rows do not survive an upgrade. Inserts, updates
 * and deletes that change at least one row notify observers of the request uri; queries only log
 * and read.
 */
package com.evralio.market.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.evralio.market.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider storing download reports.
 */
public class DownloadReportProvider extends ContentProvider {
	/** 
	 * Database filename
	 */
	private static final String DB_NAME = "download_report.db";
	/**
	 * Database version
	 */
	private static final int DB_VERSION = 6;

	/** The database that lies underneath this content provider */
	private SQLiteOpenHelper dbHelper = null;

	/** used for logging */
	public static String TAG = DownloadReportProvider.class.getSimpleName();

	/**
	 * Maps content uris to DOWNLOAD_REPORT_LIST or DOWNLOAD_REPORT_ITEM; filled once in the static
	 * block and shared by every instance and by the static helpers.
	 */
	private static final UriMatcher uriMatcher;

	/** Different base URIs that could be used to access an individual download */
	private static final int DOWNLOAD_REPORT_ITEM = 1;
	/**
	 * Zero is a valid match code, distinct from UriMatcher.NO_MATCH (-1), so the list uri passes
	 * the NO_MATCH checks in query and update.
	 */
	private static final int DOWNLOAD_REPORT_LIST = 0;

	/**
	 * The URI to access a list of download_report.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
            + "ym_download_report" + "/download_report");

	/**
	 * The database helper class to create the download_report database.
	 */
	private final class ReportDatabaseHelper extends
			com.evralio.market.util.DatabaseHelper {
		public ReportDatabaseHelper(final Context context) {
			// Passes a fixed file name and version, so raising DB_VERSION makes SQLiteOpenHelper
			// call onUpgrade the next time an existing database is opened.
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			LogUtil.debug(TAG, "create the new database...");

			// Calls onUpgrade with oldV 0, so a fresh install and an upgrade build the same schema
			// in createTables.
			onUpgrade(db, 0, DB_VERSION);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldV,
				final int newV) {
			LogUtil.debug(TAG, "update the database...");
			// oldV and newV are not consulted: an upgrade, for example from 5 to 6, drops
			// download_report and recreates it empty rather than migrating rows.
			createTables(db);
			return;
		}

		/**
		 * Drops and recreates the download_report table and its unique index.
		 */
		private void createTables(final SQLiteDatabase db) {
			try {
				final String createDownloadTbl = "CREATE TABLE "
						+ "download_report" + "("
						+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "download_id" + " TEXT, "
						+ "soft_id" + " TEXT, "
						+ "mac" + " TEXT, "
						+ "imei" + " TEXT, "
						+ "android_id" + " TEXT, "
						+ "imsi" + " TEXT, "
						+ "version" + " TEXT, "
						+ "vercode" + " INTEGER, "
						+ "channel" + " TEXT, "
						+ "softName" + " TEXT, "
						+ "sourceFrom" + " INTEGER, "
						+ "is_update" + " INTEGER, "
						+ "type" + " INTEGER, "
						+ "reported" + " INTEGER"
						+ "  );";
				// The drop runs first because CREATE TABLE has no IF NOT EXISTS and would fail on
				// a database that already holds the table; dropping the table also removes its old
				// index.
				db.execSQL("DROP TABLE IF EXISTS " + "download_report");
				db.execSQL(createDownloadTbl);

                // Unique over (download_id, type): a second insert with the same pair makes
                // db.insert return -1, which insert reports as a null uri.
                db.execSQL("CREATE UNIQUE INDEX " + "download_report" + "_unique"
                        + " ON " + "download_report" + "("
                        + "download_id" + ","
                        + "type" + ");");
			} catch (final SQLException ex) {
				LogUtil.debug(TAG,"couldn't create " + "download_report" + " table in market database");
				// Rethrowing makes the database open fail for the caller instead of continuing
				// without the table.
				throw ex;
			}
		}
	}

	/**
	 * Accumulates WHERE clauses and their bound arguments in matching order, so each ? placeholder
	 * lines up with the argument appended for it.
	 */
	private static class SelectionBuilder {
        private StringBuilder selection = new StringBuilder();
        private List<String> selectionArgs = new ArrayList<String>();

        /**
         * An empty or null key adds nothing, and its values are dropped with it. A null element
         * among values throws NullPointerException at toString. Example: appendCondition("type =
         * ?", 1) then appendCondition("_id = ?", "5") gives "(type = ?) AND (_id = ?)" with args
         * ["1", "5"].
         */
        public <T> void appendCondition(String key, T... values) {
            if (!TextUtils.isEmpty(key)) {
            	if (selection.length() != 0) {
            		selection.append(" AND ");
            	}
                // Parentheses keep an OR inside one clause from binding across the AND with the
                // next clause.
                selection.append("(");
                selection.append(key);
                selection.append(")");
                
                // A null varargs array, such as a null selectionArgs from a caller, adds no
                // arguments.
                if(values != null) {
                	for(T e : values) {
                		selectionArgs.add(e.toString());
                	}
                }
            }
        }

        public String getSelection() {
            return selection.toString();
        }

        public String[] getSelectionArgs() {
            // With no conditions the result is an empty array, not null.
            String[] ss = new String[selectionArgs.size()];
            return selectionArgs.toArray(ss);
        }
    }
	
	static {
		// Any uri not added below matches NO_MATCH.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// URIs for download_report IDs and all download_report
		uriMatcher.addURI("ym_download_report", "download_report/#", DOWNLOAD_REPORT_ITEM);
		// The list uri is the bare path. A numeric segment after it selects the item code instead,
		// and a non-numeric one such as download_report/abc matches neither entry.
		uriMatcher.addURI("ym_download_report", "download_report", DOWNLOAD_REPORT_LIST);
	}

	/**
	 * Initializes at first call
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens the file lazily on the first
		// getReadableDatabase or getWritableDatabase call.
		dbHelper = new ReportDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(final Uri uri) {

        String type = null;
        // Unknown uris fall through to the default branch and get a null MIME type.
        switch (uriMatcher.match(uri)) {
            case DOWNLOAD_REPORT_LIST:
                type = "vnd.android.cursor.dir/download_report";
                break;
            case DOWNLOAD_REPORT_ITEM:
                type = "vnd.android.cursor.item/download_report";
                break;
            default:
                break;
        }
        return type;

	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {

        Uri ret = null;
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The table comes from the path, not the match code, so an item uri such as
		// download_report/3 still inserts into download_report.
		final String tableName = getTableName(uri);
			final long rowID = db.insert(tableName, null, values);
			// db.insert reports failure, including a unique-index conflict on (download_id, type),
			// as -1 rather than throwing; the method then returns null and sends no notification.
			if (rowID == -1) {
				LogUtil.debug(TAG,"couldn't insert into " + tableName + " database");
			} else {
				ret = ContentUris.withAppendedId(uri, rowID);
				notifyUriChanged(uri, match);
			}

			return ret;

	}

	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		int count;
		final int match = uriMatcher.match(uri);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();

		final String tableName = getTableName(uri);

		{
			// For an item uri the row id is ANDed with the caller's selection, so
			// download_report/4 with a null selection deletes only row 4. On the list uri a null
			// selection yields an empty clause, which deletes every row.
			final SelectionBuilder where = buildSelection(uri, selection, selectionArgs);

			count = db.delete(tableName, where.getSelection(),
					where.getSelectionArgs());
			// Zero rows is logged but is not an error; the caller gets 0 and no notification goes
			// out.
			if (count == 0) {
				LogUtil.debug(TAG,"couldn't delete URI " + uri);
			} else {
				notifyUriChanged(uri, match);
			}
		}

		return count;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		int count = -1;

		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Unknown uris are rejected with IllegalArgumentException before the update runs.
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			LogUtil.debug(TAG,"updating unknown URI: " + uri);

			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		final String tableName = getTableName(uri);
		final SelectionBuilder where = buildSelection(uri, selection, selectionArgs);
		count = db.update(tableName, values, where.getSelection(), where.getSelectionArgs());
		if (count > 0) {
			notifyUriChanged(uri, uriMatcher.match(uri));
		}

		return count;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projectionIn, final String selection,
			final String[] selectionArgs, final String sort) {
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (uriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			LogUtil.debug(TAG,"querying unknown URI: " + uri);

			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

        final SelectionBuilder where = buildSelection(uri, selection, selectionArgs);
		// Logs the caller's own selection and arguments, not the combined clause that adds the _id
		// condition for item uris.
		DownloadReportProvider.logQuery(projectionIn, selection, selectionArgs, sort, db);
		// Null groupBy and having return rows ungrouped, ordered by sort when it is non-null.
		final Cursor ret = db.query(getTableName(uri), projectionIn, where.getSelection(),
				where.getSelectionArgs(), null, null, sort);

		if (ret == null) {
			LogUtil.debug(TAG,"query failed in market database");
		}
		return ret;
	}

	/**
	 * Notify all listeners that {@link Uri} has changed.
	 * 
	 * @param uri The {@link Uri} that has changed.
	 */
	private void notifyUriChanged(final Uri uri, final int match) {

		// A null observer means every observer registered for uri is notified.
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * Gets the table name for a download_report request Uri.
	 * 
	 * @param uri from a download_report request
	 * @return table name matching the Uri
	 */
	private static String getTableName(final Uri uri) {
		// Both matched uri forms give download_report here; a uri with no path segments throws
		// IndexOutOfBoundsException.
		return uri.getPathSegments().get(0);
	}

    /**
     * @return a SelectionBuilder holding the given selection and its arguments, and the row id of
     * a download_report/# uri.
     */
    private static SelectionBuilder buildSelection(Uri uri, String selection, String[] selectionArgs) {
        // The caller's selection goes first and the _id condition last, so the id follows the
        // caller's arguments in placeholder order. Example: selection "type = ?", args ["2"], uri
        // download_report/9 give "(type = ?) AND (_id = ?)" with ["2", "9"].
        final SelectionBuilder where = new SelectionBuilder();
        where.appendCondition(selection, selectionArgs);
        if (uriMatcher.match(uri) == DOWNLOAD_REPORT_ITEM) {
            where.appendCondition("_id = ?", uri.getLastPathSegment());
        }
        return where;
    }
	
	/**
	 * Logs a description of a query request.
	 * 
	 * @param projection argument passed to the query method
	 * @param selection argument passed to the query method
	 * @param selectionArgs argument passed to the query method
	 * @param sort argument passed to the query method
	 * @param db the database against which the query ran
	 */
	private static void logQuery(final String[] projection, final String selection,
			final String[] selectionArgs, final String sort, final SQLiteDatabase db) {
		// Null and empty arrays are reported differently, and each element is listed with its
		// index, as in "projection[0] is _id; ".
		final StringBuilder buffer = new StringBuilder();
		buffer.append("starting query, database is ");
		// Inserting "not " only for a non-null db yields either "database is not null; " or
		// "database is null; ".
		if (db != null) {
			buffer.append("not ");
		}
		buffer.append("null; ");
		if (projection == null) {
			buffer.append("projection is null; ");
		} else {
			if (projection.length == 0) {
				buffer.append("projection is empty; ");
			} else {
				for (int i = 0; i < projection.length; ++i) {
					buffer.append("projection[");
					buffer.append(i);
					buffer.append("] is ");
					buffer.append(projection[i]);
					buffer.append("; ");
				}
			}
		}
		buffer.append("selection is ");
		buffer.append(selection);
		buffer.append("; ");
		if (selectionArgs == null) {
			buffer.append("selectionArgs is null; ");
		} else {
			if (selectionArgs.length == 0) {
				buffer.append("selectionArgs is empty; ");
			} else {
				for (int i = 0; i < selectionArgs.length; ++i) {
					buffer.append("selectionArgs[");
					buffer.append(i);
					buffer.append("] is ");
					buffer.append(selectionArgs[i]);
					buffer.append("; ");
				}
			}
		}
		buffer.append("sort is " + sort + ".");
		LogUtil.debug(TAG, buffer.toString());
	}
}
