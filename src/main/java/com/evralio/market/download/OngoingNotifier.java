/*
 * Builds the ongoing-download notification from the download manager's pending tasks and hands it
 * to a listener to publish. One NotificationData is created in the constructor and refilled on
 * every show, so the listener gets the same object each time with its fields overwritten. It uses
 * the shared template layout with title, content and time views, and tapping it opens this app's
 * download page through the helper's intent.
 */
package com.evralio.market.download;

import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;
import android.text.Html;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.download.notification.NotificationData;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.util.FileSizeUtils;
import com.yyp.market.R;

public class OngoingNotifier {

    private NotificationListener listener;
    private NotificationData notificationData;
    private DownloadManager downloadManager;

    OngoingNotifier(NotificationListener listener){
        this.listener = listener;
        notificationData = new NotificationData();
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
    }

    /**
     * Nothing is built when no listener is set; otherwise the data is refreshed first and then
     * published.
     */
    public void show(){
        if (listener != null) {
            buildOngoing();
            listener.publish(notificationData);
        }
    }

    private void buildOngoing() {
        Pair<String, Integer> layout = new Pair<>(AppPrefs.getAppContext().getPackageName(), R.layout.notifition_template);
        notificationData.setLayout(layout);

        int ongoingCount = downloadManager.getPendingTasks().size();
        NotificationHelper helper = NotificationHelper.getInstance();
        String content = helper.joinTitles(downloadManager.getPendingTasks());

        CharSequence title;
        // With one task the title is the downing text plus that task's name and the content
        // becomes the click_look text; with several, the title shows the count and the content
        // keeps the comma-joined names.
        if (ongoingCount == 1) {
            title  = AppPrefs.getAppContext().getString(R.string.downing) + content;
            content = AppPrefs.getAppContext().getString(R.string.click_look);
        } else {
            title = Html.fromHtml(AppPrefs.getAppContext().getString(R.string.download_ongoing_title , ongoingCount));
        }

        SparseArrayCompat<CharSequence> texts = new SparseArrayCompat<>();
        texts.put(R.id.notification_title, title);
        texts.put(R.id.notification_content, content);
        texts.put(R.id.notification_time, FileSizeUtils.formatTime(System.currentTimeMillis(), "HH:mm"));
        notificationData.setTexts(texts);
        notificationData.setFlags(16);
        notificationData.setIntent(helper.getOpenSelfIntent());
    }
}
