/*
 * Turns the setting row into a switch row: the switch is shown, the arrow and loader are hidden,
 * and a click anywhere on the row toggles the switch. Each change of the switch's checked state is
 * passed to the OnSettingSwitchListener, together with the bound SwitchSettingItem. setSwitchItem
 * binds the texts and then sets the switch from the item's stored value.
 */
package com.evralio.market.manger.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.evralio.market.manger.settings.model.SwitchSettingItem;

public class SwitchSettingItemView extends NoneSettingItemView {

    private OnSettingSwitchListener listener;

    public SwitchSettingItemView(Context context) {
        this(context, null);
    }

    public SwitchSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the parent constructor's init, so the views are already bound, and it
        // overrides init's default visibilities.
        initSwitchListeners();
    }

    private void initSwitchListeners() {
        switchButton.setVisibility(View.VISIBLE);
        imgRight.setVisibility(GONE);
        imgLoad.setVisibility(GONE);
        // Replaces the parent's click handler, so this row never calls the parent's
        // OnSettingItemClickListener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchButton.toggle();
            }
        });

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Until setSwitchItem binds a SwitchSettingItem, toggles are not reported.
                if (listener != null && item instanceof SwitchSettingItem) {
                    listener.onSwitchChanged((SwitchSettingItem) item, isChecked);
                }
            }
        });
    }

    public void setSwitchItem(SwitchSettingItem switchItem) {
        bind(switchItem);
        // isEnabled reads the item's preferences, so the item must already have its preferences
        // set.
        switchButton.setCheckedImmediatelyNoEvent(switchItem.isEnabled());
    }

    public void setOnSettingSwitchListener(OnSettingSwitchListener listener) {
        this.listener = listener;
    }

    public interface OnSettingSwitchListener {
        void onSwitchChanged(SwitchSettingItem item, boolean checked);
    }
}
