/*
 * Holds the banner image and title views of a topic row. AppListAdapter writes position on each
 * bind, and its click listener reads it to find the tapped Topic.
 */
package com.evralio.market.applist.adapter;

import android.view.View;
import android.widget.TextView;

import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.custonview.SimpleView;
import com.yyp.market.R;

public class TopicViewHolder extends RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder {
	public SimpleView banner;
	public TextView title;
	public int position;

	public TopicViewHolder(View itemView) {
		super(itemView);
		this.banner = (SimpleView) itemView.findViewById(R.id.banner_image);
		this.title = (TextView) itemView.findViewById(R.id.topic_title);
	}
}
