/*
 * Shows the usage agreement screen. It inflates activity_usage_agreement and calls
 * ButterKnife.bind on this activity. It then sets the title text and loads usage_agreement.html
 * from the app's assets into the WebView.
 */
package com.evralio.market.manger.settings;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.evralio.market.base.AnimatedBaseActivity;
import com.yyp.market.R;

import butterknife.ButterKnife;

/**
 * 使用协议
 */
public class UsageAgreementActivity extends AnimatedBaseActivity {
    TextView title;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_agreement);
        ButterKnife.bind(this);
        title.setText(R.string.usage_agreement);
        webview.loadUrl("file:///android_asset/usage_agreement.html");
    }
}
