/*
 * Creates the unbinder that fills a NoneSettingItemView's view fields from the given source.
 */
package com.evralio.market.manger.settings.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NoneSettingItemView_ViewBinder implements ViewBinder<NoneSettingItemView> {
    @Override
    public Unbinder bind(Finder finder, NoneSettingItemView target, Object source) {
        return new NoneSettingItemViewUnbinder<>(target, finder, source);
    }
}
