/*
 * Pairs an app with a mutable selected flag that the must-app grid toggles.
 */
package com.evralio.market.mustapp;

import com.evralio.market.mode.App;

public class SelectableApp {
    public App app;
    public boolean selected;

    public SelectableApp(App app, boolean selected) {
        this.app = app;
        this.selected = selected;
    }
}
