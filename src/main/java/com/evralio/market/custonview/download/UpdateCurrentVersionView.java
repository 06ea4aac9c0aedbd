/*
 * Text view driven only by showStatus. It is hidden when the status equals 200 and installation
 * has not started, and shown otherwise, which is the reverse of AutoDownloadCompletedView. The
 * progress, size, speed and setVisible callbacks do nothing.
 */
package com.evralio.market.custonview.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class UpdateCurrentVersionView extends TextView implements DownloadView {

    public UpdateCurrentVersionView(Context context) {
        super(context);
    }

    public UpdateCurrentVersionView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UpdateCurrentVersionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument TextView constructor is only available from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpdateCurrentVersionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Same condition and result as UpdateNewVersionView, so for the same DownloadInfo the two
        // views always switch together.
        if (downloadInfo.status == 200 && !downloadInfo.startInstall){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean show) {

    }
}
