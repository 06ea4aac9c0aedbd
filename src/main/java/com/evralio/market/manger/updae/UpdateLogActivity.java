/*
 * Hosts the market's own update log dialog, built from the UpgradeInfo in the "info" extra.
 */
package com.evralio.market.manger.updae;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 透明页面，承载市场自身升级的更新日志对话框；对话框关闭时结束
 */
public class UpdateLogActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the dialog, and
        // showing it again would add a second copy.
        if (savedInstanceState == null) {
            UpgradeInfo info = (UpgradeInfo) getIntent().getSerializableExtra("info");
            UpdateLogDialog dialog = new UpdateLogDialog();
            dialog.setInfo(info.getInfo());
            dialog.show(getSupportFragmentManager(), "update_log");
        }
    }
}
