/*
 * Drives a search screen: it starts paged keyword searches, fetches further pages, shows
 * suggestions while the user types, shows hot words followed by history, and records searched
 * keywords. Each request runs through a SearchTask that drops its own earlier subscription, and
 * private subscribers update the SearchView with the results. Shared state decides which late
 * results still appear: paged results need MODE_DEFAULT and a live page call for the same keyword,
 * and suggestions need MODE_KEYWORD, no pending paged result and a matching keyword. setView must
 * be called before any request, because every handler calls the view without a null check.
 */
package com.evralio.market.search.suggest;

import com.evralio.framework.http.AbsPageCall;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.LoadMoreController;
import com.evralio.market.search.di.SearchTaskFactory;
import com.evralio.market.search.model.HotSearchResult;
import com.evralio.market.search.model.SearchKeyword;
import com.evralio.market.search.model.SearchListEntity;
import com.evralio.market.search.model.SearchResultData;
import com.evralio.market.search.model.SearchSuggestion;
import com.evralio.market.search.task.SuggestionTask;
import com.evralio.market.search.task.PagedSearchTask;
import com.evralio.market.search.task.SearchSubscriber;
import com.evralio.market.search.task.SearchTask;
import com.evralio.market.search.task.SaveHistoryTask;
import com.evralio.market.search.view.SearchView;
import com.evralio.market.statistic.StatisticReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * As a LoadMoreController it reports isLastPage and isIdle and starts loading the next page
 * through loadMore.
 */
public class SearchPresenter implements LoadMoreController {

    private SearchView view;
    private String keyword;
    /**
     * Page call of the latest keyword search. Every hot-words, history and suggestion request sets
     * it to null, which makes isLastPage true and makes both paged subscribers drop late pages.
     */
    AbsPageCall<SearchListEntity> pageCall;

    /**
     * These modes are instance ints, not constants; MODE_DEFAULT admits paged results and
     * MODE_KEYWORD admits suggestions.
     */
    private int MODE_DEFAULT = 0;
    private int MODE_KEYWORD = 1;

    private int currentMode;

    /**
     * Set by loadMore and cleared when that page completes or fails, or when a new search drops it.
     * isIdle returns its inverse.
     */
    private boolean loadingMore = false;
    /**
     * True from search or loadNextPage until that paged request completes or fails; together with
     * skipNextResult it decides isPendingResult.
     */
    private boolean loading;
    /**
     * When true, the next paged result is discarded and the flag is cleared; search and
     * loadNextPage reset it to false.
     */
    private boolean skipNextResult = false;

    private final SearchTask saveHistoryTask;
    private final SearchTask pagedTask;
    private final SearchTask suggestionTask;
    private final SearchTask hotWordsTask;
    private final SearchTask historyTask;

    public SearchPresenter() {
        // Each presenter builds its own factory, so its five tasks share one repository and one
        // thread pool.
        final SearchTaskFactory taskFactory = new SearchTaskFactory();
        saveHistoryTask = taskFactory.createSaveHistoryTask();
        pagedTask = taskFactory.createPagedTask();
        suggestionTask = taskFactory.createSuggestionTask();
        hotWordsTask = taskFactory.createHotWordsTask();
        historyTask = taskFactory.createHistoryTask();
    }

    public String getKeyword() {
        return keyword;
    }

    public void setView(SearchView view) {
        this.view = view;
    }

    public void search(String keyword) {

        // A new search drops any earlier paged subscription, and that subscription's callbacks
        // would otherwise have cleared these flags, so they are reset here.
        skipNextResult = false;
        loadingMore = false;

        if (pagedTask != null && pagedTask instanceof PagedSearchTask) {
            // The page call must be created and handed to the task before subscribe, because
            // createObservable reads it at that moment.
            pageCall = HttpClient.get().getResult(keyword);
            ((PagedSearchTask) pagedTask).setPageCall(pageCall);

            loading = true;
            showProgress();
            hideRetry();

            // The keyword is stored before subscribing so that handleRefresh checks the result
            // against this search.
            this.keyword = keyword;
            this.currentMode = MODE_DEFAULT;

            // Subscribing cancels a pending refresh or load-more on the same task, so only this
            // search's first page arrives.
            pagedTask.subscribe(new RefreshSubscriber());
        }
        // Records the keyword through SaveHistoryTask, which calls saveHistory.
        if (saveHistoryTask != null && (saveHistoryTask instanceof SaveHistoryTask)) {
            ((SaveHistoryTask) saveHistoryTask).setKeyword(keyword);
            saveHistoryTask.subscribe(new SearchSubscriber<>());
        }
    }

