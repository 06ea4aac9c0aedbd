/*
 * A text-only download button that sets its label, text color, background and enabled flag from a
 * DownloadInfo. It uses the same status cases and app lookups as DownloadStatusProgressView, but
 * with fixed Chinese labels and no progress fill. showStatus picks the values and setDownText
 * applies them; the other DownloadView callbacks have empty bodies.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

import java.io.File;

public class DownloadStatusView extends TextView implements DownloadView {

    public DownloadStatusView(Context context) {
        super(context);
    }

    public DownloadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // These defaults serve every case that sets only a label; only the upgrade branches change
        // the color and background.
        boolean isEnabled = true;
        int textColor = R.color.app_download_text_color_bg;
        int bgResId = R.drawable.app_download_bg;

        String downloadText = "";
        if (info == null) {
            // With no download record, the button shows the plain download label in the default
            // style.
            setDownText(true, "下载", R.drawable.app_download_bg, R.color.app_download_text_color_bg);
        } else {
            switch (info.status) {
                case 0:
                case 190:
                    isEnabled = true;
                    downloadText = "等待中";
                    break;
                case 192:
                case 197:
                    isEnabled = true;
                    downloadText = "暂停";
                    break;
                case 193:
                    isEnabled = true;
                    downloadText = "继续";
                    break;
                case 194:
                    isEnabled = true;
                    downloadText = "重试";
                    break;
                case 196:
                    isEnabled = true;
                    downloadText = "直接下载";
                    break;
                case 200:
                    isEnabled = true;
                    // This pending-app lookup uses the application context from AppPrefs, while
                    // the other lookups use this view's context. A pending entry newer than the
                    // download shows upgrade in item_update_color.
                    App curApp = AppDataManager.getInstance(AppPrefs.getAppContext()).getPendingApps().get(info.packageName);
                    if (curApp != null && curApp.versionCode > info.versionCode) {
                        downloadText = "升级";
                        textColor = R.color.item_update_color;
                        bgResId = R.drawable.app_update_bg;
                    } else {
                        // Without a newer pending entry, the installed copy decides. A missing app
                        // gives install if the downloaded file exists, otherwise download. An
                        // installed app older than the download gives install, or upgrade when the
                        // file is gone. An installed app at the same or a newer version gives
                        // open.
                        InstalledApp installedApp = AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName);
                        if (installedApp == null) {
                            if (!TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists()) {
                                downloadText = "安装";
                                bgResId = R.drawable.app_download_bg;
                            } else {
                                downloadText = "下载";
                                bgResId = R.drawable.app_download_bg;
                            }
                        } else {
                            if (info.versionCode > installedApp.versionCode) {
                                if (!TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists()) {
                                    downloadText = "安装";
                                    bgResId = R.drawable.app_download_bg;
                                } else {
                                    downloadText = "升级";
                                    textColor = R.color.item_update_color;
                                    bgResId = R.drawable.app_update_bg;
                                }
                            } else {
                                downloadText = "打开";
                                bgResId = R.drawable.app_download_bg;
                            }
                        }
                    }
                    break;
                case 490:
                    // Status 490 returns before setDownText, leaving the previous label, style and
                    // enabled state in place.
                    return;
                case 600:
                    // Statuses 600 and 601 are the only ones that disable the button.
                    isEnabled = false;
                    downloadText = "检测中";
                    break;
                case 601:
                    isEnabled = false;
                    downloadText = "安装中";
                    break;
                case 602:
                    isEnabled = true;
                    if (AppDataManager.getInstance(getContext()).getCache().isUpgradable(info.packageName)) {
                        downloadText = "升级";
                        // This upgrade branch uses app_update_text_color_bg, not the
                        // item_update_color used for status 200.
                        textColor = R.color.app_update_text_color_bg;
                        bgResId = R.drawable.app_update_bg;
                    } else {
                        InstalledApp localApp = AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName);
                        downloadText = localApp == null ? "下载" : "打开";
                    }
                    break;
                default:
                    isEnabled = true;
                    // An empty label falls back to the download label inside setDownText.
                    downloadText = "";
                    break;
            }
            setDownText(isEnabled, downloadText, bgResId, textColor);
        }
    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    /**
     * Parameter order is background, then text color: the reverse of
     * DownloadStatusProgressView.setDownloadText. Swapped ids still compile but resolve the wrong
     * resource type. A bgResId of 0 or less falls back to app_download_bg.
     */
    private void setDownText(boolean isEnabled, String downloadText, int bgResId, int textColor) {
        setEnabled(isEnabled);

        if (!TextUtils.isEmpty(downloadText)) {
            setText(downloadText);
        } else {
            setText("下载");
        }
        if (bgResId > 0) {
            setBackgroundResource(bgResId);
        } else {
            setBackgroundResource(R.drawable.app_download_bg);
        }
        setTextColor(getResources().getColorStateList(textColor));
    }
}
