/*
 * Text view that shows the current download size string passed to showCurrentSize.
 * setVisible(true) shows it and setVisible(false) hides it; progress, status and speed updates are
 * ignored.
 */
package com.evralio.market.custonview.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class UpdateSizeView extends TextView implements DownloadView {

    public UpdateSizeView(Context context) {
        super(context);
    }

    public UpdateSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String currentSize) {
        // The string is shown as given, with no formatting applied here.
        setText(currentSize);
    }

    @Override
    public void showStatus(DownloadInfo downloadInfo) {

    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean show) {
        // Direct mapping, the same one DownloadingLayout uses.
        if (show){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }

}
