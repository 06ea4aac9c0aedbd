/*
 * Row holder for a search history entry, holding its title text, a go view and a divider. The
 * constructor passes the row view up, then calls ButterKnife.bind so all three fields are set
 * before the holder is used.
 */
package com.evralio.market.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchResultHistoryItemViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {


    @BindView(R.id.history_item_title)
    TextView historyItem;

    @BindView(R.id.history_go)
    View historyGo;

    @BindView(R.id.history_divider)
    View divider;

    public SearchResultHistoryItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