    public void loadNextPage() {
        skipNextResult = false;

        if (pagedTask != null && pagedTask instanceof PagedSearchTask) {
            // Without a page call from an earlier search, nothing is requested and the footer
            // stays as it is.
            if (((PagedSearchTask) pagedTask).hasPageCall()) {
                loading = true;
                showFooterLoading();
                hideRetry();
                hideFooterRetry();

                this.currentMode = MODE_DEFAULT;

                // Uses the same task and page call as the refresh, so a first page still in flight
                // is dropped in favour of this request.
                pagedTask.subscribe(new LoadMoreSubscriber());
            }
        }
    }

    /**
     * Ignores exactly one paged result; isPendingResult is also false while this is set, so
     * suggestions can show.
     */
    public void skipNextResult() {
        this.skipNextResult = true;
    }

    //////////////////////////////////////////////////////////////////////////
    // show view data
    //////////////////////////////////////////////////////////////////////////

    public void showAssociation(SearchSuggestion suggestion) {

        // Example: after search("maps"), loading is true, so suggestions are ignored until the
        // refresh ends; after onKeywordInput("map"), only a suggestion whose keyword equals "map"
        // passes.
        if (isPendingResult() || currentMode != MODE_KEYWORD ||
                !keyword.equals(suggestion.getKeyword()))
            return;

        if (suggestion != null && suggestion.getWords().size() > 0) {
            hideProgress();
            hideClearHistory();
            view.showSuggestions(suggestion);
        }
    }

    private void showHotWords(HotSearchResult result) {
        view.showHotSearch(result);
        // Every hot-words result triggers a follow-up history request.
        requestHistory();
    }

    private void showHistory(List<SearchKeyword> historyWords) {
        // Copies the keywords into the List<Object> type that view.showHistory takes.
        List<Object> list = new ArrayList<Object>();
        list.addAll(historyWords);
        view.showHistory(list);
    }

    public void showResults(List<Object> items) {
        // Results that arrive after the mode has switched to MODE_KEYWORD are not shown.
        if (currentMode == MODE_DEFAULT)
            view.showSearchResult(items);
    }

    public void appendResults(List<Object> items) {
        if (currentMode == MODE_DEFAULT)
            view.showMore(items);
    }

    public void loadHistory() {
        hideRetry();
        requestHistory();
    }

    public void updateClearButton() {
        view.updateClearButton();
    }

    public void hideClearButton() {
        view.hideClearButton();
    }

    public void showClearHistory()
    {
        view.showClearHistory();
    }

    public void hideClearHistory() {
        view.hideClearHistory();
    }

    public void retrySearch() {
        // Retrying goes back to the hot-words and history screen; it does not repeat the last
        // keyword search.
        resetSearch();
    }

    public void onKeywordInput(String keyword) {
        hideRetry();
        searchByKeyword(keyword);
    }

    private void showProgress() {
        view.showProgress();
    }

    private void hideProgress() {
        view.hideProgress();
    }

    private void showFooterLoading() {
        view.showFooterLoading();
    }

    private void hideFooterLoading() {
        view.hideFooterLoading();
    }

    private void showFooterRetry() {
        view.showFooterRetry();
    }

    private void hideFooterRetry() {
        view.hideFooterRetry();
    }

    private void showNetworkError() {
        view.showRetry();
    }

    private void hideRetry() {
        view.hideRetry();
    }

    /////////////////////////////////////////////////////////////////////////
    // perform request tasks
    /////////////////////////////////////////////////////////////////////////

    private void resetSearch() {
        showProgress();
        hideRetry();
        requestHotWords();
    }

    private void requestHotWords() {
        // Clearing pageCall ends paging and makes any in-flight paged result be dropped.
        pageCall = null;

        hotWordsTask.subscribe(new HotWordsSubscriber());
    }

    private void requestHistory() {
        pageCall = null;

        historyTask.subscribe(new HistorySubscriber());
    }

    private void searchByKeyword(String keyword) {

        // Each call cancels the previous suggestion request through SearchTask.subscribe, and
        // switching to MODE_KEYWORD stops a late paged result from replacing the suggestions.
        if (suggestionTask != null && suggestionTask instanceof SuggestionTask) {
            pageCall = null;

            ((SuggestionTask) suggestionTask).setKeyword(keyword);
            this.keyword = keyword;
            this.currentMode = MODE_KEYWORD;

            suggestionTask.subscribe(new AssociationSubscriber());
        }
    }

