/*
 * Contract each concrete source implements: hot words, history, suggestions, paged search and
 * recording a word, all as Observables. It sits below SearchDataSource, and the factory picks the
 * implementation.
 */
package com.evralio.market.search.presenter.source;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchSuggestion;

import java.util.List;

import rx.Observable;

@SuppressWarnings("unchecked")
public interface SearchSource {

	// getHotSearch
	Observable<HotSearchResult> getHotSearch();

	// get History
	Observable<List<SearchKeyword>> getHistory();

	// get Suggestion
	Observable<SearchSuggestion> getSuggestions(String keyword);

	/**
	 * Returns the server's page response unmapped; the repository turns it into SearchResultData.
	 */
	Observable<AbsPageListResponse<SearchListEntity>> getSearchList(AbsPageCall<SearchListEntity> call);

	// record history
	Observable<Void> saveHistory(String word);
}
