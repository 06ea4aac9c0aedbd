/*
 * Supplies the two fixed pages of the uninstall pager. Position 0 is user apps and position 1 is
 * system apps. instantiateItem inflates a page with a vertical list, creates an
 * UninstallAppAdapter whose mode is the position, and tags the page with a new AppListUpdater that
 * loads and tracks that page's data. The page view itself is the key object, which
 * isViewFromObject and destroyItem rely on.
 */
package com.evralio.market.manger.uninstall;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class UninstallPagerAdapter extends PagerAdapter {
    /**
     * Indexed by pager position; getPageTitle reads it, and the constructor fills both entries.
     */
    private String[] titles = new String[2];
    private Activity activity;

    public UninstallPagerAdapter(Activity activity) {
        this.activity = activity;
        titles[0] = AppPrefs.getAppContext().getString(R.string.user_apps);
        titles[1] = AppPrefs.getAppContext().getString(R.string.sys_apps);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A throwaway RelativeLayout serves as the parent, so the root gets layout params without
        // being attached; the page is then added to the container.
        View contentView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(
                R.layout.uninstall_layout, new RelativeLayout(container.getContext()), false);
        RecyclerViewP uninstallListView = (RecyclerViewP) contentView.findViewById(R.id.rv);
        uninstallListView.setLayoutManager(new LinearLayoutManager(AppPrefs.getAppContext()));
        UninstallAppAdapter adapter = new UninstallAppAdapter(activity, position);
        uninstallListView.setAdapter(adapter);
        // The tag is how AppUninstallActivity later finds this page's updater in order to
        // unregister it.
        contentView.setTag(new AppListUpdater(adapter, contentView, position));
        container.addView(contentView);
        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