    /////////////////////////////////////////////////////////////////////////////
    // load more interface
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isLastPage() {
        // Either a missing page call or a page call with no further page ends paging.
        return pageCall == null || !pageCall.hasNextPage();
    }

    @Override
    public void loadMore() {
        loadingMore = true;
        loadNextPage();
    }

    @Override
    public boolean isIdle() {
        return !loadingMore;
    }

    public boolean isPendingResult() {
        // True while a paged request is in flight and its result will be shown.
        return loading && !skipNextResult;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Subscribers
    /////////////////////////////////////////////////////////////////////////////

    private final class RefreshSubscriber extends SearchSubscriber {

        @Override
        public void onNext(Object o) {
            handleRefresh((SearchResultData) o);
        }

        @Override
        public void onCompleted() {
            // Clearing loading lets suggestions through showAssociation again.
            loading = false;
            hideProgress();
            updateClearButton();
        }

        public void handleRefresh(SearchResultData data) {
            // Consumes one skip request: this result is dropped and the next one is shown.
            if (skipNextResult) {
                skipNextResult = false;
                return;
            }

            // A later hot-words, history or suggestion request has set pageCall to null, so this
            // result is stale.
            if (pageCall == null) return;
            // only show the page if it still belongs to the current keyword
            String keyword = (String) pageCall.getSignedParams().get("so");
            if (keyword == null) return;

            if (keyword.equals(getKeyword())) {
                hideClearHistory();
                showResults(data.listData);
            }
        }

        @Override
        public void onError(Throwable error) {
            loading = false;
            hideProgress();
            // A failed first page shows the full-page retry, while a failed further page shows
            // only the footer retry.
            showNetworkError();
        }
    }

    private final class LoadMoreSubscriber extends SearchSubscriber {

        @Override
        public void onNext(Object o) {
            handleLoadMore((SearchResultData) o);
        }

        @Override
        public void onCompleted() {
            // Clearing loadingMore makes isIdle true again, so another page can be requested.
            loadingMore = false;
            loading = false;
            hideFooterLoading();
            hideFooterRetry();
            updateClearButton();
        }

        public void handleLoadMore(SearchResultData data) {
            if (skipNextResult) {
                skipNextResult = false;
                return;
            }

            if (pageCall == null) return;
            // only append the page if it still belongs to the current keyword
            String keyword = (String) pageCall.getSignedParams().get("so");
            if (keyword == null) return;

            if (keyword.equals(getKeyword())) {
                appendResults(data.listData);
            }
        }

        @Override
        public void onError(Throwable error) {
            loadingMore = false;
            loading = false;
            hideFooterLoading();
            showFooterRetry();
        }
    }

    private final class HotWordsSubscriber extends SearchSubscriber {

        @Override
        public void onNext(Object o) {
            handleHotWords((HotSearchResult) o);
        }

        @Override
        public void onCompleted() {
            // Hides the progress that resetSearch showed.
            hideProgress();
        }

        public void handleHotWords(HotSearchResult result) {
            // Goes through showHotWords, which also starts the history request.
            showHotWords(result);
        }

        @Override
        public void onError(Throwable error) {
            hideProgress();
            showNetworkError();
        }
    }

    private final class HistorySubscriber extends SearchSubscriber {

        @Override
        public void onNext(Object o) {
            handleHistory((List<SearchKeyword>) o);
        }

        @Override
        public void onCompleted() {
            hideFooterLoading();
        }

        public void handleHistory(List<SearchKeyword> historyWords) {
            showHistory(historyWords);
            // An empty history list hides the clear-history area.
            if (historyWords.size() > 0)
                showClearHistory();
            else
                hideClearHistory();
        }

        @Override
        public void onError(Throwable error) {
            // A failed history load hides the clear-history area and shows no retry prompt.
            hideClearHistory();
        }
    }

    private final class AssociationSubscriber extends SearchSubscriber {

        @Override
        public void onNext(Object o) {
            handleAssociation((SearchSuggestion) o);
        }

        @Override
        public void onCompleted() {
        }

        public void handleAssociation(SearchSuggestion suggestion) {
            showAssociation(suggestion);
            // The event is sent for every suggestion result, including ones that showAssociation
            // ignores.
            StatisticReporter.sendEvent("search_association_show");
        }

        @Override
        public void onError(Throwable error) {
        }
    }
}
