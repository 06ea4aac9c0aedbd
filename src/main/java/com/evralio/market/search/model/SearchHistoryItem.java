/*
 * A search word stored in URL-encoded form along with the time it was searched. Items sort by that
 * time, oldest first.
 */
package com.evralio.market.search.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Search record item, include encoded query word and timestamp
 * 
 */
public class SearchHistoryItem implements Comparable {

	public String encodedWord;
	public long timestamp;

	public SearchHistoryItem(final String word, final long timestamp) {
		try {
			// Encoded with the platform default charset, the same one getHistory decodes with; if
			// encoding fails, encodedWord stays null.
			this.encodedWord = URLEncoder.encode(word, Charset.defaultCharset().name());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.timestamp = timestamp;
	}

	@Override
	public int compareTo(Object another) {
		SearchHistoryItem hAnother = (SearchHistoryItem) another;
		return this.compareByTime(hAnother);
	}

	/**
	 * Three-way compare on timestamp: 100 against 200 gives -1, and equal times give 0.
	 */
	public int compareByTime(final SearchHistoryItem another) {
		if (timestamp > another.timestamp)
			return 1;
		if (timestamp == another.timestamp)
			return 0;
		if (timestamp < another.timestamp)
			return -1;
		return 0;
	}
}
