/*
 * Hosts the uninstall screen: a tab strip over a two-page ViewPager, where UninstallPagerAdapter
 * builds each page. Each page registers an AppListUpdater with AppDataManager. In onDestroy the
 * activity walks the pager's current children and unregisters each updater it finds in a child's
 * tag.
 */
package com.evralio.market.manger.uninstall;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.PagerSlidingTabStripNative;
import com.evralio.market.data.AppDataManager;
import com.yyp.market.R;

public class AppUninstallActivity extends AnimatedBaseActivity {
    private AppDataManager appDataManager;
    private PagerSlidingTabStripNative tabs;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_uninstall);
        // Kept so that onDestroy can unregister the pages' updaters.
        appDataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        initViews();
    }

    private void initViews() {
        initTitle();
        tabs = (PagerSlidingTabStripNative) findViewById(R.id.tabs);
        pager= (ViewPager) findViewById(R.id.pager);

        UninstallPagerAdapter adapter = new UninstallPagerAdapter(this);
        pager.setAdapter(adapter);

        // Called after the pager has its adapter, so the strip is linked to a pager that already
        // has its pages.
        tabs.setViewPager(pager);

        // 居中显示
        tabs.setShouldExpand(true);
    }

    private void initTitle() {
        setLeftTitle(R.string.title_app_uninstall);
    }

    @Override
    protected void onDestroy() {
        // This null check covers teardown before initViews has run. Each page's updater, its
        // view's tag, stops observing the data manager.
        if (pager != null) {
            pager.clearOnPageChangeListeners();
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The cast relies on UninstallPagerAdapter tagging every page view with its
                // AppListUpdater.
                appDataManager.unregisterObserver((AppListUpdater) pager.getChildAt(i).getTag());
            }
        }
        super.onDestroy();
    }
}
