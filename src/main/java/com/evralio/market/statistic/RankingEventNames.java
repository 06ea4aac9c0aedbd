/*
 * Holds analytics event ids for clicks and downloads on the first three ranked apps, indexed 0 to
 * 2 by rank.
 */
package com.evralio.market.statistic;

public interface RankingEventNames {

	//第一第二第三名的点击事件统计号
	public static  String[] clickEventIds = new String[]{"ranking_app_first_click","ranking_app_second_click","ranking_app_third_click"};
	//第一第二第三名的下载事件统计号
	public static  String[] downloadEventIds = new String[]{"ranking_app_first_download","ranking_app_second_download","ranking_app_third_download"};

}
