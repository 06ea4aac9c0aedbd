/*
 * Butter Knife binder for SearchResultHotWordsItemViewHolder; bind leaves the view lookups to a
 * new SearchResultHotWordsItemViewHolderBinding and returns it as the Unbinder.
 */
package com.evralio.market.search.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultHotWordsItemViewHolder_ViewBinder implements ViewBinder<SearchResultHotWordsItemViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SearchResultHotWordsItemViewHolder target, Object source) {
    return new SearchResultHotWordsItemViewHolderBinding<>(target, finder, source);
  }
}
