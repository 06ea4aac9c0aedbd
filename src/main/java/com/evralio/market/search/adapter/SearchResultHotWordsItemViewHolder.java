/*
 * Holder for the hot-words block of the search screen: a refresh icon, the refresh area around it
 * and a GridLayout of recommended words. The constructor runs ButterKnife.bind on the item view,
 * so the fields are set once construction returns.
 */
package com.evralio.market.search.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.custonview.GridLayout;
import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchResultHotWordsItemViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder{

    @BindView(R.id.refresh_icon)
    ImageView refreshIcon;
    @BindView(R.id.refresh_view)
    LinearLayout refreshView;
    @BindView(R.id.search_recommend)
    GridLayout searchRecommend;

    public SearchResultHotWordsItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
