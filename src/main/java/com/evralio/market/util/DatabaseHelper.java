/*
 * Abstract base that passes name, cursor factory and schema version straight to SQLiteOpenHelper;
 * subclasses still supply onCreate and onUpgrade.
 */
package com.evralio.market.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库的基类
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
