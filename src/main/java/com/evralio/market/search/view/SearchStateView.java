package com.evralio.market.search.view;

/**
 * Screen-state callbacks that SearchView extends with the data-specific ones.
 */
public interface SearchStateView {

	void hideProgress();

	void hideRetry();

	void showProgress();

	// hide the search box's clear button
	void hideClearButton();

}
