/*
 * Row holder for one recommended search keyword, with a keyword text view and a divider; the
 * fields are package-private so the binder classes in this package can assign them.
 */
package com.evralio.market.search.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchRecommendWordViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {

    @BindView(R.id.tv_recommend_key)
    TextView tvRecommendKey;
    @BindView(R.id.v_divider)
    View vDivider;

    protected SearchRecommendWordViewHolder() {
        super(null);
    }
}
