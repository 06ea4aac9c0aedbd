/*
 * Binds SearchFragment's views by id and wires its click handlers, and can clear those bindings
 * again. The constructor finds each required view through the Finder and writes it into the
 * fragment's fields. It attaches DebouncingOnClickListeners that call the fragment's clear,
 * search, back and retry methods, and keeps each clicked view in a private field. unbind nulls the
 * view fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.evralio.market.search.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evralio.market.custonview.RecyclerViewP;
import com.yyp.market.R;

public class SearchFragmentUnbinder<T extends SearchFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  protected T target;

  private View clearButtonView;

  private View searchButtonView;

  private View backButtonView;

  private View retryButtonView;

  public SearchFragmentUnbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when the required view is missing or
    // has the wrong type.
    target.etSearchBar = finder.findRequiredViewAsType(source, R.id.search_edittext, "field 'etSearchBar'", EditText.class);
    view = finder.findRequiredView(source, R.id.search_clear, "field 'ivClearButton' and method 'onTextClearButtonClicked'");
    target.ivClearButton = finder.castView(view, R.id.search_clear, "field 'ivClearButton'", ImageView.class);
    clearButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the previous one has been
    // handled, so rapid taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextClearButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.menu_search, "field 'ivSearchButton' and method 'onSearchButtonClicked'");
    target.ivSearchButton = finder.castView(view, R.id.menu_search, "field 'ivSearchButton'", ImageView.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchButtonClicked();
      }
    });
    target.rvSearchResult = finder.findRequiredViewAsType(source, R.id.rv_search_result, "field 'rvSearchResult'", RecyclerViewP.class);
    target.rl_progress = finder.findRequiredViewAsType(source, R.id.rl_progress, "field 'rl_progress'", RelativeLayout.class);
    target.cp_progress = finder.findRequiredView(source, R.id.cp_progress, "field 'cp_progress'");
    target.rl_retry = finder.findRequiredViewAsType(source, R.id.rl_retry, "field 'rl_retry'", RelativeLayout.class);
    // left_btn and btn_retry only get click handlers; no fragment field holds them.
    view = finder.findRequiredView(source, R.id.left_btn, "method 'onBackButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_retry, "method 'onRetryButtonClicked'");
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulls the view fields; listeners on the saved click views stay attached.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.etSearchBar = null;
    target.ivClearButton = null;
    target.ivSearchButton = null;
    target.rvSearchResult = null;
    target.rl_progress = null;
    target.cp_progress = null;
    target.rl_retry = null;
    this.target = null;
  }
}
