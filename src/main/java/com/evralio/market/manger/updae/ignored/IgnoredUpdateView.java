/*
 * Calls the presenter makes on its screen: show a list, show a message, drop one app, close.
 */
package com.evralio.market.manger.updae.ignored;

import com.evralio.market.mode.App;

import java.util.List;

interface IgnoredUpdateView {

    void showApps(List<App> apps);

    void showMessage(String message);

    void removeApp(App app);

    void close();

}
