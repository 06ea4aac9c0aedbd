/*
 * Contract for keeping one HotSearchResult: load it as an Observable, save it, and check whether
 * it exists and whether it has expired.
 */
package com.evralio.market.search.cache;

import com.evralio.market.search.model.HotSearchResult;

import rx.Observable;

public interface SearchCache {
    Observable<HotSearchResult> loadCache();

    void saveCache(HotSearchResult cache);

    boolean exists();

    boolean isExpired();
}
