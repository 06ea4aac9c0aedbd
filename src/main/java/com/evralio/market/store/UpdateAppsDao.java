/*
 * Binds all reads and writes to the updateappslist table and hands them to UpdateAppsDbHelper,
 * which owns the open database.
 */
package com.evralio.market.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class UpdateAppsDao {
	
	private static String tableName = "updateappslist";
	private UpdateAppsDbHelper helper = null;
	private Context context = null;
	
	public UpdateAppsDao( Context _context ) {
		this.init( _context );
	}

	/**
	 * 标记删除
	 */
	public boolean markDeleted(String _where, String[] _whereArg) {
		boolean _bool = false;
		ContentValues _contentValues = new ContentValues();
		_contentValues.put( "deleted", 1 );
		_bool = this.update( _contentValues, _where, _whereArg );
		return _bool;
	}
	
	public boolean insert( ContentValues _contentValues ) {
		boolean _bool = false;
		// False when the database is missing or the insert fails.
		_bool = this.helper.insert( _contentValues, UpdateAppsDao.tableName );
		return _bool;
	}
	
	/**
	 * Returns null when the helper failed to open its database; callers must close a non-null
	 * cursor.
	 */
	public Cursor query( String[] _columns, String _selection, String[] _selectionArg, String _groupBy, String _having, String _orderBy ){
		Cursor _cursor = null;
		_cursor = this.helper.query( UpdateAppsDao.tableName, _columns, _selection, _selectionArg, _groupBy, _having, _orderBy );
		return _cursor;
	}
	
	/**
	 * 更新数据
	 */
	public boolean update( ContentValues _values, String _where, String[] _whereArg ) {
		boolean _bool = false;
		_bool = this.helper.update( UpdateAppsDao.tableName, _values, _where, _whereArg );
		return _bool;
	}
	
	private void init( Context _context ) {
		this.context = _context;
		this.helper = new UpdateAppsDbHelper( this.context );
	}
}
