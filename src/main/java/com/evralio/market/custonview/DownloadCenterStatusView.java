/*
 * Turns a TextView into the action button of a download-centre row. showStatus maps a DownloadInfo
 * status code to a fixed label, enabled flag, background and text colour. It applies them through
 * setDownText, which calls setTextBgAndColor. When the label would be 打开 for this app's own
 * package, the button is shown disabled in grey. The other DownloadView callbacks are empty.
 */
package com.evralio.market.custonview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

public class DownloadCenterStatusView extends TextView implements DownloadView {
        private static final String TAG = DownloadCenterStatusView.class.getSimpleName();


    public DownloadCenterStatusView(Context context) {
        super(context);
    }

    public DownloadCenterStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCenterStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String strSize) {

    }

    @Override
    public void showStatus(DownloadInfo info) {
        // No record: an enabled download label on the default background.
        if (info == null) {
            setDownText(true, "下载", R.drawable.app_download_bg, R.color.app_download_text_color_bg);
        } else {
            // Defaults for each case that does not override them; a case that only sets a label
            // keeps the download background and colour.
            int downLoadTextColor = R.color.app_download_text_color_bg;
            int downLoadBgId = R.drawable.app_download_bg;
            boolean isEnable = true;
            String downLoadText = "";
            switch (info.status) {
                case 0:
                case 190:
                    downLoadText = "等待中";
                    break;
                case 192:
                case 197:
                    downLoadText = "暂停";
                    break;
                case 193:
                    downLoadText = "继续";
                    break;
                case 194:
                    downLoadText = "重试";
                    break;
                case 196:
                    downLoadText = "直接下载";
                    break;
                case 200:
                    // Not installed, or installed at a lower version than the download, shows the
                    // install label; otherwise the app can be opened.
                    InstalledApp installedApp = AppDataManager.getInstance(AppPrefs.getAppContext()).getInstalledApp(info.packageName);

                    if (installedApp == null) {
                        downLoadText = "安装";
                    } else if (info.versionCode > installedApp.versionCode) {
                        downLoadText = "安装";
                    } else {
                        // 本应用自身不可在此打开
                        if (AppPrefs.getAppContext().getPackageName().equals(info.packageName)){
                            downLoadTextColor = R.color.gray60;
                            downLoadBgId = R.drawable.app_disable_bg;
                            isEnable = false;
                        } else {
                            isEnable = true;
                            downLoadTextColor = R.color.app_download_text_color_bg;
                            downLoadBgId = R.drawable.app_download_bg;
                        }
                        downLoadText = "打开";

                    }
                    break;
                case 490:
                    // Status 490 leaves the button as it is.
                    return;
                case 600:
                    // Checking and installing disable the button but keep the normal background
                    // and colour.
                    downLoadText = "检测中";
                    isEnable = false;
                    break;
                case 601:
                    downLoadText = "安装中";
                    isEnable = false;
                    break;
                case 602:

                    // Status 602 checks only whether the app is installed, not versions: absent
                    // means install, present means open.
                    if (AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName) == null) {
                        downLoadText = "安装";
                    } else {
                        if(AppPrefs.getAppContext().getPackageName().equals(info.packageName)){
                            downLoadTextColor = R.color.gray60;
                            downLoadText = "打开";
                            downLoadBgId = R.drawable.app_disable_bg;
                            isEnable = false;
                        }
                        else
                        {
                            downLoadTextColor = R.color.app_download_text_color_bg;
                            downLoadText = "打开";
                            downLoadBgId = R.drawable.app_download_bg;
                            isEnable = true;
                        }
                    }
                    break;
                default:

                    // Unknown statuses keep the empty label, which setDownText turns into the
                    // download label.
                    break;
            }
            setDownText(isEnable, downLoadText, downLoadBgId, downLoadTextColor);
        }

    }

    @Override
    public void showSpeed(String downLoadSpeed) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    /**
     * 设置按钮的可用状态、文字、背景和文字颜色，文字未变化时不重复设置。
     *
     * @param enabled              是否可以点击
     * @param currentText          显示文字
     * @param bgId                 背景Id
     * @param textColor            文字颜色Id
     */

    private void setDownText(boolean enabled, String currentText, int bgId, int textColor) {
        if (isEnabled() != enabled) {
            setEnabled(enabled);
        }
        // An empty label becomes the default download text; background and colour are still taken
        // from the arguments.
        if (TextUtils.isEmpty(currentText)) {
            setText("下载");
            setTextBgAndColor(bgId, textColor);
        } else {
            // The label is set only when it changes; background and colour follow the state, as the
            // same label can come enabled or disabled.
            if (TextUtils.isEmpty(getText()) || !getText().equals(currentText)) {
                setText(currentText);
            }
            setTextBgAndColor(bgId, textColor);
        }

    }


    /**
     * 设置文字的背景、颜色
     *
     * @param bgId      背景Id
     * @param textColor 文字颜色Id
     */
    private void setTextBgAndColor(int bgId, int textColor) {
        // Ids of 0 or less fall back to the default download background. textColor must resolve to
        // a single colour resource, since getColor reads one value.
        if (bgId > 0) {
            setBackgroundDrawable(getResources().getDrawable(bgId));
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.app_download_bg));
        }
        setTextColor(getResources().getColor(textColor));
    }
}
