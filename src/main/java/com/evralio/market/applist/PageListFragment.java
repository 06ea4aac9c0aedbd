/*
 * Base fragment for a paged list of App rows: subclasses supply the call, the page parsing, the
 * header view and the first-page hooks, and this class drives loading, error and footer states. A
 * load starts from loadData(), which is deferred to onActivityCreated when there is no activity
 * yet. loadData(boolean) then decides whether to request, and requestPage enqueues through a
 * PageCall built once. The shared Callback routes results to onLoadSuccess, which updates
 * currentPage and pageCount, appends to items and notifies the adapter, or to onLoadError. The
 * adapter gets a LoadMoreController whose loadingMore flag blocks a second request until either
 * callback method clears it.
 */
package com.evralio.market.applist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.PageBean;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.applist.adapter.AppListAdapter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.base.PushState;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.mode.App;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class PageListFragment extends BaseFragment {
    protected RecyclerViewP recyclerView;
    protected AppListAdapter adapter;
    protected LoadMoreController loadMoreHandler;

    /**
     * Rows handed to the adapter's constructor in setupAdapter; every loaded page is appended here
     * before notifyDataSetChanged is called.
     */
    protected ArrayList<Object> items;
    protected PageListBean<App> pageListBean;
    /**
     * Taken from the last successful page; both start at 0, so isLastPage is true before anything
     * loads.
     */
    protected int currentPage;
    protected int pageCount;
    protected PageCall<App> pageCall;
    protected Callback<PageListResponse<App>> pageCallback;

    protected PushState cacheKeys;
    /**
     * hasCache returns true at once only while this is set, and it is one condition for
     * requestPage's jump to page 2.
     */
    private boolean loadedFromCache = false;
    /**
     * Blocks overlapping load-more requests; set in loadMore and cleared first thing in both
     * callback methods.
     */
    private boolean loadingMore = false;

    protected final String tag = getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        createCacheKeyProvider();

        View content = inflater.inflate(R.layout.default_applist, container, false);

        bindLoadingViews(content);
        // Loading state 1 lasts until the first result: onLoadSuccess sets 0, and a failed page 1
        // with no cache sets 2.
        setLoadingState(1);

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast and leave the loading state as it was.
                if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
                    Toast.makeText(AppPrefs.getAppContext(), R.string.show_status_too_many_retires, Toast.LENGTH_SHORT).show();
                } else {
                    setLoadingState(1);
                    // false makes requestPage use a plain enqueue rather than asking for the next
                    // page.
                    loadData(false);
                }
            }
        });

        recyclerView = (RecyclerViewP) content.findViewById(R.id.lv);
        LinearLayoutManager manager = new LinearLayoutManager(AppPrefs.getAppContext());
        recyclerView.setLayoutManager(manager);

        setupAdapter();
        // Resets the footer on every view creation, even when the adapter is reused.
        setFootState(0);

        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays a loadData() that arrived before the fragment had an activity.
        if (pendingLoad) {
            pendingLoad = false;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the header and footer views, which setupAdapter hands to the next view's list.
        recyclerView.setAdapter(null);
    }


    /**
     * Online it always requests. Offline, the only case that sends nothing is an empty list with
     * hasCache() true; a list that already has rows still requests.
     */
    private void loadData(boolean isDisplay) {

        if (NetworkUtils.isAvailable()) {
            requestPage(isDisplay);
        } else {

            if (items == null || items.isEmpty()) {
                if (!hasCache()) {
                    requestPage(isDisplay);
                }
            } else {
                requestPage(isDisplay);
            }

        }
    }

    protected AppListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Its result equals loadedFromCache on every path: the early checks and the final line all
     * return false unless that flag is set.
     */
    protected boolean hasCache() {

        if (loadedFromCache) {
            return true;
        }

        if (getActivity() == null || TextUtils.isEmpty(getCacheKey())) {
            return false;
        }

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Gson gson = new Gson();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });

        return false;
    }

    protected boolean isGridLayout() {
        return false;
    }

    /**
     * Both are fetched through their lazy getters, so the first request builds them with the
     * subclass factories.
     */
    private void requestPage(boolean isDisplay) {

        pageCall = getPageCall();
        pageCallback = getCallback();

        // Null from either factory shows the full error state 2 and sends nothing.
        if ((pageCall == null) || (pageCallback == null)) {
            setLoadingState(2);
            return;
        }

        // After a cache load, page 1 already shown asks for page 2 directly. Otherwise isDisplay
        // picks the next page over a plain enqueue.
        if (loadedFromCache && pageCall.getCurrentPage() == 1) {
            pageCall.enqueuePage(2, pageCallback);
        } else {
            if (isDisplay) {
                pageCall.enqueueNextPage(pageCallback);
            } else {
                pageCall.enqueue(pageCallback);
            }
        }

    }

    /**
     * Built once with createPageCall and reused, so getCurrentPage and getRequestPage read the
     * same object across requests.
     */
    protected PageCall<App> getPageCall() {
        if (pageCall == null) {
            pageCall = createPageCall();
        }

        return pageCall;
    }

    protected Callback<PageListResponse<App>> getCallback() {
        if (pageCallback == null) {
            pageCallback = createCallback();
        }

        return pageCallback;
    }

    /**
     * The callback is built once and shared by every request.
     */
    protected Callback<PageListResponse<App>> createCallback() {
        return new Callback<PageListResponse<App>>() {

            @Override
            public void onSuccess(Call<PageListResponse<App>> call, PageListResponse<App> response) {
                // Cleared before the isAdded check, so a response that arrives after detach still
                // lets the next loadMore run.
                loadingMore = false;
                if (!isAdded()) {
                    return;
                }
                // A response that ServiceProxy.isSuccess rejects goes to onLoadError with no
                // throwable.
                if (ServiceProxy.isSuccess(response)) {
                    onLoadSuccess(call, response);
                } else {
                    onLoadError(call, null);
                }
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                loadingMore = false;

                if (!isAdded()) {
                    return;
                }
                onLoadError(call, e);
            }
        };
    }

    private void onLoadError(Call call, Throwable e) {

        // A failed page 1 with no cache shows the full error view, and with a cache only resets
        // the footer to 0. A failed later page sets footer state 2.
        if (pageCall.getRequestPage() == 1) {
            if (!hasCache()) {
                setLoadingState(2);
            } else {
                setFootState(0);
            }
        } else {
            setFootState(2);
        }
    }

    /**
     * A null bean from extractPageList and a bean missing its list or page info are both handled
     * as load errors.
     */
    private void onLoadSuccess(Call call, PageListResponse<App> response) {
        pageListBean = extractPageList(response);
        if (pageListBean == null) {
            onLoadError(call, null);
            return;
        }

        final PageListBean<App> bean = pageListBean;

        if (bean.getList() == null || bean.getPage() == null) {
            onLoadError(call, null);
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        PageBean pages = bean.getPage();
        // The page number reported by the response, not the one requested, drives the footer and
        // isLastPage.
        currentPage = pages.getNowPage();
        pageCount = pages.getPageCount();

        List<App> list = bean.getList();

        // Page 1 runs the subclass hooks first, then is appended below like every later page.
        if (currentPage == 1) {
            bindItems(list);
            onFirstPageLoaded();
        }

        items.addAll(list);

        // Example: page 3 of 3 sets footer state 3; page 2 of 3 sets footer state 1.
        if (currentPage == pageCount) {
            setFootState(3);
        } else {
            setFootState(1);
        }

        // The list is shown and the loading state cleared only after the adapter has been
        // notified.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        setLoadingState(0);
    }

    protected abstract View createHeaderView(ViewGroup parent);

    protected abstract PageListBean<App> extractPageList(PageListResponse<App> response);

    protected abstract void bindItems(List<App> list);

    protected abstract String getCacheKey();

    protected abstract void onFirstPageLoaded();

    protected abstract PageCall<App> createPageCall();

    protected abstract PushState createCacheKeyProvider();

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Built once, and isGridLayout() is read only here, so overriding it has no effect on an
     * adapter that already exists. Each new view's list gets that adapter.
     */
    protected void setupAdapter() {
        if (adapter == null) {
            items = new ArrayList<>();
            adapter = new AppListAdapter(getActivity(), items, isGridLayout());

            // The footer's tap repeats the network check of the error view's retry, then sets
            // footer state 1 and calls loadData(false).
            final View footView = createFootView(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
                        Toast.makeText(AppPrefs.getAppContext(), R.string.show_status_too_many_retires, Toast.LENGTH_SHORT).show();
                    } else {
                        setFootState(1);
                        loadData(false);
                    }
                }
            });

            // A null header or footer is simply not added.
            final View headerView = createHeaderView(recyclerView);
            if (headerView != null) {
                // The wrapper hands back the one view made above, so the header is not rebuilt for
                // each new list view.
                adapter.addHeaderView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
                    @Override
                    protected View onCreateView(ViewGroup parent) {
                        return headerView;
                    }
                });
            }

            if (footView != null) {
                adapter.addFooterView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
                    @Override
                    protected View onCreateView(ViewGroup parent) {
                        return footView;
                    }
                });
            }

            // The adapter gets the single LoadMoreController, so its loadingMore flag is the one
            // the callbacks clear.
            adapter.setLoadMoreListener(getLoadMoreHandler());
            // A second createCacheKeyProvider call; this result goes to the adapter.
            adapter.setEventProvider(createCacheKeyProvider());
        }
        // Runs on every onCreateView, attaching the kept adapter to the new list.
        recyclerView.setAdapter(adapter);
    }

    protected LoadMoreController getLoadMoreHandler() {

        if (loadMoreHandler == null) {
            loadMoreHandler = new LoadMoreController() {

                @Override
                public boolean isLastPage() {
                    // Example: page 2 of 5 gives false; page 5 of 5, or 0 of 0 before any load,
                    // gives true.
                    return currentPage >= pageCount;
                }

                @Override
                public void loadMore() {

                    // A call while a request is in flight returns without touching the footer.
                    if(loadingMore) {
                        return;
                    }

                    loadingMore = true;

                    setFootState(1);
                    // true makes requestPage ask for the next page, unless the cache shortcut to
                    // page 2 applies.
                    loadData(true);
                }

                @Override
                public boolean isIdle() {
                    return !loadingMore;
                }
            };
        }

        return loadMoreHandler;
    }

    /**
     * Ignores the key, so this class does not keep a restored tag.
     */
    @Override
    public void restoreTag(String key) {}

    @Override
    public String getSupportTag() {
        // Built once from the class's simple name and hashCode(), so a subclass Foo with hashCode
        // 1234 gets Foo1234, and kept after that.
        if (TextUtils.isEmpty(supportTag)) {
            supportTag = getClass().getSimpleName() + hashCode();
        }
        return supportTag;
    }

    /**
     * Set when loadData() runs with no activity; onActivityCreated clears it and calls loadData()
     * again.
     */
    boolean pendingLoad = false;

    /**
     * Only the first loadData() that finds an activity loads; later calls do nothing.
     */
    boolean firstLoad = true;

    @Override
    public void loadData() {
        if (getActivity() == null) {
            pendingLoad = true;
        } else if (firstLoad) {
            loadData(false);
            firstLoad = false;
        }
    }
}
