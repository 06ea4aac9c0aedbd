package com.evralio.market.custonview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that works like a list adapter: subclasses only build or refill a page view in
 * {@link #getView}. Pages the pager destroys are kept and handed back as convertView, so a
 * banner that loops over many positions only ever creates a few views. All pages are assumed to
 * share one layout.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> scrapViews = new ArrayList<>();

    /**
     * Returns the view for a pager position.
     *
     * @param position    the pager position, not yet passed through {@link #getPosition(int)}
     * @param convertView a recycled page to refill, or null when a new one must be created
     * @param container   the pager, for inflating with the right layout params
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    /**
     * Maps a pager position to a data position. The identity here; adapters that report more
     * pages than items (an endless loop) override it.
     */
    public int getPosition(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so changed data shows at once. Rebuilding is
     * cheap because the old views are recycled.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
