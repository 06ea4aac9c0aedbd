/*
 * Shows the settings screen as a column of setting groups that the presenter supplies. onCreate
 * inflates the layout, binds the container, then creates SettingsPresenter and calls loadSettings,
 * which calls back into showSettings on the same call stack. showSettings rebuilds the container.
 * Each group becomes a vertical block with a title, followed by one row view per item, and the
 * item's runtime type decides the row class. Row clicks and switch changes go back to the
 * presenter through two listener fields that every row of that kind shares.
 */
package com.evralio.market.manger.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.Space;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.manger.settings.model.ActionSettingItem;
import com.evralio.market.manger.settings.model.LinkSettingItem;
import com.evralio.market.manger.settings.model.SettingGroup;
import com.evralio.market.manger.settings.model.SettingItem;
import com.evralio.market.manger.settings.model.SwitchSettingItem;
import com.evralio.market.manger.settings.model.TextSettingItem;
import com.evralio.market.manger.settings.widget.LoadingSettingItemView;
import com.evralio.market.manger.settings.widget.NoneSettingItemView;
import com.evralio.market.manger.settings.widget.NoneSettingItemView.OnSettingItemClickListener;
import com.evralio.market.manger.settings.widget.SwitchSettingItemView;
import com.evralio.market.manger.settings.widget.SwitchSettingItemView.OnSettingSwitchListener;
import com.yyp.market.R;

import java.util.List;

public class SettingsActivity extends AnimatedBaseActivity implements SettingsView {
    @BindView(R.id.settings_container)
    LinearLayout settingsContainer;

    private SettingsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Must come after setContentView so that settings_container exists when Butter Knife looks
        // it up; settingsContainer stays null until this call.
        ButterKnife.bind(this);
        initTitle();

        // The presenter is created only after binding because loadSettings calls showSettings at
        // once, which needs settingsContainer.
        presenter = new SettingsPresenter(this);
        presenter.loadSettings();
    }

    private void initTitle() {
        setLeftTitle(R.string.settings);
    }

    @Override
    public void showSettings(List<SettingGroup> groups) {
        // Clears earlier rows first, so a repeated showSettings call replaces the screen instead
        // of appending a second copy of every group.
        settingsContainer.removeAllViewsInLayout();

        // A null list leaves the container empty with no spacer. An empty list adds only the 10dp
        // spacer.
        if (groups != null) {
            for (SettingGroup group : groups) {
                LinearLayout groupContainer = new LinearLayout(this);
                groupContainer.setOrientation(LinearLayout.VERTICAL);
                addSettingGroup(group, groupContainer);
                settingsContainer.addView(groupContainer);
            }
            Space space = new Space(this);
            settingsContainer.addView(space, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 10.0F));
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void addSettingGroup(SettingGroup group, ViewGroup container) {
        if (group != null) {
            // Each group title is 34dp tall and spans the full width. DensityUtils converts dp to
            // pixels using the application context.
            LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(AppPrefs.getAppContext(), 34.0F));
            TextView title = createGroupTitle(group.title);
            container.addView(title, titleLayoutParams);
            List<SettingItem> items = group.items;
            if (items != null) {
                // Every row is 75dp tall with a 0.5dp bottom margin, so a thin gap of the
                // container's background shows below each row. A group whose items list is null
                // gets only its title.
                int itemHeight = DensityUtils.dip2px(AppPrefs.getAppContext(), 75.0F);
                int dividerHeight = DensityUtils.dip2px(AppPrefs.getAppContext(), 0.5F);
                for (SettingItem subItem : items) {
                    View itemView = createItemView(subItem);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                    lp.bottomMargin = dividerHeight;
                    container.addView(itemView, lp);
                }
            }
        }
    }

    private TextView createGroupTitle(String title) {
        TextView tv = new TextView(this);
        tv.setTextSize(14f);
        tv.setTextColor(android.support.v4.content.ContextCompat.getColor(AppPrefs.getAppContext(), R.color.gray40));
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setText(title);
        return tv;
    }

    /**
     * A single listener is shared by every link and action row. It passes along the clicked view
     * so the presenter can act on that exact row, for example showing a loading state on the
     * check-update row.
     */
    private OnSettingItemClickListener itemClickListener = new OnSettingItemClickListener() {
        @Override
        public void onItemClick(View view, ActionSettingItem item) {
            presenter.onItemClick(view, item);
        }
    };

    private OnSettingSwitchListener switchListener = new OnSettingSwitchListener() {
        @Override
        public void onSwitchChanged(SwitchSettingItem item, boolean checked) {
            presenter.onSwitchChanged(item, checked);
        }
    };

    /**
     * The instanceof checks run in the listed order and the first match wins. An item that matches
     * none of the four types returns null, and ViewGroup.addView rejects a null child, so every
     * item in a group must be one of these types.
     */
    private View createItemView(SettingItem item) {
        View convertView = null;
        if (item instanceof LinkSettingItem) {
            LoadingSettingItemView itemView = new LoadingSettingItemView(this);
            itemView.bind(item);
            itemView.setOnSettingItemClickListener(itemClickListener);
            convertView = itemView;
        } else if (item instanceof ActionSettingItem) {
            NoneSettingItemView itemView = new NoneSettingItemView(this);
            itemView.bind(item);
            itemView.setOnSettingItemClickListener(itemClickListener);
            convertView = itemView;
        } else if (item instanceof SwitchSettingItem) {
            SwitchSettingItemView settingItemView = new SwitchSettingItemView(this);
            // Switch rows take the typed item through setSwitchItem instead of bind, and report
            // changes through switchListener rather than the click listener.
            settingItemView.setSwitchItem((SwitchSettingItem) item);
            settingItemView.setOnSettingSwitchListener(switchListener);
            convertView = settingItemView;
        } else if (item instanceof TextSettingItem) {
            // Text items are display-only. They reuse the plain row class but are given a null
            // click listener, so tapping them never reaches the presenter.
            NoneSettingItemView itemView = new NoneSettingItemView(this);
            itemView.bind(item);
            itemView.reset();
            itemView.setOnSettingItemClickListener(null);
            convertView = itemView;
        }

        return convertView;
    }
}
