/*
 * Shows a download's size text, and hides itself for one status. It reacts only to showCurrentSize
 * and showStatus; the other DownloadView callbacks have empty bodies. Text too wide for the view
 * is cut by this class rather than left to TextView truncation.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;

public class DownloadSizeView extends TextView implements DownloadView {


    public DownloadSizeView(Context context) {
        super(context);
    }

    public DownloadSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadSizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void showProgress(float progress) {
    }

    @Override
    public void showCurrentSize(String sizeStr) {
        // Before the first measure pass the width is 0, so nothing can be fitted and the full text
        // is shown unchanged.
        if (getMeasuredWidth() == 0) {
            setText(sizeStr);
            return;
        }
        // Ellipsizing to the measured width returns the same text only when the text already fits.
        if (TextUtils.equals(sizeStr, TextUtils.ellipsize(sizeStr, getPaint(), getMeasuredWidth(), TextUtils.TruncateAt.END))) {
            setText(sizeStr);
        } else {
            // Too wide: keep the part up to the last "/" and add an ellipsis
            int index = sizeStr.lastIndexOf("/");
            if (index != -1) {
                // index + 1 keeps the slash itself, so "12.3MB/45.6MB" becomes "12.3MB/...". This
                // shorter text is not measured again.
                setText(sizeStr.subSequence(0, index + 1) + "...");
            } else {
                // With no slash there is nowhere to cut, so the full text is set even though it is
                // too wide.
                setText(sizeStr);
            }
        }
    }

    @Override
    public void showStatus(DownloadInfo info) {
        // Status 197 hides the view with GONE, so it takes no layout space. Any other status shows
        // it again.
        if (info.status == 197) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void showSpeed(String speed) {
    }

    @Override
    public void setVisible(boolean isVisible) {

    }
}
