/*
 * Screen width in pixels from the activity's display metrics.
 */
package com.evralio.market.util;

import android.app.Activity;

public class ScreenUtils {

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
