/*
 * Keeps search history as a JSON map from encoded word to timestamp, stored as one
 * SharedPreferences string that is rewritten in full on each change. recordSearch, removeSearch
 * and clearHistory are synchronized on the manager instance and read, edit and commit the whole
 * map. ValueComparator orders entries by newest timestamp first, with ties broken by word. That
 * order drives both the listing and the choice of entry to drop once ten are stored.
 */
package com.evralio.market.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.search.model.SearchHistoryItem;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 管理搜索历史 存储个数上线为10个 超过10个将剔除最久未使用的搜索内容
 * 
 */
public class SearchHistoryManager {

	/**
	 * Static, so one Gson instance is shared by every manager.
	 */
	static Gson gson = new Gson();

	/**
	 * Uses the application context from AppPrefs. The preferences file and the key inside it are
	 * both named PREF_SEARCH_HISTORY.
	 */
	private SharedPreferences getPreferences() {
		return AppPrefs.getAppContext().getSharedPreferences(
				"PREF_SEARCH_HISTORY", Context.MODE_PRIVATE);
	}

	// 历史赖加一条 超过多少删除
	public synchronized void recordSearch(SearchHistoryItem searchHistoryItem) {
		
		HashMap<String, Long> mHash =loadHistory();
		// loadHistory gives null when nothing is stored, so the first record starts from an empty
		// map.
		if(mHash==null)mHash=new HashMap<String, Long>();
		// At ten entries, a new word first evicts the oldest one, the last key in the sorted map,
		// so the size stays at ten. A word already present only gets its timestamp updated.
		if (mHash.entrySet().size() >= 10) {
			
			ValueComparator comparator = new ValueComparator(mHash);
			TreeMap<String, Long> sorted_map = new TreeMap<String, Long>(comparator);
			sorted_map.putAll(mHash);
			
			if(!sorted_map.containsKey(searchHistoryItem.encodedWord))
			{
				mHash.remove(sorted_map.lastKey());
			}
			
			mHash.put(searchHistoryItem.encodedWord,
					searchHistoryItem.timestamp);
			
			// commit writes synchronously on the calling thread.
			getPreferences().edit()
					.putString("PREF_SEARCH_HISTORY", gson.toJson(mHash))
					.commit();
		} else {
			mHash.put(searchHistoryItem.encodedWord,
					searchHistoryItem.timestamp);
			getPreferences().edit()
					.putString("PREF_SEARCH_HISTORY", gson.toJson(mHash))
					.commit();
		}
	}

	// 移除一条历史
	public synchronized void removeSearch(String keyWord) {

		HashMap<String, Long> mHash =loadHistory();
		// Nothing is written when no history exists or the word is absent.
		if(mHash!=null && mHash.containsKey(keyWord))
		{
			mHash.remove(keyWord);
			getPreferences().edit()
			.putString("PREF_SEARCH_HISTORY", gson.toJson(mHash))
			.commit();
		}
		
	}

	// 清空历史
	public synchronized void clearHistory() {
		// After removal, loadHistory returns null and getSearchHistory returns an empty list.
		getPreferences().edit().remove("PREF_SEARCH_HISTORY").commit();
	}

	public ArrayList<String> getSearchHistory() {

		ArrayList<String> resultList;

		HashMap<String, Long> mHash = loadHistory();

		if (mHash != null) {
			
			ValueComparator comparator = new ValueComparator(mHash);
			TreeMap<String, Long> sorted_map = new TreeMap<String, Long>(comparator);
			sorted_map.putAll(mHash);
			
			// keySet iterates in comparator order, so index 0 is the most recent search.
			resultList = new ArrayList<String>(sorted_map.keySet());
		} else {
			resultList = new ArrayList<String>();
		}

		return resultList;
	}

	private HashMap<String, Long> loadHistory() {
		String historyString = getPreferences().getString(
				"PREF_SEARCH_HISTORY", null);

		HashMap<String, Long> mHash = null;
		// The TypeToken keeps the generic type, so Gson reads values as Long rather than Double.
		Type mType = new TypeToken<HashMap<String, Long>>() {
		}.getType();
		mHash = gson.fromJson(historyString, mType);

		return mHash;
	}

	static class ValueComparator implements Serializable,
			Comparator<String> {
		private static final long serialVersionUID = 1L;
		Map<String, Long> base;

		public ValueComparator(Map<String, Long> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with
		// equals.
		public int compare(String a, String b) {
			// Present keys sort before missing ones. Two present keys sort by descending
			// timestamp, then by String.compareTo. Example: a=5 and b=9 gives 1, which puts b
			// first.
			Long s1 = base.get(a);
			Long s2 = base.get(b);

			int result = 0;

			if (s1 != null && s2 != null) {
					if (s1 > s2) {
						result = -1;
					} else if (s1.equals(s2)) {
						result = a.compareTo(b);
					} else {
						result = 1;
					}

				if (result != 0) {
					return result;
				}
			} else if (s1 == null && s2 != null) {
				result = 1;
			} else if (s1 != null && s2 == null) {
				result = -1;
			} else if (s1 == null && s2 == null) {
				result = 0;
			}
			
			return result;

		}
	}
}
