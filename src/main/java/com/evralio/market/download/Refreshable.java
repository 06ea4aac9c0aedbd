/*
 * Declares one no-argument refresh method for implementers to run on demand.
 */
package com.evralio.market.download;

public interface Refreshable {
    void refresh();
}
