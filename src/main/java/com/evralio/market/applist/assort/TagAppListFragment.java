/*
 * Lists the apps for one page of ClassifyPagerFragment, using the paging of PageListFragment.
 * newInstance supplies the tag, the category id and the class type as arguments. createPageCall
 * requests the whole category when the tag equals the category, and otherwise requests by tag and
 * class type. Each onResume asks an existing adapter to refresh, and the cache key provider is
 * created once with its selection turned off.
 */
package com.evralio.market.applist.assort;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.framework.http.PageCall;
import com.evralio.framework.http.bean.PageListBean;
import com.evralio.framework.http.bean.PageListResponse;
import com.evralio.market.api.HttpClient;
import com.evralio.market.applist.PageListFragment;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.base.PushState;
import com.evralio.market.mode.App;

import java.util.List;

/**
 * 按照标签分类
 */
public class TagAppListFragment extends PageListFragment {

    private String tagName;
    private String category;
    private String classType;

    public TagAppListFragment() {
    }

    /**
     * Returns the base type so callers can keep the pages in a BaseFragment list.
     */
    public static BaseFragment newInstance(String tag,String category,String classType) {
        TagAppListFragment fragment = new TagAppListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("category", category);
        bundle.putString("classtype", classType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tagName = getArguments().getString("tag");
            category = getArguments().getString("category");
            classType = getArguments().getString("classtype");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getAdapter() != null) {
            getAdapter().refresh(false, true);
        }
    }

    @Override
    protected void bindItems(List<App> apps) {}

    @Override
    protected void onFirstPageLoaded() {}

    @Override
    protected PageListBean<App> extractPageList(PageListResponse<App> response) {
        // A null response gives a null page list rather than an exception.
        return response != null ? response.getData() : null;
    }

    @Override
    protected PageCall<App> createPageCall() {
        // The tag equals the category on the "all" page
        if (equal(tagName, category)) {
            return HttpClient.get().getDataListByCate(category);
        } else {
            return HttpClient.get().getDataListByTag(tagName, classType);
        }
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        return null;
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    @Override
    protected PushState createCacheKeyProvider() {
        if (cacheKeys == null) {
            // Created on first use and returned again on later calls.
            cacheKeys = new PushState();
            cacheKeys.setSelected(false);
        }
        return cacheKeys;
    }

    public static boolean equal(Object a, Object b) {
        // Null-safe equality: null matches only null, and otherwise a.equals(b) decides.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void loadData() {
        super.loadData();
    }
}
