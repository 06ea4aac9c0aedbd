/*
 * Content holder for one manager list row within RecyclerViewP.HeaderFooterItemAdapter. The icon,
 * title and subtitle views are looked up once, so binding only fills them.
 */
package com.evralio.market.manger;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

/**
 * 管理页的一行：图标、标题和副标题
 */
public class ManagerItemViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;

    public ManagerItemViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null when the row layout lacks an id, so a field can be null.
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
    }
}
