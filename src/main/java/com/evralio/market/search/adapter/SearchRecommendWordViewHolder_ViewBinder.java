/*
 * Butter Knife entry point for SearchRecommendWordViewHolder: bind passes the finder, holder and
 * source to a new SearchRecommendWordUnbinder, which does the lookups and is returned for later
 * unbinding.
 */
package com.evralio.market.search.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchRecommendWordViewHolder_ViewBinder implements ViewBinder<SearchRecommendWordViewHolder> {
  @Override
  public Unbinder bind(final Finder finder, final SearchRecommendWordViewHolder target, Object source) {
    return new SearchRecommendWordUnbinder<>(target, finder, source);
  }
}
