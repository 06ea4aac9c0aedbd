/*
 * Hosts the category list screen. It titles the toolbar from the categoryname extra and places a
 * ClassifyPagerFragment in the content container, giving it all the intent extras as arguments.
 * While the activity exists it is registered with AppDataManager as a DataObserver, and it
 * refreshes the download count when download events arrive. onDestroy unregisters it.
 */
package com.evralio.market.applist.assort;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.fragment.FragmentSwitcher;
import com.evralio.market.custonview.DownloadMenuCountLayout;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.yyp.market.R;

public class ClassifyListActivity extends AnimatedBaseActivity implements DataObserver {

    private String categoryName;
    private DownloadMenuCountLayout menuCountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        }
        setContentView(R.layout.fragment_list);
        categoryName = intent.getStringExtra("categoryname");
        setupToolbar();
        FragmentSwitcher fragmentSwitcher = new FragmentSwitcher(getSupportFragmentManager(), R.id.content);
        ClassifyPagerFragment fragment = ClassifyPagerFragment.newInstance();
        // The pager reads tags, classtype, categoryid and categorytag from these extras, so the
        // launching intent must carry them for any tabs to appear.
        fragment.setArguments(intent.getExtras());
        fragmentSwitcher.begin();
        fragmentSwitcher.replace(fragment);
        fragmentSwitcher.commit();
        // Paired with the unregister in onDestroy, so notifications stop once the activity is
        // gone.
        AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
    }

    private void setupToolbar() {
        setLeftTitle(categoryName);
        menuCountLayout = (DownloadMenuCountLayout) findViewById(R.id.menu_right_layout);
        // Sets the first count as soon as the toolbar is built.
        menuCountLayout.defaultDownloadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
    }

    @Override
    public void onDataChanged(DataEvent event, Object obj) {
        // Integer payloads never change the count.
        if (obj instanceof Integer) return;
        // For a Pair, only the download-status key refreshes the count; the upgrade-count key
        // and any other key are ignored.
        if (obj instanceof Pair) {
            Pair pair = (Pair) obj;
            if (!(pair.first.equals("pref.upgrade.num"))) {
                if ("pref.download.status.change".equals(pair.first)) {
                    menuCountLayout.defaultDownloadCount();
                }
            }
        } else if (obj instanceof String) {
            // Both a newly added download and a completed load change the count shown.
            if ("pref.add.new.download".equals(obj) || "pref.download.load.completed".equals(obj)) {
                menuCountLayout.defaultDownloadCount();
            }
        }
    }
}
