/*
 * Builds and posts this app's status-bar notifications: a rate-limited update notice showing up to
 * five app icons, paused and completed download notices on a shared text template, an
 * install-success notice with an open button, and an ongoing notification built from
 * NotificationData for callers to post. Every tap target is a broadcast to NotificationReceiver,
 * told apart by action. The notification id decides replacement: posting again under an id
 * replaces the earlier notice, and cancel removes it. On API levels below 11 each custom view is
 * also assigned to contentView directly.
 */
package com.evralio.market.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.BitmapUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.LogUtil;
import com.evralio.market.util.PrefsUtil;
import com.evralio.market.mode.App;
import com.evralio.market.site.SettingUtils;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 构造通知
 */
public class NotificationHelper {

    private static NotificationHelper instance;

    // install notify
    public static final int ID_INSTALL_COMPLETED = 8;

    // update notify
    public static final int ID_UPDATE = 32;

    /**
     * Intent extra carrying the installed app's package name from showInstallSuccess to
     * NotificationReceiver.
     */
    public static final String KEY_PACKAGE_NAME = "package_name";

    /**
     * Preferences file and key where showUpdateNotification stores the time of its last post, read
     * back by shouldShowUpdate.
     */
    public static String pref_name = "update_sp";
    public static String pref_key_time = "update_notifition_time";

    /**
     * Icon slots of the update layout, filled in this order; slots left without an icon are
     * hidden.
     */
    private int[] image_ids = {
            R.id.image1,
            R.id.image2,
            R.id.image3,
            R.id.image4,
            R.id.image5
    };

    private NotificationHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 显示升级通知
     */
    public void showUpdateNotification() {

        // Returns early unless no post time is stored or three days have passed since it, and the
        // update setting is on.
        if (!shouldShowUpdate()) {
            return;
        }

        NotificationViewData vd = buildUpdateContent();
        if (vd == null) {
            return;
        }

        Pair<String, Integer> layout = vd.getLayout();

        if (layout == null || layout.first == null || vd.getContentIntent() == null) {
            return;
        }
        // Icons and texts are set by view id, then visibilities hide the icon slots that stayed
        // empty.
        RemoteViews view = new RemoteViews(layout.first, layout.second);
        //update button
        view.setOnClickPendingIntent(R.id.update_button, vd.getUpdateButtonIntent());
        //images
        for (int i = 0; i < vd.getImages().size(); i++) {
            int id = vd.getImages().keyAt(i);
            Bitmap bmp = vd.getImages().valueAt(i);
            view.setImageViewBitmap(id, bmp);
        }
        //texts
        for (int i = 0; i < vd.getTexts().size(); i++) {
            int id = vd.getTexts().keyAt(i);
            CharSequence value = vd.getTexts().valueAt(i);
            view.setTextViewText(id, value);
        }
        //visibilities
        for (int i = 0; i < vd.getVisibilities().size(); i++) {
            view.setViewVisibility(vd.getVisibilities().keyAt(i), vd.getVisibilities().valueAt(i));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPrefs.getAppContext());
        builder.setContent(view)
                .setAutoCancel(true)
                .setTicker(vd.getTitle())
                .setContentIntent(vd.getContentIntent())
                .setSmallIcon(R.drawable.ic_launcher);
        Notification ntf = builder.build();

        // Assigning the field replaces, rather than adds to, the flags the builder set, leaving
        // only auto-cancel.
        ntf.flags = Notification.FLAG_AUTO_CANCEL;

        if (Build.VERSION.SDK_INT < 11) {
            ntf.contentView = view;
        }

        // The view data's flags hold ID_UPDATE, used as the id so a new update notice replaces the
        // previous one; the post time is then stored to start the next three-day wait.
        postNotification(vd.getFlags(), ntf);
        PrefsUtil.putLong(AppPrefs.getAppContext(), pref_name, pref_key_time, System.currentTimeMillis());
    }

