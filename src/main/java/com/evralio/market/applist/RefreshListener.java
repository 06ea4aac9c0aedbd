/*
 * Declares one no-argument callback method, onRefresh.
 */
package com.evralio.market.applist;

public interface RefreshListener {
    void onRefresh();
}
