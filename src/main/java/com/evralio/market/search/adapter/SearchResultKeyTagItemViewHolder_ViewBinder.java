/*
 * Butter Knife binder for SearchResultKeyTagItemViewHolder; bind leaves the view lookups to a new
 * SearchResultKeyTagItemViewHolderBinding and returns it as the Unbinder.
 */
package com.evralio.market.search.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultKeyTagItemViewHolder_ViewBinder implements ViewBinder<SearchResultKeyTagItemViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SearchResultKeyTagItemViewHolder target, Object source) {
    return new SearchResultKeyTagItemViewHolderBinding<>(target, finder, source);
  }
}
