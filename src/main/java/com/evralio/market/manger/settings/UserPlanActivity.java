/*
 * Shows the user experience plan: the text comes from a bundled HTML asset, and the checkbox shows
 * and saves the USER_PLAN setting.
 */
package com.evralio.market.manger.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.site.SettingUtils;
import com.yyp.market.R;

import butterknife.ButterKnife;

/**
 * 用户体验改进计划：说明页和是否加入的勾选（USER_PLAN设置）
 */
public class UserPlanActivity extends AnimatedBaseActivity {
    CheckBox cbBox;
    WebView webview;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_plan);
        ButterKnife.bind(this);
        title.setText(R.string.user_plan);
        webview.loadUrl("file:///android_asset/user_plan.html");
        // The default true counts the user as joined until they uncheck the box. The state is set
        // before the listener is attached, so loading it does not write the setting back.
        cbBox.setChecked(SettingUtils.getSetting(this, SettingUtils.SETTING.USER_PLAN, true));
        cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingUtils.setSetting(UserPlanActivity.this, SettingUtils.SETTING.USER_PLAN, isChecked);
            }
        });
    }
}
