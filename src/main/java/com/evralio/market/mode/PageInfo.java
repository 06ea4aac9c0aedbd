/*
 * Plain holder of four paging counters, with no logic.
 */
package com.evralio.market.mode;

public class PageInfo {
	public int page;
	
	public int pageNum;
	
	public int pageSize;
	
	public int dataNum;
}
