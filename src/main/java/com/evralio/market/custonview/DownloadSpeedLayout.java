/*
 * A LinearLayout that reacts only to setVisible among the DownloadView callbacks. The show methods
 * have empty bodies, so these calls leave its children untouched and the layout only appears or
 * disappears as a whole.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadSpeedLayout extends LinearLayout implements DownloadView {

    public DownloadSpeedLayout(Context context) {
        super(context);
    }

    public DownloadSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DownloadSpeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadSpeedLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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

    }

    @Override
    public void setVisible(boolean isVisible) {
        // Hiding uses GONE rather than INVISIBLE, so the layout and all its children give up their
        // space and the surrounding siblings close the gap.
        if (!isVisible) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
