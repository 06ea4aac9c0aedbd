/*
 * Text view hidden by setVisible(true) and shown by setVisible(false). It ignores progress, size,
 * status and speed updates, so none of these callbacks change its text.
 */
package com.evralio.market.custonview.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class IntroduceView extends TextView implements DownloadView {

    public IntroduceView(Context context) {
        super(context);
    }

    public IntroduceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntroduceView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Inverted mapping, matching DownloadedLayout rather than DownloadingLayout.
        if (show){
            setVisibility(GONE);
        }else {
            setVisibility(VISIBLE);
        }
    }

}