    /**
     * Counts every pending app whose minSDK is at most this device's API level, but takes icons
     * only until five are loaded; count grows only when an icon loads, so an app without one takes
     * no slot. Example: seven eligible apps with three loadable icons give a title of seven and
     * three filled slots.
     */
    private NotificationViewData buildUpdateContent() {
        NotificationViewData vd = new NotificationViewData();
        ArrayList<App> nameList = new ArrayList<>();
        int count = 0;
        final AppDataManager appDataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        Map<String, App> pendingApps = appDataManager.getPendingApps();
        for (App update : pendingApps.values()) {
            if (update != null && update.minSDK <= Build.VERSION.SDK_INT){
                nameList.add(update);
                if (count < image_ids.length) {
                    Bitmap bitmap = BitmapUtils.getAppIcon(AppPrefs.getAppContext(), update.packageName);
                    if (bitmap != null) {
                        vd.putImage(image_ids[count], bitmap);
                        count++;
                    }
                }
            }
        }

        // Null tells the caller there is nothing to show.
        if (nameList.isEmpty()) {
            vd = null;
        } else {
            //update visibilities
            for (int i = image_ids.length - 1; i >= count; i--) {
                vd.putVisibility(image_ids[i], View.GONE);
            }
            // The label on the first line depends on whether all five icon slots were filled.
            if (count < image_ids.length) {
                vd.putText(R.id.text1, "有新版");
            } else {
                vd.putText(R.id.text1, "等有新版");
            }

            vd.putText(R.id.title_text, nameList.size() + "款应用可升级!");
            vd.setLayout(new Pair<String, Integer>(AppPrefs.getAppContext().getPackageName(), R.layout.notifition_update));
            vd.setFlags(ID_UPDATE);
            //buttons
            Intent upd = new Intent("action.ym.open.update");
            upd.setClass(AppPrefs.getAppContext(), NotificationReceiver.class);
            vd.setContentIntent(PendingIntent.getBroadcast(AppPrefs.getAppContext(), 0, upd, 0));

            Intent updAll = new Intent("action.ym.open.update.all");
            updAll.setClass(AppPrefs.getAppContext(), NotificationReceiver.class);
            vd.setUpdateButtonIntent(PendingIntent.getBroadcast(AppPrefs.getAppContext(), 0, updAll, 0));
        }
        return vd;
    }

    /**
     * True when no time was stored (the -1 default) or more than three days have passed since it,
     * and in either case only if the UPDATE_APP setting, true by default, is on.
     */
    private boolean shouldShowUpdate() {
        long last = PrefsUtil.getLong(AppPrefs.getAppContext(), pref_name, pref_key_time, -1L);
        // time interval day 3
        long interval = 1000 * 60 * 60 * 24 * 3;
        return ((last < 0L) || (last > 0L && (System.currentTimeMillis() - last) > interval))
                && SettingUtils.getSetting(AppPrefs.getAppContext(), SettingUtils.SETTING.UPDATE_APP, true);
    }

    /**
     * Turns NotificationData into an ongoing, non-auto-cancelling notification without posting it;
     * returns null if the data, its intent, its layout or all texts are missing. Each text goes to
     * the view whose id is its key.
     */
    public Notification buildNotification(NotificationData data) {
        Notification n;
        if (data == null) {
            return null;
        }
        PendingIntent intent = data.getIntent();
        if (intent == null) {
            return null;
        }
        Pair<String, Integer> layout = data.getLayout();
        if (layout == null) {
            return null;
        }
        RemoteViews view = new RemoteViews(layout.first, layout.second);

        /*设定通知在通知栏中显示的view的数据*/
        SparseArrayCompat<CharSequence> texts = data.getTexts();
        if (texts == null || texts.size() == 0) {
            return null;
        }
        for (int i = 0, size = texts.size(); i < size; i++) {
            view.setTextViewText(texts.keyAt(i), texts.valueAt(i));
        }
        // 构造Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPrefs.getAppContext());
        builder.setContent(view)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(data.getTitle())
                .setContentIntent(data.getIntent())
                .setSmallIcon(R.drawable.ic_launcher);
        n = builder.build();
        if (Build.VERSION.SDK_INT < 11) {
            n.contentView = view;
        }
        return n;
    }

    /**
     * 通知 有几个应用下载失败
     */
    public void showPaused(int failedCount, int stringResId) {
        // Only net_error and download_paused_content produce a notice, both under id 2 so a later
        // one replaces the earlier; any other string id shows nothing.
        CharSequence title = Html.fromHtml(AppPrefs.getAppContext().getString(R.string.download_paused_title, failedCount));
        CharSequence content = AppPrefs.getAppContext().getString(stringResId);
        if (stringResId == R.string.net_error) {
            showTemplateNotification(new CharSequence[]{title, content}, 2);
        } else if(stringResId == R.string.download_paused_content){
            showTemplateNotification(new CharSequence[]{title, content}, 2);
        }
    }

    /**
     * Posts under id 4 a summary of finished downloads, or nothing when there are none; one task
     * gives its name plus the download_success text, several give a count title with comma-joined
     * names as content.
     */
    public void showCompleted() {
        LinkedHashMap<String, DownloadInfo> tasks = getFinishedTasks();
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        CharSequence value;
        int size = tasks.size();
        String content = joinTitles(tasks);
        if (size == 1) {
            value = content + AppPrefs.getAppContext().getString(R.string.download_success);
            content = AppPrefs.getAppContext().getString(R.string.click_look);
        } else {
            value = Html.fromHtml(AppPrefs.getAppContext().getString(R.string.download_completed_title, size));
        }
        showTemplateNotification(new CharSequence[]{value, content}, 4);
    }

