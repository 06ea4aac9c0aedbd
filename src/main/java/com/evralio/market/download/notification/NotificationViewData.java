/*
 * Holds what showUpdateNotification applies to its RemoteViews: visibilities, texts and bitmaps,
 * each keyed by view id, plus the layout, the tap and update-button PendingIntents, and flags.
 * buildUpdateContent fills it, and a put with an id already present replaces the earlier value.
 */
package com.evralio.market.download.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.support.v4.util.SparseArrayCompat;

public class NotificationViewData {
    /**
     * Visibility constants such as View.GONE per view id; views not listed keep the state their
     * layout gives them.
     */
    private SparseArrayCompat<Integer> visibilities;
    private SparseArrayCompat<String> texts;
    private SparseArrayCompat<Bitmap> images;
    private String title;
    private PendingIntent contentIntent;
    private PendingIntent updateButtonIntent;
    private Pair<String, Integer> layout;
    /**
     * Not notification flags: showUpdateNotification passes this value to postNotification as the
     * notification id.
     */
    private int flags;

    /**
     * The capacities only size the arrays at first; they grow as entries are added.
     */
    public NotificationViewData() {
        visibilities = new SparseArrayCompat<>(5);
        texts = new SparseArrayCompat<>(4);
        images = new SparseArrayCompat<>(7);
    }

    public SparseArrayCompat<Integer> getVisibilities() {
        return visibilities;
    }

    public void putVisibility(int id, int visibility) {
        visibilities.put(id, visibility);
    }

    public SparseArrayCompat<String> getTexts() {
        return texts;
    }

    public void putText(int id, String text) {
        texts.put(id, text);
    }

    public SparseArrayCompat<Bitmap> getImages() {
        return images;
    }

    public void putImage(int id, Bitmap image) {
        images.put(id, image);
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public PendingIntent getUpdateButtonIntent() {
        return updateButtonIntent;
    }

    public void setUpdateButtonIntent(PendingIntent updateButtonIntent) {
        this.updateButtonIntent = updateButtonIntent;
    }

    public String getTitle() {
        return title;
    }

    public Pair<String, Integer> getLayout() {
        return layout;
    }

    public void setLayout(Pair<String, Integer> layout) {
        this.layout = layout;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
