/*
 * Plain holder for a custom notification: the layout as a package name and layout resource id,
 * text values keyed by view id, a tap intent, flags and a title. OngoingNotifier fills it, and
 * NotificationHelper.buildNotification turns it into an ongoing notification, returning null when
 * the intent, layout or texts are missing.
 */
package com.evralio.market.download.notification;

import android.app.PendingIntent;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;

public class NotificationData {
    private PendingIntent intent;
    private String title;
    private Pair<String, Integer> layout;
    private int flags;
    private SparseArrayCompat<CharSequence> texts;

    public NotificationData() {
        texts = new SparseArrayCompat<>(4);
    }

    public SparseArrayCompat<CharSequence> getTexts() {
        return texts;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public String getTitle() {
        return title;
    }

    public Pair<String, Integer> getLayout() {
        return layout;
    }

    public int getFlags() {
        return flags;
    }

    public void setTexts(SparseArrayCompat<CharSequence> texts) {
        this.texts = texts;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    public void setLayout(Pair<String, Integer> layout) {
        this.layout = layout;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
