package com.evralio.market.base;

import android.content.Context;
import android.content.Intent;

import com.evralio.market.ui.MainActivity;

/**
 * 打开主页，可带附加参数（例如通知点击的arg_goal）
 */
public class MainLauncher {

    public static void startMainActivity(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(extras);
        // NEW_TASK is required when starting from the application context. CLEAR_TOP removes
        // activities stacked above an existing MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
