/*
 * Holder for one search suggestion row, with the suggestion text and a divider. The constructor
 * hands the row view to the superclass and then runs ButterKnife.bind, so both fields are filled
 * on return.
 */
package com.evralio.market.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchResultSuggestionItemViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {

    @BindView(R.id.tv_suggestion)
    TextView tvSuggestion;
    @BindView(R.id.v_divider)
    View vDivider;

    public SearchResultSuggestionItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
