/*
 * Butter Knife binding for UsageAgreementActivity. The constructor finds the tv_left TextView and
 * the webview WebView in source and assigns them to the activity's title and webview fields,
 * failing if either is missing or of the wrong type. unbind nulls both fields and the target, so
 * calling it twice throws IllegalStateException.
 */
package com.evralio.market.manger.settings;

import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

// Generated code from Butter Knife. Do not modify!
public class UsageAgreementActivityUnbinder<T extends UsageAgreementActivity> implements Unbinder {
  protected T target;

  public UsageAgreementActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'title'", TextView.class);
    target.webview = finder.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.webview = null;

    this.target = null;
  }
}
