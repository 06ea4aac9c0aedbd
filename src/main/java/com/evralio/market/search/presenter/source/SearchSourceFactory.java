/*
 * Chooses which source serves a request and builds a new one on each call, with every source
 * sharing one SearchCache. createDefault always yields the remote source; only create(true) can
 * yield the cache source.
 */
package com.evralio.market.search.presenter.source;

import com.evralio.market.search.cache.SearchCache;

@SuppressWarnings("unchecked")
public class SearchSourceFactory {

	private final SearchCache dataStore;

	public SearchSourceFactory(SearchCache dataStore) {
		this.dataStore = dataStore;
	}

	public SearchSource createDefault() {
		return create(false);
	}

	public SearchSource create(boolean allowCache) {
		SearchSource searchSource;
		// the cache is used only when allowed, not expired and present
		if (allowCache && !dataStore.isExpired() && dataStore.exists()) {
			searchSource = new CacheSearchSource(dataStore);
		} else {
			searchSource = createRemote();
		}

		return searchSource;
	}

	private SearchSource createRemote() {
		return new RemoteSearchSource(dataStore);
	}
}
