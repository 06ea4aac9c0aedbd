/*
 * Opens the database file for writing as soon as it is built and ensures the updateappslist table
 * exists, then runs plain insert, query and update calls on that one handle. Because onCreate and
 * onUpgrade do nothing, createTable is the only source of the schema.
 */
package com.evralio.market.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UpdateAppsDbHelper extends SQLiteOpenHelper {

	/**
	 * Stays null when opening fails; every helper method then returns false or null instead of
	 * touching the database.
	 */
	private SQLiteDatabase database;

	public UpdateAppsDbHelper(Context context) {
		super(context, "blackandwhite.db", null, 1);
		this.init();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public boolean insert(ContentValues _contentValues, String _tableName) {
		boolean _bool = false;
		if (this.database != null) {
			long _rowID = this.database.insert(_tableName, null, _contentValues);
			// SQLiteDatabase.insert reports a failed insert as -1.
			if (_rowID != -1)
				_bool = true;
		}
		return _bool;
	}

	public Cursor query(String _tableName, String[] _columns, String _selection,
			String[] _selectionArg, String _groupBy, String _having,
			String _orderBy) {
		Cursor _cursor = null;
		if (this.database != null) {
			_cursor = this.database.query(_tableName, _columns, _selection,
					_selectionArg, _groupBy, _having, _orderBy);
		}
		return _cursor;
	}

	/**
	 * 更新数据
	 */
	public boolean update(String _tableName, ContentValues _values,
						  String _where, String[] _whereArg) {
		boolean _bool = false;
		if (this.database != null) {
			int _nNumber = this.database
					.update(_tableName, _values, _where, _whereArg);
			// Zero rows changed also counts as failure, so a where clause matching nothing returns
			// false.
			if (_nNumber > 0)
				_bool = true;
		}
		return _bool;
	}

	private void init() {
		try {
			database = this.getWritableDatabase();
			this.createTable(this.database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTable(SQLiteDatabase db) {
		// The if-not-exists form makes the run on every construction a no-op once the table
		// exists; time defaults to local date and time.
		String _sql = "create table if not exists updateappslist("
				+ "rowid integer primary key autoincrement, "
				+ "packagename nvarchar(100), "
				+ "versioncode nvarchar(15), "
				+ "versionname nvarchar(100), " + "type int, "
				+ "time timestamp not null default (datetime('now','localtime')), "
				+ "deleted int, " + "data1 nvarchar(50), "
				+ "data2 nvarchar(50), " + "data3 nvarchar(50), "
				+ "data4 nvarchar(50), " + "data5 nvarchar(50)" + ");";
		db.execSQL(_sql);
	}

}
