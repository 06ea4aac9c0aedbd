/*
 * Butter Knife binding for UserPlanActivity. The constructor finds the cb_checkbox CheckBox, the
 * webview WebView and the tv_left TextView in source and assigns them to cbBox, webview and title,
 * in that order. It fails on the first view that is missing or of the wrong type. unbind nulls all
 * three fields and the target, so a repeated unbind throws IllegalStateException.
 */
package com.evralio.market.manger.settings;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.yyp.market.R;

// Generated code from Butter Knife. Do not modify!
public class UserPlanActivityUnbinder<T extends UserPlanActivity> implements Unbinder {
  protected T target;

  public UserPlanActivityUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.cbBox = finder.findRequiredViewAsType(source, R.id.cb_checkbox, "field 'cbBox'", CheckBox.class);
    target.webview = finder.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.title = finder.findRequiredViewAsType(source, R.id.tv_left, "field 'title'", TextView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cbBox = null;
    target.webview = null;
    target.title = null;

    this.target = null;
  }
}