    /**
     * 安装成功通知, 点击打开应用
     */
    public void showInstallSuccess(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }
        // Button and tap both send this action with the package name; FLAG_UPDATE_CURRENT
        // refreshes the extra on the existing PendingIntent, so the latest install's package is
        // launched.
        Intent open = new Intent("action.ym.open.app");
        open.setClass(AppPrefs.getAppContext(), NotificationReceiver.class);
        open.putExtra(KEY_PACKAGE_NAME, downloadInfo.packageName);
        PendingIntent openApp = PendingIntent.getBroadcast(AppPrefs.getAppContext(), 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews view = new RemoteViews(AppPrefs.getAppContext().getPackageName(), R.layout.notifition_install_success);
        view.setTextViewText(R.id.notifition_title, downloadInfo.title);
        CharSequence content = AppPrefs.getAppContext().getString(R.string.install_success_to_open);
        view.setTextViewText(R.id.notifition_content, content);
        view.setOnClickPendingIntent(R.id.open_now, openApp);
        Bitmap appIcon = BitmapUtils.getAppIcon(AppPrefs.getAppContext(), downloadInfo.packageName);
        if (appIcon != null) {
            view.setImageViewBitmap(R.id.app_icon, appIcon);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPrefs.getAppContext());
        builder.setContent(view)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(openApp);
        Notification n = builder.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT < 11) {
            n.contentView = view;
        }
        // Every install notice shares ID_INSTALL_COMPLETED, so a new one replaces the last, and
        // NotificationReceiver cancels it when the app is opened.
        postNotification(ID_INSTALL_COMPLETED, n);
    }

    /**
     * 拼接字符串
     */
    public String joinTitles(Map<String, DownloadInfo> tasks) {
        // Returns an empty string for null or empty input, the single title for one task (empty if
        // that value is null), and otherwise all titles in reverse iteration order joined by
        // commas: entries A, B, C give "C,B,A". Any exception is logged and the text built so far
        // is returned.
        StringBuilder sb = new StringBuilder("");
        try {
            if (tasks == null || tasks.isEmpty()) {
                return sb.toString();
            }
            if (tasks.size() == 1) {
                Iterator<DownloadInfo> it = tasks.values().iterator();
                if (it.hasNext()) {
                    DownloadInfo info = it.next();
                    if (info == null) {
                        return sb.toString();
                    } else {
                        return info.title;
                    }
                }
            } else {
                List<Map.Entry<String, DownloadInfo>> list = new ArrayList<>(tasks.entrySet());
                for (ListIterator<Map.Entry<String, DownloadInfo>> iterator = list.listIterator(list.size()); iterator.hasPrevious(); ) {
                    DownloadInfo info = iterator.previous().getValue();
                    if ("".equals(sb.toString())) {
                        sb.append(info.title);
                    } else {
                        sb.append(",").append(info.title);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("NotifyManager", e.toString());
        }
        return sb.toString();
    }

    /**
     * The copy keeps the source map's iteration order, which joinTitles reverses.
     */
    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, DownloadInfo> getFinishedTasks() {
        Map<String, DownloadInfo> tasks = DownloadManager.getInstance(AppPrefs.getAppContext()).getFinishedTasks();
        return new LinkedHashMap<>(tasks);
    }

    /**
     * Fills the shared template with title, content and the current HH:mm time, opens this app's
     * download page on tap, and posts under the given id.
     */
    private void showTemplateNotification(CharSequence[] contents, int notificationId) {
        CharSequence title = contents[0];
        CharSequence content = contents[1];
        Notification n;
        RemoteViews view = new RemoteViews(AppPrefs.getAppContext().getPackageName(), R.layout.notifition_template);

        view.setTextViewText(R.id.notification_title, title);

        view.setTextViewText(R.id.notification_content, content);
        view.setTextViewText(R.id.notification_time, FileSizeUtils.formatTime(System.currentTimeMillis(), "HH:mm"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppPrefs.getAppContext());
        builder.setContent(view)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(getOpenSelfIntent());
        n = builder.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT < 11) {
            n.contentView = view;
        }
        postNotification(notificationId, n);
    }

    /**
     * 普通点击进去界面
     */
    public PendingIntent getOpenSelfIntent() {

        // NotificationReceiver turns this broadcast into starting the main screen on its download
        // page.
        Intent open = new Intent("action.ym.open.self");
        open.setClass(AppPrefs.getAppContext(), NotificationReceiver.class);
        return PendingIntent.getBroadcast(AppPrefs.getAppContext(), 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 取消对应id的通知
     */
    public void cancel(int notificationId) {
        cancelNotification(notificationId, null);
    }

    public void cancelNotification(int notificationId, String tag) {
        NotificationManager nm = (NotificationManager) AppPrefs.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    /**
     * Skips a null notification or a missing notification service; posting under an id already
     * shown replaces that notification.
     */
    private void postNotification(int notificationId, Notification n) {
        if (n == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) AppPrefs.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(notificationId, n);
        }
    }


}
