/*
 * Holder for a keyword-tag row: a tag title, an all-apps button and four fixed LinearLayout slots,
 * app0 to app3. No bind call is made here, so the fields stay null until a binder for this class
 * fills them.
 */
package com.evralio.market.search.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchResultKeyTagItemViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder{

    @BindView(R.id.tag_title)
    TextView tagTitle;
    @BindView(R.id.all_app_button)
    TextView allButton;
    @BindView(R.id.app_0)
    LinearLayout app0;
    @BindView(R.id.app_1)
    LinearLayout app1;
    @BindView(R.id.app_2)
    LinearLayout app2;
    @BindView(R.id.app_3)
    LinearLayout app3;

    protected SearchResultKeyTagItemViewHolder() {
        super(null);
    }
}
