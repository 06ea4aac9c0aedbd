/*
 * Shows a one-button alert naming the app whose signature check failed. The name comes from the
 * launching intent's key_app_name extra, and tapping the button closes the screen.
 */
package com.evralio.market.ex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evralio.market.base.AnimatedBaseActivity;
import com.yyp.market.R;

public class SignatureErrorActivity extends AnimatedBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_btn);

        // With no intent there is no name to show, so the screen closes at once.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String appName = intent.getStringExtra("key_app_name");
        if (TextUtils.isEmpty(appName)) {
            finish();
        }

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.alert);

        TextView messageView = (TextView) findViewById(R.id.tv_message);
        // The app name fills the placeholder in the signature_error_alert string.
        messageView.setText(getString(R.string.signature_error_alert, appName));

        TextView okBtn = (TextView) findViewById(R.id.btn0);
        okBtn.setText(R.string.got_it);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
