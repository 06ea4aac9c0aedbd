/*
 * Holds the row shown when a list is empty. tv_empty_content is looked up once here, so the
 * adapter only sets its text.
 */
package com.evralio.market.manger;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yyp.market.R;

/**
 * 列表为空时的提示行
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public TextView emptyText;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        emptyText = (TextView) itemView.findViewById(R.id.tv_empty_content);
    }
}
