/*
 * Flat list the view renders: apps, possibly preceded by a SearchHeaderItem.
 */
package com.evralio.market.search.model;

import java.util.List;

public class SearchResultData {

	@android.support.annotation.Nullable
	public List<Object> listData;


}
