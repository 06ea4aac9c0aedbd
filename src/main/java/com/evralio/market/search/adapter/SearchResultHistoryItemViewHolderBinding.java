/*
 * Connects a history row holder to its layout: the constructor looks up the keyword text, the go
 * button and the divider by id in source and stores them on the holder. unbind clears those fields
 * and the stored target.
 */
package com.evralio.market.search.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

public class SearchResultHistoryItemViewHolderBinding<T extends SearchResultHistoryItemViewHolder> implements Unbinder {
    protected T target;

    public SearchResultHistoryItemViewHolderBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.historyItem = finder.findRequiredViewAsType(source, R.id.history_item, "field 'historyItem'", TextView.class);
        target.historyGo = finder.findRequiredView(source, R.id.history_go, "field 'historyGo'");
        target.divider = finder.findRequiredView(source, R.id.v_divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.historyItem = null;
        target.historyGo = null;
        target.divider = null;
        this.target = null;
    }
}
