/*
 * Carries the hot search words fetched remotely or loaded from cache.
 */
package com.evralio.market.search.model;

import java.util.List;

public class HotSearchResult {

	public List<String> hotWords;

}
