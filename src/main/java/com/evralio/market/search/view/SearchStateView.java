package com.evralio.market.search.view;

/**
 * Screen-state callbacks that SearchView extends with the data-specific ones.
 */
public interface SearchStateView {

	void showContent();

	void dismissDialog();

	void hideKeyboard();

	// show error UI indicator
	void showError();

}
