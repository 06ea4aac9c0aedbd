/*
 * Connects a suggestion row holder to its layout by finding the suggestion text and its divider by
 * id. The adapter toggles the divider on the last row. unbind clears both fields and fails on a
 * repeated call.
 */
package com.evralio.market.search.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

public class SearchResultSuggestionItemViewHolderBinding<T extends SearchResultSuggestionItemViewHolder> implements Unbinder {
    protected T target;

    public SearchResultSuggestionItemViewHolderBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.tvSuggestion = finder.findRequiredViewAsType(source, R.id.tv_suggestion, "field 'tvSuggestion'", TextView.class);
        // The divider is looked up as a plain View because the adapter only changes its
        // visibility.
        target.vDivider = finder.findRequiredView(source, R.id.v_divider, "field 'vDivider'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvSuggestion = null;
        target.vDivider = null;
        this.target = null;
    }
}
