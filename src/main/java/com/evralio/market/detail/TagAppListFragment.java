/*
 * Shows a paged list of apps for one tag, built on PageListFragment. newInstance stores the tag
 * under ARG_NAME, and onCreate reads it into pageName. createPageCall asks HttpClient for the list
 * for that tag, and extractPageList unwraps each response's data. The list is refreshed on every
 * resume. The cache key, cache-key provider, header view and item-binding hooks all return null or
 * do nothing.
 */
package com.evralio.market.detail;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.PageListFragment;
import com.evralio.market.base.PushState;
import com.evralio.market.mode.App;

import java.util.List;

/**
 * Android分类Tag应用列表页
 */
public class TagAppListFragment extends PageListFragment {
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    public static String ARG_NAME = "name";
    public String pageName;

    public static TagAppListFragment newInstance(String tag) {
        TagAppListFragment fragment = new TagAppListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When no arguments were set, pageName stays null and is passed as-is to the tag
            // request.
            pageName = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter may not exist yet on the first resume, so the refresh runs only once one has
        // been created.
        if (getAdapter() != null) {
            getAdapter().refresh(false, true);
        }
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected void bindItems(List<App> list) {

    }

    @Override
    protected void onFirstPageLoaded() {

    }

    @Override
    protected PageListBean<App> extractPageList(PageListResponse<App> response) {
        // A null response gives a null page list instead of throwing.
        return response != null ? response.getData() : null;
    }

    @Override
    protected PageCall<App> createPageCall() {
        // Requests the app list for the tag read in onCreate.
        return HttpClient.get().getDataListByTag(pageName);
    }

    @Override
    protected View createHeaderView(ViewGroup container) {
        return null;
    }

    @Override
    protected PushState createCacheKeyProvider() {
        return null;
    }
}
