/*
 * Maps a ranking list type to the analytics event ids for clicks and downloads on that list. The
 * class also inherits the per-rank id arrays from RankingEventNames.
 */
package com.evralio.market.statistic;

import android.text.TextUtils;

public class RankingEventIds implements RankingEventNames {

	/**
	 * to get right rankingClickId;
	 * @param type ranking list type
	 */
	public static String getRankingClickEvent(String type) {
		// Null, empty and unrecognized types all fall back to the "list_top" id; for example,
		// "list_new" returns "ranking_mingxing_list_click".
		if (TextUtils.isEmpty(type)) {
			return "ranking_mingxing_list_click";
		} else if (type.equals("list_top")) {
			return "ranking_mingxing_list_click";
		} else if (type.equals("list_hot_search")) {
			return "ranking_resou_list_click";
		} else if (type.equals("list_danji")) {
			return "ranking_danji_list_click";
		} else if (type.equals("list_fast_up")) {
			return "ranking_biaosheng_list_click";
		}
		return "ranking_mingxing_list_click";
	}

	/**
	 * to get right download_install Id;
	 * @param type ranking list type
	 */
    public static String getRankingDownloadEvent(String type) {
		// Uses the same type mapping and fallback as getRankingClickEvent; keep the two chains in
		// step when adding a type.
		if (TextUtils.isEmpty(type)) {
			return "ranking_mingxing_list_download";
		} else if (type.equals("list_top")) {
			return "ranking_mingxing_list_download";
		} else if (type.equals("list_hot_search")) {
			return "ranking_resou_list_download";
		} else if (type.equals("list_danji")) {
			return "ranking_danji_list_download";
		} else if (type.equals("list_fast_up")) {
			return "ranking_biaosheng_list_download";
		}
		return "ranking_mingxing_list_download";
	}
	
}
