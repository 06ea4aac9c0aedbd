/*
 * Describes one management row: title and icon resource ids, the activity a tap opens, a
 * statistics key and an optional subtitle. Only the subtitle and stat key can change after
 * construction. A null or empty subtitle hides the subtitle line, and the adapter picks its status
 * binder by comparing activityClass by identity.
 */
package com.evralio.market.manger.management;

import com.evralio.market.base.AnimatedBaseActivity;

public class ManagementItem {
    private int titleRes;
    private int iconRes;
    private Class<? extends AnimatedBaseActivity> activityClass;
    private String statKey;
    private String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public ManagementItem(int titleRes, int iconRes, Class<? extends AnimatedBaseActivity> activityClass) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.activityClass = activityClass;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class<? extends AnimatedBaseActivity> getActivityClass() {
        return activityClass;
    }

    public String getStatKey() {
        return statKey;
    }

    public void setStatKey(String statKey) {
        this.statKey = statKey;
    }
}
