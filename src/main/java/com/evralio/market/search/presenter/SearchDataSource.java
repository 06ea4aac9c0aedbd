/*
 * The contract the repository offers upward: hot words, history, suggestions, saving a word and
 * paged search, each as an Observable. Unlike SearchSource, search results come back already
 * mapped to SearchResultData rather than as raw page responses.
 */
package com.evralio.market.search.presenter;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchResultData;
import com.evralio.market.search.model.SearchSuggestion;

import java.util.List;

import rx.Observable;

@SuppressWarnings("unchecked")
public interface SearchDataSource {

	// Hot Search
	Observable<HotSearchResult> getHotSearch();

	// get Search/Sug history
	Observable<List<SearchKeyword>> getHistory();

	// get suggestion
	Observable<SearchSuggestion> getSuggestions(String keyword);

	// do search
	Observable<SearchResultData> getSearchList(AbsPageCall<SearchListEntity> call);

	// record history
	Observable<Void> saveHistory(String word);


}
