/*
 * Sits between the view layer and the search sources, and asks the factory for a fresh source on
 * every call. Hot search is the only request allowed to come from the cache; history, suggestions,
 * saving and search go to the remote source. Search pages are turned from server responses into
 * one flat list of items the view can show.
 */
package com.evralio.market.search.presenter;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.util.ListUtils;
import com.evralio.market.mode.App;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchHeaderItem;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchResultData;
import com.evralio.market.search.model.SearchSuggestion;
import com.evralio.market.search.presenter.source.SearchSourceFactory;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Repository that picks a search source and maps its results for the view.
 */
@SuppressWarnings("unchecked")
public class SearchDataRepository implements SearchDataSource {

	private final SearchSourceFactory factory;

	public SearchDataRepository(SearchSourceFactory factory) {
		this.factory = factory;
	}

	@Override
	public Observable<HotSearchResult> getHotSearch() {
		// Passing true lets the factory return the cached hot words while they exist and have not
		// expired.
		return factory.create(true).getHotSearch();
	}

	@Override
	public Observable<List<SearchKeyword>> getHistory() {
		return factory.createDefault().getHistory();
	}

	@Override
	public Observable<SearchSuggestion> getSuggestions(String keyword) {
		return factory.createDefault().getSuggestions(keyword);
	}

	private final Func1<
			SearchSuggestion, SearchSuggestion> identityMapper = new Func1<SearchSuggestion, SearchSuggestion>() {
		@Override
		public SearchSuggestion call(SearchSuggestion suggestion) {
			return mapSuggestion(suggestion);
		}

		public SearchSuggestion mapSuggestion(SearchSuggestion o) {
			return o;
		}
	};

	/**
	 * Builds the list in a fixed order: direct results first, then the recommended apps, with a
	 * header only when there are no direct results. For example, no results and two recommended
	 * apps A, B give [header, A, B]; one result X and one app A give [X, A]; both empty give an
	 * empty list.
	 */
	private final Func1<AbsPageListResponse<SearchListEntity>, SearchResultData> listMapper = new Func1<AbsPageListResponse<SearchListEntity>, SearchResultData>() {
		@Override
		public SearchResultData call(AbsPageListResponse<SearchListEntity> response) {
			return toSearchResult(response);
		}

		public SearchResultData toSearchResult(AbsPageListResponse<SearchListEntity> o) {
			SearchResultData result = new SearchResultData();

			List<Object> data = new ArrayList<Object>();
			SearchListEntity pageData = o.getData();
			List<App> specialList = pageData.soft;
			List<App> normalList = pageData.getList();
			if(!ListUtils.isEmpty(normalList)) {
				data.addAll(normalList);
			}
			if(!ListUtils.isEmpty(specialList)) {
				if(ListUtils.isEmpty(data)) {
					// no direct results: put a header before the recommended apps
					data.add(new SearchHeaderItem());
				}
				data.addAll(specialList);
			}
			AppDataManager.getInstance(AppPrefs.getAppContext());
			result.listData = data;
			return result;
		}
	};

	@Override
	public Observable<SearchResultData> getSearchList(AbsPageCall<SearchListEntity> call) {
		// Each subscription fetches the next page from the call and maps it into a list holding
		// only that page's items.
		return factory.createDefault().getSearchList(call).map(listMapper);
	}


	@Override
	public Observable<Void> saveHistory(String word) {
		return factory.createDefault().saveHistory(word);
	}


}
