/*
 * Linear layout whose only download-driven behavior is visibility through setVisible, inverted so
 * that true hides it and false shows it. Progress, size, status and speed updates are ignored.
 */
package com.evralio.market.custonview.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadedLayout  extends LinearLayout implements DownloadView {

    public DownloadedLayout(Context context) {
        super(context);
    }

    public DownloadedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument LinearLayout constructor that takes a style attribute is marked for API
     * 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DownloadedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String currentSize) {

    }

    @Override
    public void showStatus(DownloadInfo downloadInfo) {

    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean show) {
        // Opposite of DownloadingLayout: the same flag that makes that layout VISIBLE makes this
        // one GONE.
        if (show){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

}
