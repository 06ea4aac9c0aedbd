/*
 * Hosts two pages, the soft picks and a classify child, in a tab pager and loads each page when
 * its tab is selected. onTabSelected posts a message whose what field is the tab position, delayed
 * 300 ms. TabHandler then calls loadData on that page and reports its title as a statistic. Both
 * pages are kept alive off screen, and showing the fragment again re-dispatches the current page.
 */
package com.evralio.market.applist.tab;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evralio.market.applist.TabPagerFragment;
import com.evralio.market.applist.adapter.TabsPagerAdapter;
import com.evralio.market.applist.assort.ClassifyChildFragment;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.ui.WeakBaseHandler;

import java.util.ArrayList;

/**
 * @explain 精选,分类
 */
public class TabFragment extends TabPagerFragment {
    /**
     * Titles map by index to tabFragments: 精选 to SoftFragment and 分类 to the classify page.
     */
    private static String[] tabTitles = {"精选", "分类"};
    private ArrayList<BaseFragment> tabFragments;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoftFragment softFragment = new SoftFragment();
        ClassifyChildFragment classifyFragment = ClassifyChildFragment.newInstance(2);
        tabFragments = new ArrayList<>();
        tabFragments.add(softFragment);
        tabFragments.add(classifyFragment);
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabTitles);
        tabsPagerAdapter.setFragments(tabFragments);
        setPagerAdapter(tabsPagerAdapter);
        // The limit equals the page count, 2, so neither page is destroyed when off screen.
        setOffscreenPageLimit(tabFragments.size());
        // Selects the first tab explicitly so its page loads without user input.
        onTabSelected(0);
    }

    @Override
    protected void onTabSelected(int position) {
        super.onTabSelected(position);
        // Each call sends its own delayed message, so every selection triggers another loadData.
        handler.sendEmptyMessageDelayed(position, 300);
    }

    /**
     * Initialized at construction, so it exists before onActivityCreated calls onTabSelected.
     */
    private Handler handler = new TabHandler(this);

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchPageSelected(getCurrentPage());
        }
    }

    @Override
    protected void onTabClicked(int position, String title) {
        super.onTabClicked(position, title);
    }

    protected static class TabHandler extends WeakBaseHandler<TabFragment> {
        public TabHandler(TabFragment host) {
            super(host);
        }

        @Override
        public void dispatchMessage(Message msg, TabFragment host) {
            int position = msg.what;
            // Runs after tabFragments is filled in onActivityCreated; the position must be 0 or 1.
            BaseFragment baseFragment = host.tabFragments.get(position);
            baseFragment.loadData();
            StatisticReporter.sendEvent(baseFragment.getTitle());
        }
    }

}
