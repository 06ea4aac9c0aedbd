/*
 * A TextView that displays a download speed string. showSpeed is the only DownloadView callback
 * with a body; the others leave the view as it is.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadSpeedView extends TextView implements DownloadView {
    public DownloadSpeedView(Context context) {
        super(context);
    }

    public DownloadSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadSpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadSpeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String sizeStr) {

    }


    @Override
    public void showStatus(DownloadInfo info) {

    }

    @Override
    public void showSpeed(String speed) {
        // The speed is shown verbatim, with no formatting or shortening here, so the caller
        // supplies the final display text.
        setText(speed);
    }

    @Override
    public void setVisible(boolean isVisible) {

    }
}
