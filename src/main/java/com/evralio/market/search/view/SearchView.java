package com.evralio.market.search.view;

import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchSuggestion;

import java.util.List;

/**
 * Interface representing a View that will use to load data.
 */
@SuppressWarnings("unchecked")
public interface SearchView extends SearchStateView {

	// show the clear-history area
	void showClearHistory();

	// hide the clear-history area
	void hideClearHistory();

	// show retry UI indicator
	void showRetry();

	void updateClearButton();

	/**
	 * The hot words may come from the cache or from the network.
	 */
	void showHotSearch(HotSearchResult hotWords);

	void showHistory(List<Object> historyWords);

	void showSuggestions(SearchSuggestion suggestion);

	/**
	 * Gets the flattened list of App items, possibly led by a SearchHeaderItem.
	 */
	void showSearchResult(List<Object> resultData);

	void showFooterLoading();

	void hideFooterLoading();

	void showFooterRetry();

	void hideFooterRetry();

	void showMore(List<Object> result);
}
