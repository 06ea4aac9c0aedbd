/*
 * Pairs the keyword a suggestion request was made for with the suggested words the server returned
 * for it.
 */
package com.evralio.market.search.model;

import java.util.List;

public class SearchSuggestion {

	private String keyword;

	private List<String> words;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public List<String> getWords() {
		return words;
	}

	public void setWords(List<String> words) {
		this.words = words;
	}
}
