/*
 * Locally saved app record identified by its package name alone.
 */
package com.evralio.market.mode;

import java.util.Date;

/**
 * 本地保存的应用记录，按包名区分
 */
public class AppBAWLocal {
    public String packageName;
    public String version;
    public int versionCode;
    public Date lastUpdateTime;

    @Override
    public boolean equals(Object o) {
        // Version and update time are ignored; a record with a null packageName is not equal to
        // any record.
        return o instanceof AppBAWLocal && packageName != null && packageName.equals(((AppBAWLocal) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
