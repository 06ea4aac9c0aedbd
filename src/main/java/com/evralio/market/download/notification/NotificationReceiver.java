/*
 * Handles the broadcasts sent by taps on this app's notifications, chosen by action: launching an
 * installed app, or starting the main screen with an arg_goal extra for the download or update
 * page, in one case asking to update all. Each handled action collapses the status bar panel, and
 * two of them also cancel the notification that sent them; unknown actions are ignored.
 */
package com.evralio.market.download.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evralio.market.base.MainLauncher;
import com.evralio.market.util.LogUtil;
import com.evralio.market.util.PackageLauncher;

import java.lang.reflect.Method;

public class NotificationReceiver extends BroadcastReceiver {
    public String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Launches the package named in the extra, then removes the install-success notice.
        if ("action.ym.open.app".equals(action)) {
            PackageLauncher.launchApp(context, intent.getStringExtra(NotificationHelper.KEY_PACKAGE_NAME));
            collapseStatusBar(context);
            NotificationHelper.getInstance().cancel(NotificationHelper.ID_INSTALL_COMPLETED);
        } else if ("action.ym.open.self".equals(action)) {
            collapseStatusBar(context);
            Intent open = new Intent();
            open.putExtra("arg_goal", "action_to_download");
            MainLauncher.startMainActivity(context, open);
        } else if ("action.ym.open.update".equals(action)) {
            collapseStatusBar(context);
            Intent open = new Intent();
            open.putExtra("arg_goal", "action_to_update");
            MainLauncher.startMainActivity(context, open);
        } else if ("action.ym.open.update.all".equals(action)) {
            collapseStatusBar(context);
            // Clears the update notice before opening the update page with arg_update_all set.
            NotificationHelper.getInstance().cancel(NotificationHelper.ID_UPDATE);
            Intent open = new Intent();
            open.putExtra("arg_goal", "action_to_update");
            open.putExtra("arg_update_all", true);
            MainLauncher.startMainActivity(context, open);
        }
    }

    /**
     * 关闭通知栏
     */
    private void collapseStatusBar(Context context) {
        // Calls the status bar service's hidden collapse method by reflection: "collapse" on API
        // 16 and below, "collapsePanels" above. Any failure, including a missing method, is only
        // logged and the panel stays open.
        Object statusBarService = context.getSystemService("statusbar");
        try {
            Method collapse;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            LogUtil.error(TAG, ex.toString());
        }
    }
}
