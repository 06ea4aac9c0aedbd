/*
 * Search source backed by the local SearchCache, which the factory picks only for hot search, and
 * only when the cache is allowed, present and unexpired. Of its operations, only the hot-search
 * request reads from the store, returning whatever the cache's loadCache gives. All other requests
 * are sent to the remote source by the factory.
 */
package com.evralio.market.search.presenter.source;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.market.search.cache.SearchCache;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchSuggestion;

import java.util.List;

import rx.Observable;

@SuppressWarnings("unchecked")
public class CacheSearchSource implements SearchSource {

	private final SearchCache dataStore;

	public CacheSearchSource(SearchCache dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public Observable<HotSearchResult> getHotSearch() {
		return dataStore.loadCache();
	}

	@Override
	public Observable<List<SearchKeyword>> getHistory() {
		return null;
	}

	@Override
	public Observable<SearchSuggestion> getSuggestions(String keyword) {
		return null;
	}

	@Override
	public Observable<AbsPageListResponse<SearchListEntity>> getSearchList(AbsPageCall<SearchListEntity> call) {
		return null;
	}

	@Override
	public Observable<Void> saveHistory(String word) {
		return null;
	}
}
