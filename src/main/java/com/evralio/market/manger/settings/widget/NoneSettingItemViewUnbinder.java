/*
 * Fills the five view fields of a NoneSettingItemView by looking each one up by id in the given
 * source. The lookups are required ones, and the quoted field names label each lookup in Finder's
 * error text. The target is kept on the instance.
 */
package com.evralio.market.manger.settings.widget;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evralio.market.custonview.switchbutton.SwitchButton;
import com.yyp.market.R;

public class NoneSettingItemViewUnbinder<T extends NoneSettingItemView> implements Unbinder {
    protected T target;

    public NoneSettingItemViewUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.description = finder.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.switchButton = finder.findRequiredViewAsType(source, R.id.switch_btn, "field 'switchButton'", SwitchButton.class);
        target.imgRight = finder.findRequiredView(source, R.id.img_right, "field 'imgRight'");
        target.imgLoad = finder.findRequiredView(source, R.id.img_load, "field 'imgLoad'");
    }

    @Override
    public void unbind() {

    }
}
