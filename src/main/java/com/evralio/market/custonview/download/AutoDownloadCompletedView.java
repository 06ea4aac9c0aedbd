/*
 * Text view that responds to download updates only through showStatus. It is shown when the status
 * equals 200 and installation has not started, and hidden in every other case. The progress, size,
 * speed and setVisible callbacks do nothing, so setVisible cannot toggle this view.
 */
package com.evralio.market.custonview.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class AutoDownloadCompletedView extends TextView implements DownloadView {

    public AutoDownloadCompletedView(Context context) {
        super(context);
    }

    public AutoDownloadCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoDownloadCompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument TextView constructor exists only from API 21, which the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoDownloadCompletedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String currentSize) {

    }

    @Override
    public void showStatus(DownloadInfo downloadInfo) {
        if (downloadInfo.status == 200 && !downloadInfo.startInstall){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean show) {

    }
}
