/*
 * A TextView that takes the DownloadView callbacks only to be shown or hidden: progress, size,
 * status and speed updates are ignored, and setVisible switches it between GONE and VISIBLE.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadHideView extends TextView implements DownloadView {
    public DownloadHideView(Context context) {
        super(context);
    }

    public DownloadHideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadHideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, which the annotation marks.
     */
    @TargetApi(21)
    public DownloadHideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String strSize) {

    }

    @Override
    public void showStatus(DownloadInfo info) {

    }

    @Override
    public void showSpeed(String downLoadSpeed) {

    }

    @Override
    public void setVisible(boolean isVisible) {
        if(isVisible ) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
