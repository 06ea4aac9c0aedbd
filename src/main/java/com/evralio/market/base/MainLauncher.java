package com.evralio.market.base;

import android.content.Context;
import android.content.Intent;

/**
 * 以附加参数打开主页（应用的启动页面）
 */
public class MainLauncher {

    public static void startMainActivity(Context context, Intent extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
