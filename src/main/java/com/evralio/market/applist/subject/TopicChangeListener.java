/*
 * Callback that TopicAdapter invokes after each notifyDataSetChanged refresh.
 */
package com.evralio.market.applist.subject;

public interface TopicChangeListener {
	public void onDataChanged();
}
