/*
 * Fetches search data from the server and keeps the local search history. Every method builds a
 * lazy Observable, so nothing runs until subscription and each new subscription repeats the work;
 * HTTP calls are made with execute() on whatever thread subscribes. Successful hot-word fetches
 * are also written to the shared SearchCache. Server failures and I/O errors reach subscribers as
 * WebServiceConnectionException.
 */
package com.evralio.market.search.presenter.source;

import android.text.TextUtils;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.AbsPageListResponse;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.ex.WebServiceConnectionException;
import com.evralio.market.search.SearchHistoryManager;
import com.evralio.market.search.cache.SearchCache;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchHistoryItem;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchSuggestion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

@SuppressWarnings("unchecked")
public class RemoteSearchSource implements SearchSource {

	private final SearchCache dataStore;

	/**
	 * Each source instance has its own manager; the factory creates a new source per request.
	 */
	private final SearchHistoryManager historyManager = new SearchHistoryManager();

	public RemoteSearchSource(SearchCache dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public Observable<HotSearchResult> getHotSearch() {
		// Emits one HotSearchResult and then completes on success; a failed response passes along
		// the server message, while an IOException gives an error without one.
		return Observable.create(new Observable.OnSubscribe<HotSearchResult>() {
			@Override
			public void call(Subscriber<? super HotSearchResult> subscriber) {
				try {
					final Response<List<String>> httpResponse =
							(Response) HttpClient.get().getHotSearch().execute();

					if(ServiceProxy.isSuccess(httpResponse)) {
						List<String> mHotWords = httpResponse.getData();
						HotSearchResult hotResult = new HotSearchResult();
						hotResult.hotWords = mHotWords;
						subscriber.onNext(hotResult);
						subscriber.onCompleted();
					} else {
						subscriber.onError(new WebServiceConnectionException(httpResponse.getMessage()));
					}
				} catch (IOException e) {
					subscriber.onError(new WebServiceConnectionException());
					e.printStackTrace();
				}
			}
		}).doOnNext(cacheHotSearchAction);
	}

	/**
	 * Runs through doOnNext before subscribers see the item, so the words are saved on every
	 * successful fetch. The field is assigned during construction, before getHotSearch can be
	 * called, so it is set when the chain is built.
	 */
	private final Action1<HotSearchResult> cacheHotSearchAction = new Action1<HotSearchResult>() {
		@Override
		public void call(HotSearchResult hotSearchResult) {
			cacheHotWords(hotSearchResult);
		}

		public void cacheHotWords(HotSearchResult data){
			dataStore.saveCache(data);
		}
	};

	@Override
	public Observable<List<SearchKeyword>> getHistory() {
		return Observable.create(new Observable.OnSubscribe<List<SearchKeyword>>() {
			@Override
			public void call(Subscriber<? super List<SearchKeyword>> subscriber) {
				// History words are stored URL-encoded (see SearchHistoryItem), so each is decoded
				// here with the same default charset.
				List<String> wordsHistory = historyManager.getSearchHistory();
				List<SearchKeyword> historyWords = new ArrayList<SearchKeyword>();
				for (String word : wordsHistory) {
					SearchKeyword kw = new SearchKeyword();
					// A word that fails to decode is skipped rather than ending the stream.
					try {
						kw.key = URLDecoder.decode(word, Charset.defaultCharset().name());
						historyWords.add(kw);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// The check is on the stored words, not the decoded ones: an empty store gives an
				// error, but if every word fails to decode an empty list is still emitted.
				if(wordsHistory.size() > 0) {
					subscriber.onNext(historyWords);
					subscriber.onCompleted();
				} else {
					subscriber.onError(new Throwable("no history word"));
				}
			}
		});
	}

	@Override
	public Observable<Void> saveHistory(final String word) {
		return Observable.create(new Observable.OnSubscribe<Void>() {
			@Override
			public void call(Subscriber<? super Void> subscriber) {
				// Empty or null words are not recorded, yet the stream still completes; no item is
				// ever emitted, only completion.
				if (!TextUtils.isEmpty(word)) {
					historyManager.recordSearch(new SearchHistoryItem(word, System.currentTimeMillis()));
				}
				subscriber.onCompleted();
			}
		});
	}

	@Override
	public Observable<SearchSuggestion> getSuggestions(final String keyword) {
		return Observable.create(new Observable.OnSubscribe<SearchSuggestion>() {
			@Override
			public void call(final Subscriber<? super SearchSuggestion> subscriber) {
				try {
					final Response<List<String>> httpResponse =
							(Response) HttpClient.get().getSuggest(keyword).execute();

					if(ServiceProxy.isSuccess(httpResponse)) {
						if(httpResponse != null) {
							List<String> sugs = httpResponse.getData();
							SearchSuggestion sug = new SearchSuggestion();
							// The keyword is copied into the result so it travels with the words
							// it produced.
							sug.setKeyword(keyword);
							sug.setWords(sugs);
							subscriber.onNext(sug);
							subscriber.onCompleted();
						} else {
							subscriber.onError(new Throwable("no suggestion"));
						}
					} else {
						subscriber.onError(new WebServiceConnectionException(httpResponse.getMessage()));
					}

				} catch (IOException e) {
					subscriber.onError(new WebServiceConnectionException());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public Observable<AbsPageListResponse<SearchListEntity>> getSearchList(final AbsPageCall<SearchListEntity> call) {
		return Observable.create(
				new Observable.OnSubscribe<AbsPageListResponse<SearchListEntity>>() {
			@Override
			public void call(Subscriber<? super AbsPageListResponse<SearchListEntity>> subscriber) {
				// A null call or a null response ends in an error, not an item. Each subscription
				// asks for the next page.
				if(call != null) {
					try {
						AbsPageListResponse<SearchListEntity> response = call.executeNextPage();
						if(response != null) {
							if(ServiceProxy.isSuccess(response)) {
								// The raw response is emitted; SearchDataRepository maps it into a
								// flat list.
								subscriber.onNext(response);
								subscriber.onCompleted();
							} else {
								subscriber.onError(new WebServiceConnectionException(response.getMessage()));
							}
						} else {
							subscriber.onError(new WebServiceConnectionException());
						}
					} catch (IOException e) {
						subscriber.onError(new WebServiceConnectionException());
						e.printStackTrace();
					}
				} else {
					subscriber.onError(new Throwable("call should NOT be null"));
				}
			}
		});
	}
}
