/*
 * Base fragment for a pull-to-refresh list that mixes App rows with Topic entries and shows
 * banners, loading pages through a SpecialCall and keeping page 1 as JSON through PrefsUtil.
 * loadData(boolean) chooses the source: online it goes to loadFromNetwork, and offline with no
 * rows it tries the cache first, falling back to the network. The first load, a pull and the
 * error-view retry ask for page 1, while load-more and the footer retry ask for the next page.
 * Successful responses pass through onResponse to showPageData, which skips empty pages, merges
 * topics with mixTopics and updates items, the footer and the refresh header; failures end in
 * onLoadError. State shared across these steps is items, currentPage, pageCount, loadingMore and
 * loadStatus, which finishRefresh hands to the header.
 */
package com.evralio.market.applist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.SpecialCall;
import com.evralio.framework.http.bean.PageBean;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.SpecialBean;
import com.evralio.framework.http.bean.SpecialResponse;
import com.evralio.market.applist.adapter.AppListAdapter;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.base.PushState;
import com.evralio.market.custonview.PtrHeader;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.util.AsyncHelper;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.PrefsUtil;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Banner;
import com.evralio.market.mode.Topic;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class SpecialListFragment extends BaseFragment {
    protected RecyclerViewP recyclerView;
    protected AppListAdapter adapter;
    protected LoadMoreController loadMoreHandler;

    protected ArrayList<Object> items;
    protected int currentPage;
    protected int pageCount;
    protected SpecialCall<App, Banner, Topic> specialCall;
    protected Callback<SpecialResponse<App, Banner, Topic>> specialCallback;
    protected SpecialBean<App, Banner, Topic> specialData;

    protected PushState cacheKeys;
    /**
     * Status passed to the PtrHeader by finishRefresh; onLoadError sets STATUS_WITHOUT_NETWORK and
     * a shown non-empty page sets STATUS_REFRESH_COMPLETE.
     */
    public int loadStatus = 0;

    /**
     * Blocks a second load-more until either callback method clears it.
     */
    private boolean loadingMore = false;

    /**
     * Topic spacing for mixTopics; it must be positive, since zero makes the modulo there throw
     * ArithmeticException. With 5, topics land at indexes 4, 9, 14 of each page's block.
     */
    protected int topicInterval = 5;

    @Override
    public void loadData() {
        if (getActivity() == null) {
            pendingLoad = true;
        } else if (firstLoad) {
            // true asks for page 1; a call with no activity is instead replayed by
            // onActivityCreated.
            loadData(true);
            firstLoad = false;
        }
    }

    /**
     * Toggles the refresh frame, not the list itself; before onCreateView has found the frame it
     * does nothing.
     */
    private void setListVisible(boolean visible) {
        if (refreshLayout == null) {
            return;
        }

        if (visible) {
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    protected PtrFrameLayout refreshLayout;

    /**
     * onCreateView passes the refreshLayout field itself, which the settings below act on.
     */
    protected void initRefreshLayout(PtrFrameLayout frmLayout) {
        if (frmLayout == null) {
            return;
        }

        // A pull must reach 1.2 times the header height to refresh, and setPullToRefresh(false)
        // starts the refresh on release rather than during the pull.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);

        PtrHeader header = new PtrHeader(AppPrefs.getAppContext());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                StatisticReporter.sendEvent("main_refresh");
                // A pull reloads page 1 through the same path as the first load.
                loadData(true);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Kept in a field because the adapter and both cache methods read their preference keys
        // from it.
        cacheKeys = createCacheKeyProvider();

        View contentView = inflater.inflate(R.layout.special, container, false);

        bindLoadingViews(contentView);
        setLoadingState(1);

        recyclerView = (RecyclerViewP) contentView.findViewById(R.id.rv_listview);
        LinearLayoutManager manager = new LinearLayoutManager(AppPrefs.getAppContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // The frame stays hidden until a network page or the cache has been shown.
        setListVisible(false);

        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
                    Toast.makeText(AppPrefs.getAppContext(), R.string.show_status_too_many_retires, Toast.LENGTH_SHORT).show();
                } else {
                    setLoadingState(1);
                    // A retry from the full error view reloads page 1.
                    loadData(true);
                }
            }
        });

        refreshLayout = (PtrFrameLayout) contentView.findViewById(R.id.list_view_frame);
        initRefreshLayout(refreshLayout);

        initAdapter();
        return contentView;
    }

    protected void initAdapter() {
        // Built once. The items list and adapter are kept for the life of the fragment, and each
        // new view's list gets that adapter.
        if (adapter == null) {

            items = new ArrayList<>();
            adapter = new AppListAdapter(getActivity(), items);

            final View headerView = createHeaderView(recyclerView);
            if (headerView != null) {
                adapter.addHeaderView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
                    @Override
                    protected View onCreateView(ViewGroup parent) {
                        return headerView;
                    }
                });
            }

            // The footer retry repeats the network check of the error view, then asks for the next
            // page with loadData(false).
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

            if (footView != null) {
                adapter.addFooterView(new RecyclerViewP.HeaderFooterItemAdapter.ViewHolderWrapper() {
                    @Override
                    protected View onCreateView(ViewGroup parent) {
                        return footView;
                    }
                });
            }

            // Unlike PageListFragment, the footer is reset only here, when the adapter is first
            // built.
            setFootState(0);

            // The same LoadMoreController serves the whole life of the fragment, so its
            // loadingMore flag is the one the callbacks clear.
            adapter.setLoadMoreListener(getLoadMoreHandler());
            adapter.setEventProvider(cacheKeys);
        }
        recyclerView.setAdapter(adapter);
    }

    protected LoadMoreController getLoadMoreHandler() {

        if (loadMoreHandler == null) {
            loadMoreHandler = new LoadMoreController() {
                @Override
                public boolean isLastPage() {
                    // Example: page 3 of 3 gives true and page 1 of 3 false; before any page both
                    // are 0 and it gives true.
                    return currentPage >= pageCount;
                }

                @Override
                public void loadMore() {

                    if (loadingMore) {
                        return;
                    }

                    loadingMore = true;

                    setFootState(1);
                    // false makes loadFromNetwork ask for page 2 when the call is on page 1,
                    // otherwise the call's next page.
                    loadData(false);
                }

                @Override
                public boolean isIdle() {
                    return !loadingMore;
                }
            };
        }

        return loadMoreHandler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays a loadData() that arrived before the activity existed.
        if (pendingLoad) {
            pendingLoad = false;
            loadData();
        }
    }

    /**
     * When set, the cache read is skipped and offline loads go straight to the network.
     */
    boolean networkOnly = false;
    boolean firstLoad = true;
    boolean pendingLoad = false;

    /**
     * Offline with rows already shown it still goes to the network; only an empty list tries the
     * cache first.
     */
    private void loadData(boolean isDisplay) {
        if (NetworkUtils.isAvailable()) {
            loadFromNetwork(isDisplay);
        } else {
            if (ListUtils.isEmpty(items)) {
                loadCacheThenNetwork(isDisplay);
            } else {
                loadFromNetwork(isDisplay);
            }
        }
    }

    protected void loadCacheThenNetwork(final boolean isDisplay) {
        if (isActivityNull()) {
            return;
        }

        if (networkOnly) {
            loadFromNetwork(isDisplay);
        } else {
            // Runs on an io thread and emits one SpecialBean, or an error that sends the load to
            // the network instead.
            Observable<SpecialBean<App, Banner, Topic>> cache = Observable.create(new Observable.OnSubscribe<SpecialBean<App, Banner, Topic>>() {
                @Override
                public void call(Subscriber<? super SpecialBean<App, Banner, Topic>> subscriber) {

                    // The timestamp and the JSON share the first key, cacheKeys.getTitle(), with
                    // getIconUrl() and getPackageName() as second keys; saveToCache writes the
                    // same pair, so the two places must stay matched.
                    String cacheTime = PrefsUtil.getStringPref(AppPrefs.getAppContext(), cacheKeys.getTitle(), cacheKeys.getIconUrl(), null);

                    if (cacheTime == null) {
                        subscriber.onError(new IllegalArgumentException("cache time is null"));
                    } else {
                        // cached data older than one day counts as expired
                        if ((System.currentTimeMillis() - Long.parseLong(cacheTime)) > (1000 * 60 * 60 * 24)) {
                            subscriber.onError(new IllegalArgumentException("cache time is time out"));
                        }

                        String json = PrefsUtil.getStringPref(AppPrefs.getAppContext(), cacheKeys.getTitle(), cacheKeys.getPackageName(), null);
                        if (TextUtils.isEmpty(json)) {
                            subscriber.onError(new IllegalArgumentException("cache data is null"));
                        } else {
                            Gson gson = new Gson();
                            // The TypeToken keeps the three type arguments, which a plain class
                            // literal would lose to erasure.
                            SpecialBean<App, Banner , Topic> special = gson.fromJson(json, new TypeToken<SpecialBean<App, Banner, Topic>>() {
                            }.getType());

                            // A bean that parses but holds no apps counts as a miss, like no cache
                            // at all.
                            if (special == null || special.getList() == null || special.getList().isEmpty()) {
                                subscriber.onError(new IllegalArgumentException("cache data convert error"));
                            } else {
                                subscriber.onNext(special);
                                subscriber.onCompleted();
                            }
                        }
                    }
                }
            });

            // The cached page is rendered on the main thread; an error anywhere in the chain falls
            // back to loadFromNetwork with the same isDisplay.
            cache.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SpecialBean<App, Banner, Topic>>() {
                @Override
                public void call(SpecialBean<App, Banner , Topic> list) {
                    showSpecialBean(list);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    loadFromNetwork(isDisplay);
                }
            });
        }
    }

    /**
     * Replaces items with the cached page mixed with its topics, and sets currentPage and
     * pageCount from it, which isLastPage then reads.
     */
    protected void showSpecialBean(SpecialBean<App, Banner, Topic> list) {
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();

        PageBean pages = list.getPage();
        currentPage = pages.getNowPage();
        pageCount = pages.getPageCount();

        List<Object> mixup = mixTopics(list.getList(), list.getTopic());

        items.addAll(mixup);

        if (currentPage == pageCount) {
            showNoMore();
            setFootState(3);
        } else {
            showHasMore();
            setFootState(1);
        }

        finishRefresh();

        showBanners(list.getBanner());

        adapter.notifyDataSetChanged();

        setListVisible(true);
        setLoadingState(0);
    }


    /**
     * isDisplay true always asks for page 1; false asks for a following page.
     */
    protected void loadFromNetwork(final boolean isDisplay) {

        specialCall = getSpecialCall();
        specialCallback = getSpecialCallback();

        // Null from either subclass factory shows the full error state 2 and sends nothing.
        if ((specialCall == null) || (specialCallback == null)) {
            setLoadingState(2);
            return;
        }

        if (isDisplay) {
            specialCall.enqueuePage(1, specialCallback);
        } else {
            // With page 1 shown, page 2 is asked explicitly. Otherwise the next page after the
            // last one parsed.
            if (specialCall.getCurrentPage() == 1) {
                specialCall.enqueuePage(2, specialCallback);
            } else {
                specialCall.enqueueNextPage(specialCallback);
            }
        }
    }


    /**
     * Built once by createSpecialCall and reused, so getCurrentPage and getRequestPage read one
     * object across requests.
     */
    protected SpecialCall<App, Banner, Topic> getSpecialCall() {
        if (specialCall == null) {
            specialCall = createSpecialCall();
        }

        return specialCall;
    }

    protected Callback<SpecialResponse<App, Banner, Topic>> getSpecialCallback() {
        if (specialCallback == null) {
            specialCallback = createCallback();
        }

        return specialCallback;
    }

    /**
     * Also stores the new callback in specialCallback, so calling this directly replaces the
     * shared callback.
     */
    protected Callback<SpecialResponse<App, Banner, Topic>> createCallback() {

        specialCallback = new Callback<SpecialResponse<App, Banner, Topic>>() {

            @Override
            public void onSuccess(Call<SpecialResponse<App, Banner, Topic>> call, SpecialResponse<App, Banner, Topic> response) {
                // Cleared before the isAdded check, so a late response after detach still frees
                // load-more.
                loadingMore = false;

                if (!isAdded()) {
                    return;
                }
                // A response that ServiceProxy.isSuccess rejects is handled as an error without a
                // throwable.
                if (ServiceProxy.isSuccess(response)) {
                    onResponse(call, response);
                } else {
                    onLoadError(call, null);
                }
            }

            @Override
            public void onFailure(Call<SpecialResponse<App, Banner, Topic>> call, Throwable e) {
                loadingMore = false;

                if (!isAdded()) {
                    return;
                }

                onLoadError(call, e);
            }
        };

        return specialCallback;
    }

    /**
     * Checks the response, records page info, then passes rendering to showPageData through
     * AsyncHelper.runAsync.
     */
    protected void onResponse(final Call<SpecialResponse<App, Banner, Topic>> call, SpecialResponse<App, Banner, Topic> response) {
        specialData = extractData(response);
        if (specialData == null) {
            onLoadError(call, null);
            return;
        }

        final SpecialBean<App, Banner, Topic> bean = specialData;

        if (bean.getList() == null || bean.getPage() == null) {
            onLoadError(call, null);
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        PageBean pages = bean.getPage();
        // Set before the async step, because showPageData and isLastPage read them.
        currentPage = pages.getNowPage();
        pageCount = pages.getPageCount();

        final List<Topic> topicList = bean.getTopic();
        final List<App> appList = bean.getList();

        // showPageData gets whatever list this action is called with, together with the bean and
        // topics captured above.
        AsyncHelper.runAsync(appList, new Action1<List<App>>() {
            @Override
            public void call(List<App> appList) {
                showPageData(bean, appList, topicList);
            }
        });

    }

    /**
     * Empty pages are skipped, a non-empty page 1 replaces items and is saved to the cache, and
     * later pages are appended.
     */
    protected void showPageData(SpecialBean<App, Banner, Topic> bean, List<App> appList, List<Topic> topicList) {
        if (ListUtils.isEmpty(appList)) {

            if (currentPage == 1) {
                // The banners of page 1 still show even when it has no apps.
                showBanners(bean.getBanner());
            }

            // Empty pages are skipped by asking for the next one at once, until pageCount is
            // reached; the last one ends the loading and the refresh.
            if (currentPage < pageCount) {
                // Example: an empty page 2 of 4 fetches page 3 at once; an empty page 4 of 4 ends
                // with footer state 3.
                loadData(false);
            } else {
                setFootState(3);
                finishRefresh();
                setLoadingState(0);
                setListVisible(true);
            }
        } else {

            List<Object> mixup = mixTopics(appList, topicList);

            // Items are cleared only once a non-empty page 1 arrives, so during a refresh the old
            // rows stay on screen until then.
            if (currentPage == 1) {
                items.clear();
                saveToCache((PageListBean<App>) bean);
                showBanners(bean.getBanner());
            }

            items.addAll(mixup);

            // Example: page 3 of 3 calls showNoMore and sets footer state 3; page 2 of 3 calls
            // showHasMore and sets footer state 1.
            if (currentPage == pageCount) {
                showNoMore();
                setFootState(3);
            } else {
                showHasMore();
                setFootState(1);
            }

            finishRefresh();

            adapter.notifyDataSetChanged();

            setLoadingState(0);
            setListVisible(true);

            loadStatus = PtrHeader.STATUS_REFRESH_COMPLETE;
        }
    }

    // Inserts a topic at every topicInterval-th position while topics remain.
    protected List<Object> mixTopics(List<App> appList, List<Topic> topicList) {

        // Example: topicInterval 5, 8 apps and 2 topics give 9 entries, with a topic at index 4
        // and the 8 apps in the other slots. The second topic would need a 10th slot. Returns null
        // for a null or empty appList; callers here only pass non-empty lists.
        List<Object> mixup = new ArrayList<>();

        if (appList == null || appList.isEmpty()) {
            mixup = null;
        } else {
            int size = appList.size();

            if (topicList != null && !topicList.isEmpty()) {
                // A copy, so taking topics off its front leaves the caller's list intact.
                List<Topic> topics = new ArrayList<Topic>(topicList);
                // Positions count from 0 within this page's block, not within items.
                for (int i = 0; i < size; i++) {
                    int totalSize = mixup.size();

                    if ((((totalSize + 1) % topicInterval) == 0)
                            && !topics.isEmpty()) {
                        mixup.add(topics.get(0));
                        topics.remove(0);
                        // the app at i takes the next slot
                        i--;
                    } else {
                        mixup.add(appList.get(i));
                    }
                }
            } else {
                mixup.addAll(appList);
            }
        }

        return mixup;
    }

    protected abstract void showBanners(List<Banner> banners);

    public abstract View createHeaderView(ViewGroup parent);

    protected abstract void showNoMore();

    protected abstract void showHasMore();


    private SpecialBean<App, Banner, Topic> extractData(SpecialResponse<App, Banner, Topic> response) {
        // A null response gives null, which onResponse treats as an error.
        return response == null ? null : response.getData();
    }

    protected abstract SpecialCall<App, Banner, Topic> createSpecialCall();

    /**
     * Reached from both callback methods and from onResponse on bad data; loadStatus is set before
     * finishRefresh so the header gets the no-network status.
     */
    protected void onLoadError(Call<SpecialResponse<App, Banner, Topic>> call, Throwable e) {

        // A failed page 1 keeps an existing list on screen and shows the full error view only
        // when nothing is loaded. A failed later page sets footer state 2.
        int requestPage = specialCall.getRequestPage();

        loadStatus = PtrHeader.STATUS_WITHOUT_NETWORK;
        finishRefresh();

        if (requestPage == 1) {
            if (ListUtils.isEmpty(items)) {
                setLoadingState(2);
            }
        } else {
            setFootState(2);
        }
    }

    /**
     * Writes page 1 as JSON on an io thread; a null or empty list is not saved, so an earlier
     * cache stays in place.
     */
    protected void saveToCache(final PageListBean<App> pageList) {

        if (pageList == null || pageList.getList() == null || pageList.getList().isEmpty()) {
            return;
        }

        Observable<Boolean> cacheObservable = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Gson gson = new Gson();
                // The JSON is written before the timestamp; the timestamp is the decimal
                // millisecond string that loadCacheThenNetwork parses with Long.parseLong.
                String json = gson.toJson(pageList);

                PrefsUtil.putStringPref(AppPrefs.getAppContext(), cacheKeys.getTitle(), cacheKeys.getPackageName(), json);
                PrefsUtil.putStringPref(AppPrefs.getAppContext(), cacheKeys.getTitle(), cacheKeys.getIconUrl(), System.currentTimeMillis() + "");
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });

        cacheObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                Log.e(logTag, "CACHE data save complete");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(logTag, "CACHE data save error" + throwable);
            }
        });
    }

    public abstract PushState createCacheKeyProvider();

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the header and footer views, which initAdapter hands to the next view's list.
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing before the frame is found; the header receives loadStatus before the frame is
     * told to complete.
     */
    protected void finishRefresh() {
        if (refreshLayout != null) {
            View headerView = refreshLayout.getHeaderView();
            if (headerView instanceof PtrHeader) {
                ((PtrHeader) headerView).setCompleteStatus(loadStatus);
            }

            // Complete only while the layout reports its loading status; on reflection failure complete anyway.
            boolean loading = true;
            try {
                Class<? extends PtrFrameLayout> layoutClass = refreshLayout.getClass();
                // getDeclaredField searches only the runtime class, so with a subclass of
                // PtrFrameLayout it throws and refreshComplete runs anyway.
                Field statusField = layoutClass.getDeclaredField("mStatus");
                statusField.setAccessible(true);
                // The field value is cast to Byte; any other type throws ClassCastException, which
                // the catch below also takes.
                loading = (PtrFrameLayout.PTR_STATUS_LOADING == (Byte) statusField.get(refreshLayout));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (loading) {
                refreshLayout.refreshComplete();
            }
        }
    }

    @Override
    public void restoreTag(String key) {
        // Kept so getSupportTag returns the restored key instead of building a new one.
        supportTag = key;
    }

    @Override
    public String getSupportTag() {
        // Example: a subclass Foo with hashCode 1234 gets Foo1234, built once and then kept.
        if (TextUtils.isEmpty(supportTag)) {
            supportTag = getClass().getSimpleName() + hashCode();
        }
        return supportTag;
    }
}
