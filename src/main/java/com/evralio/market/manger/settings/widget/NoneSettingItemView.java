/*
 * Builds one setting row from R.layout.layout_setting_item: a title, a description and three
 * right-side accessories (switch, arrow, loading indicator). Every constructor funnels into init.
 * init inflates, binds the fields through ButterKnife, shows only the arrow, and installs a click
 * handler. bind stores the item and shows or hides each text by whether it is empty. A click
 * reaches the OnSettingItemClickListener only when a listener is set and the bound item is an
 * ActionSettingItem; any other item, or none yet bound, is ignored. Subclasses reuse the protected
 * item field and the bound views.
 */
package com.evralio.market.manger.settings.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.custonview.switchbutton.SwitchButton;
import com.evralio.market.manger.settings.model.ActionSettingItem;
import com.evralio.market.manger.settings.model.SettingItem;
import com.yyp.market.R;

public class NoneSettingItemView extends FrameLayout {
    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.switch_btn)
    SwitchButton switchButton;

    @BindView(R.id.img_right)
    View imgRight;

    @BindView(R.id.img_load)
    View imgLoad;

    /**
     * Kept private, so subclasses that replace the click handler keep their own listener.
     */
    private OnSettingItemClickListener listener;
    /**
     * Null until bind runs, so clicks before binding never reach a listener.
     */
    protected SettingItem item;

    public NoneSettingItemView(Context context) {
        this(context, null);
    }

    public NoneSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoneSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating must come first, because ButterKnife.bind looks the fields up among the
        // inflated children.
        inflate(context, R.layout.layout_setting_item, this);
        ButterKnife.bind(this);
        setClickable(true); // 这里先默认这个Item是可以点击的
        setBackgroundResource(R.drawable.content_press_bg);
        switchButton.setVisibility(GONE);
        imgRight.setVisibility(View.VISIBLE);
        imgLoad.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof test also handles a null item, so an unbound row does nothing
                // when clicked.
                if (listener != null && item instanceof ActionSettingItem) {
                    listener.onItemClick(v, (ActionSettingItem) item);
                }
            }
        });
    }

    public void bind(SettingItem settingItem) {
        item = settingItem;

        // TextUtils.isEmpty treats null as empty, so a null title or description hides its view
        // instead of showing blank text.
        if (!TextUtils.isEmpty(settingItem.getTitle())) {
            title.setVisibility(View.VISIBLE);
            title.setText(settingItem.getTitle());
        } else {
            title.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(settingItem.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(settingItem.getDescription());
        } else {
            description.setVisibility(GONE);
        }
    }

    public void setOnSettingItemClickListener(OnSettingItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 没有任何内容
     */
    public void reset() {
        // Turns the arrow off as well, leaving a text-only row that also ignores presses.
        switchButton.setVisibility(GONE);
        imgRight.setVisibility(GONE);
        imgLoad.setVisibility(GONE);
        setClickable(false);
    }

    public interface OnSettingItemClickListener {
        void onItemClick(View v, ActionSettingItem actionSettingItem);
    }
}
