/*
 * Shows one pager page's list of installed apps from AppDataManager. The constructor registers
 * with the manager and then loads at once. refresh refills a single reused list and passes it to
 * the adapter, or swaps in the empty view when there are no apps. Install and remove notifications
 * trigger a reload. The updater stays registered until AppUninstallActivity unregisters it,
 * finding it through the page view's tag.
 */
package com.evralio.market.manger.uninstall;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

import java.util.ArrayList;

/**
 * Keeps one page's list in step with AppDataManager. type is the pager position: 0 reads
 * getUserApps, any other value reads getSystemApps.
 */
class AppListUpdater implements DataObserver {
    private UninstallAppAdapter adapter;
    private View view;
    private int type;
    /**
     * After setApps, the adapter holds this same list, so clearing and refilling it changes the
     * adapter's data in place.
     */
    private ArrayList<InstalledApp> apps;

    AppListUpdater(UninstallAppAdapter adapter, View view, int type) {
        this.adapter = adapter;
        this.view = view;
        this.type = type;
        // Registering here means every instance must later be unregistered; the activity does this
        // in onDestroy.
        AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
        refresh();
    }

    private void refresh() {
        if (apps == null) {
            apps = new ArrayList<>();
        } else {
            apps.clear();
        }

        if (type == 0) {
            apps.addAll(AppDataManager.getInstance(AppPrefs.getAppContext()).getUserApps().values());
        } else {
            apps.addAll(AppDataManager.getInstance(AppPrefs.getAppContext()).getSystemApps().values());
        }

        // On the empty path the list view is hidden, and the adapter is neither updated nor
        // notified.
        if (apps.isEmpty()) {
            showEmptyView();
        } else {
            showList();
            adapter.setApps(apps);
            adapter.notifyDataSetChanged();
        }
    }

    private void showEmptyView() {
        view.findViewById(R.id.rv).setVisibility(View.GONE);
        view.findViewById(R.id.fl_empty).setVisibility(View.VISIBLE);
        TextView emptyContentText = (TextView) view.findViewById(R.id.tv_empty_content);
        emptyContentText.setText(R.string.no_uninstalled_app);
        emptyContentText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.default_icon_trash, 0, 0);
    }

    private void showList() {
        view.findViewById(R.id.fl_empty).setVisibility(View.GONE);
        view.findViewById(R.id.rv).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged(DataEvent event, Object msg) {
        // Non-Pair messages are ignored; only a Pair whose first element is the remove key or the
        // install key triggers a reload.
        if (msg instanceof Pair) {
            Pair pair = (Pair) msg;
            if (pair.first.equals("pref.app.remove") || pair.first.equals("pref.app.install")) {
                refresh();
            }
        }
    }
}
