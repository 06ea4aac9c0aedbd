/*
 * Keeps two in-memory lists of app records mirrored from the updateappslist table through
 * UpdateAppsDao. Construction opens the DAO and calls load, which rebuilds both lists from
 * non-deleted rows and soft-deletes recent entries 20 or more days old. add, remove and contains
 * work only on the recent list (type 2). add and remove write to the table first and change the
 * list only when the write succeeds, so list and table stay in step. All public methods are
 * synchronized on the instance.
 */
package com.evralio.market.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evralio.market.mode.AppBAWLocal;
import com.evralio.market.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UpdateAppRepository implements Repository<AppBAWLocal> {

    private Context context;
    /**
     * Rows of type 1, filled only by load.
     */
    private ArrayList<AppBAWLocal> upgradeApps;
    private ArrayList<AppBAWLocal> recentApps;
    private UpdateAppsDao dao;

    public UpdateAppRepository(Context context) {
        this.upgradeApps = new ArrayList<>();
        this.recentApps = new ArrayList<>();
        this.init(context);
    }

    /**
     * Skips duplicates by the list's contains, so the outcome rests on AppBAWLocal's equals; the
     * time column is left to its table default.
     */
    public synchronized boolean add(AppBAWLocal entity) {
        boolean _bool = false;
        if (!this.recentApps.contains(entity)) {
            ContentValues _contentValues = new ContentValues();
            _contentValues.put("packagename", entity.packageName);
            // Stored as text because the column is nvarchar; readApp parses it back with
            // Integer.parseInt.
            _contentValues.put("versioncode", "" + entity.versionCode);
            _contentValues.put("versionname", entity.version);
            _contentValues.put("type", 2);
            _contentValues.put("deleted", 0);
            if (this.dao.insert(_contentValues)) {
                this.recentApps.add(entity);
                _bool = true;
            }
        }
        return _bool;
    }

    public synchronized boolean remove(AppBAWLocal entity) {
        boolean _bool = false;
        // Soft delete: sets deleted to 1 on every type 2 row with this package name rather than
        // removing rows, and returns false if none matched.
        if (this.recentApps.contains(entity)) {
            String[] _arr = {entity.packageName, "2"};
            _bool = this.dao.markDeleted("packagename= ? and type=? ", _arr);
            if (_bool) {
                this.recentApps.remove(entity);
            }
        }
        return _bool;
    }

    public synchronized boolean contains(AppBAWLocal entity) {
        return this.recentApps.contains(entity);
    }

    /**
     * 加载数据
     */
    public synchronized void load() {
        // Both lists are cleared first so a repeated load does not duplicate entries.
        this.upgradeApps.clear();
        this.recentApps.clear();
        String[] _columns = {"packagename", "versioncode", "versionname", "type", "deleted",
                "time"};
        Cursor _cursor = this.dao.query(_columns, null, null, null, null, null);
        try {
            if (_cursor != null) {
                while (_cursor.moveToNext()) {
                    this.readRow(_cursor);
                }
            }
        } finally {
            if (_cursor != null)
                _cursor.close();
        }
    }

    private AppBAWLocal readApp(Cursor _cursor) {
        AppBAWLocal _app = new AppBAWLocal();
        _app.packageName = _cursor.getString(_cursor.getColumnIndex("packagename"));
        _app.version = _cursor.getString(_cursor.getColumnIndex("versionname"));
        _app.versionCode = Integer.parseInt(_cursor.getString(_cursor
                .getColumnIndex("versioncode")));
        String _value = _cursor.getString(_cursor.getColumnIndex("time"));
        // The pattern matches the text SQLite writes for datetime('now','localtime'), the column's
        // default.
        _app.lastUpdateTime = DateUtils.parse("yyyy-MM-dd HH:mm:ss", _value);
        return _app;
    }

    // Non-deleted rows: type 1 goes to upgradeApps, type 2 to recentApps if younger than 20 days
    private void readRow(Cursor _cursor) {
        int _deleting = _cursor.getInt(_cursor.getColumnIndex("deleted"));
        int _type = _cursor.getInt(_cursor.getColumnIndex("type"));
        if (_deleting == 0) {
            AppBAWLocal _app = this.readApp(_cursor);
            if (_type == 1) {
                this.upgradeApps.add(_app);
            } else if (_type == 2) {
                // Rows 20 or more days old are expired: a row stamped 25 days ago gives 25, fails
                // the < 20 test and is marked deleted instead of cached.
                int _day = this.daysSince(_app.lastUpdateTime);
                if (_day < 20) {
                    this.recentApps.add(_app);
                } else {
                    this.dao.markDeleted("packagename= ? and type=? ", new String[]{_app.packageName, "2"});
                }
            }
        }
    }

    private void init(Context _context) {
        this.context = _context;
        this.dao = new UpdateAppsDao(this.context);
        this.load();
    }

    /**
     * 计算时间-天
     */
    private int daysSince(Date createDate) {
        int _now = 0;
        int _create = 0;
        Calendar _createCalendar = Calendar.getInstance();
        _createCalendar.setTime(createDate);
        // Both instants become whole days since the epoch, truncated, so the count steps at
        // epoch-day boundaries rather than local midnight; e.g. 1,728,000,000 ms is day 20 and
        // 3,456,000,000 ms is day 40, giving 20.
        _create = (int) TimeUnit.MILLISECONDS.toDays(_createCalendar.getTimeInMillis());
        Calendar _calendar = Calendar.getInstance();
        _now = (int) TimeUnit.MILLISECONDS.toDays(_calendar.getTimeInMillis());
        return _now - _create;
    }
}
