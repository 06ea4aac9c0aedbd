/*
 * Butter Knife binder for SearchResultSuggestionItemViewHolder; bind leaves the view lookups to a
 * new SearchResultSuggestionItemViewHolderBinding and returns it as the Unbinder.
 */
package com.evralio.market.search.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultSuggestionItemViewHolder_ViewBinder implements ViewBinder<SearchResultSuggestionItemViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SearchResultSuggestionItemViewHolder target, Object source) {
    return new SearchResultSuggestionItemViewHolderBinding<>(target, finder, source);
  }
}
