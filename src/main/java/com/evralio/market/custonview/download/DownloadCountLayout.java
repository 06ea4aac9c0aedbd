/*
 * Container whose only download-driven behavior is visibility through setVisible, with the flag
 * inverted: setVisible(true) hides it and setVisible(false) shows it. Every other callback is
 * empty.
 */
package com.evralio.market.custonview.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadCountLayout extends RelativeLayout implements DownloadView {
    public DownloadCountLayout(Context context) {
        super(context);
    }

    public DownloadCountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // True maps to GONE, the same inverted mapping that DownloadedLayout and IntroduceView
        // use, while DownloadingLayout uses the direct mapping.
        if (show){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

}
