/*
 * Wraps one decoded history word for display; key may be null.
 */
package com.evralio.market.search.model;

public class SearchKeyword {

	@android.support.annotation.Nullable
	public String key;

	public SearchKeyword() {

	}
}
