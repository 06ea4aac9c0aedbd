/*
 * Looks up the keyword TextView and divider View in the source through the Finder and writes them
 * into the holder's fields; unbind later nulls those fields and its own target reference.
 */
package com.evralio.market.search.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

public class SearchRecommendWordUnbinder<T extends SearchRecommendWordViewHolder> implements Unbinder {
  protected T target;

  public SearchRecommendWordUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.tvRecommendKey = finder.findRequiredViewAsType(source, R.id.tv_recommend_key, "field 'tvRecommendKey'", TextView.class);
    target.vDivider = finder.findRequiredView(source, R.id.v_divider, "field 'vDivider'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvRecommendKey = null;
    target.vDivider = null;
    this.target = null;
  }
}
