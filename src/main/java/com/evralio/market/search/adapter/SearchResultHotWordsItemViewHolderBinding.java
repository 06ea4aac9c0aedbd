/*
 * Connects a hot-word block holder to its layout: the constructor finds the word grid, the refresh
 * container and its icon by id and assigns them to the holder. fillHotWords in the adapter relies
 * on all three being present. unbind nulls them once.
 */
package com.evralio.market.search.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evralio.market.custonview.GridLayout;
import com.yyp.market.R;

public class SearchResultHotWordsItemViewHolderBinding<T extends SearchResultHotWordsItemViewHolder> implements Unbinder {
    protected T target;

    public SearchResultHotWordsItemViewHolderBinding(T target, Finder finder, Object source) {
        this.target = target;

        // The grid is looked up as the project's own GridLayout type, whose column count and
        // LayoutParams the adapter sets directly.
        target.searchRecommend = finder.findRequiredViewAsType(source, R.id.search_recommendation_content, "field 'searchRecommend'", GridLayout.class);
        target.refreshView = finder.findRequiredViewAsType(source, R.id.refresh_view, "field 'refreshView'", LinearLayout.class);
        target.refreshIcon = finder.findRequiredViewAsType(source, R.id.refresh_icon, "field 'refreshIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a repeated unbind, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.searchRecommend = null;
        target.refreshView = null;
        target.refreshIcon = null;
        this.target = null;
    }
}
