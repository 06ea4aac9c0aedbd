/*
 * Gives a RelativeLayout the DownloadView callbacks so it can be registered as a download
 * container. Progress, size, status and speed updates are ignored; only setVisible changes the
 * view, switching it between GONE and VISIBLE.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadCallbackLayout extends RelativeLayout implements DownloadView {

    public DownloadCallbackLayout(Context context) {
        super(context);
    }

    public DownloadCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, which the annotation
     * marks.
     */
    @TargetApi(21)
    public DownloadCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
