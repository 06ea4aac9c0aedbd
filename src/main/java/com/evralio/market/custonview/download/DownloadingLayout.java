/*
 * Linear layout shown or hidden directly by setVisible, with true meaning VISIBLE and false
 * meaning GONE. The progress, size, status and speed callbacks do nothing here.
 */
package com.evralio.market.custonview.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadingLayout extends LinearLayout implements DownloadView {

    public DownloadingLayout(Context context) {
        super(context);
    }

    public DownloadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DownloadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Given the same flag, DownloadedLayout, DownloadCountLayout and IntroduceView take the
        // opposite state.
        if (show){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }

}
