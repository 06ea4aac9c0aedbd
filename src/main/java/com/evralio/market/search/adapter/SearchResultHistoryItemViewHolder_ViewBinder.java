/*
 * Butter Knife binder for SearchResultHistoryItemViewHolder; bind leaves every view lookup to a
 * new SearchResultHistoryItemViewHolderBinding and returns it as the Unbinder for cleanup.
 */
package com.evralio.market.search.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultHistoryItemViewHolder_ViewBinder implements ViewBinder<SearchResultHistoryItemViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SearchResultHistoryItemViewHolder target, Object source) {
    return new SearchResultHistoryItemViewHolderBinding<>(target, finder, source);
  }
}
