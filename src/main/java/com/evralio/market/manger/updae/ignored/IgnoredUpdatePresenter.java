/*
 * Connects the ignored-updates view to AppDataManager: it loads the ignored apps, shows their
 * count as the message, and handles cancelling an ignore. The view is closed whenever nothing
 * remains to show.
 */
package com.evralio.market.manger.updae.ignored;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.mode.App;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class IgnoredUpdatePresenter {
    private IgnoredUpdateView uiView;

    private AppDataManager installedAppManager;

    IgnoredUpdatePresenter(IgnoredUpdateView view) {
        this.uiView = view;
        installedAppManager =
                AppDataManager.getInstance(AppPrefs.getAppContext());

    }

    void loadIgnoredApps() {
        // The count is shown before the list is fetched, even when the screen is about to close.
        final int count = installedAppManager.getIgnoreCount();
        showIgnoredCount(count);
        if (count > 0) {
            HashMap<String, App> appHashMap =
                    installedAppManager.getIgnoredApps();
            if (appHashMap != null && !appHashMap.isEmpty()) {
                List<App> list = new ArrayList<>();
                // The list follows the HashMap's iteration order, which has no defined order.
                list.addAll(appHashMap.values());
                uiView.showApps(list);
            } else {
                // A positive count with a null or empty map still closes the screen.
                uiView.close();
            }
        } else {
            uiView.close();
        }
    }

    void unignoreApp(App app) {
        // Only when reinstating succeeds are the row removed and the count refreshed; on failure
        // nothing changes on screen.
        if (installedAppManager.reinstateApp(app)) {
            uiView.removeApp(app);
            final int count = installedAppManager.getIgnoreCount();
            showIgnoredCount(count);
            if (count == 0) {
                uiView.close();
            }
        }
    }

    private void showIgnoredCount(int count) {
        uiView.showMessage(AppPrefs.getAppContext()
                .getString(R.string.ignored_apps, count));
    }
}
