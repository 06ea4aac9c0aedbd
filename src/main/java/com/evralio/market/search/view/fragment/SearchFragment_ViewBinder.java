/*
 * Binds a SearchFragment: bind creates a SearchFragmentUnbinder, which does the lookups, and
 * returns it for a later unbind.
 */
package com.evralio.market.search.view.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFragment_ViewBinder implements ViewBinder<SearchFragment> {
  @Override public Unbinder bind(final Finder finder, final SearchFragment target,
      Object source) {
    return new SearchFragmentUnbinder<>(target, finder, source);
  }
}
