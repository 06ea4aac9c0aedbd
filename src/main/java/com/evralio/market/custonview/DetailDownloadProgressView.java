/*
 * Renders a download button for a detail screen: an inflated layout holding a clipped progress
 * image, a label and an optional outer frame. showStatus maps a DownloadInfo status code to a
 * label, text colour, background, enabled flag and fill level. It passes them to the string form
 * of setDownloadText, which applies them and then calls setLevel. The int-resource overloads
 * resolve a string id and delegate to that same method, so the default label, default background
 * and hidden frame are filled in at one place. The other DownloadView callbacks are empty, so the
 * button changes only on status updates.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadView;
import com.evralio.market.mode.App;
import com.evralio.market.mode.InstalledApp;
import com.yyp.market.R;

import java.io.File;

public class DetailDownloadProgressView  extends FrameLayout implements DownloadView {
    private static final String TAG = DetailDownloadProgressView.class.getSimpleName();
    /**
     * Re-read from ivProgress on each setLevel call, so it refers to whatever drawable the image
     * holds at that moment.
     */
    private ClipDrawable mClipDrawable;
    private ImageView ivProgress;
    private TextView tvText;
    private View outerBg;
    /**
     * Label used whenever no text is supplied; loaded once in init from getDefaultDownText, before
     * the layout is inflated.
     */
    private String mDownText;

        public DetailDownloadProgressView(Context context) {
        super(context);
        init(context);
    }

    public DetailDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(11)
    public DetailDownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mDownText = getDefaultDownText();
        LayoutInflater.from(context).inflate(R.layout.download_progress_view, this, true);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);
        tvText = (TextView) findViewById(R.id.app_instal_progress);
        outerBg = findViewById(R.id.outer_bg);
        // Stretches the progress image over the whole frame and gives it the default download
        // background, so the clip level fills across the full button.
        setProgressFillsView(true);
    }

    public String getText() {
        return tvText.getText().toString();
    }

    /**
     * Central setter. A null or empty text falls back to mDownText, and a bgId of 0 or less falls
     * back to the default download background. An isOuter above 0 shows the outer frame; 0 or less
     * makes it invisible while it still takes space. showStatus passes a drawable id as isOuter,
     * which is positive and so acts only as a flag. textcolor must name a colour state list
     * resource, and progress goes straight to setLevel.
     */
    public void setDownloadText(boolean enabled, String text, int textcolor, int bgId, int progress,int isOuter) {
        setEnabled(enabled);

        if (!TextUtils.isEmpty(text)) {
            tvText.setText(text);
        } else {
            tvText.setText(mDownText);
        }

        tvText.setTextColor(getResources().getColorStateList(textcolor));
        if(bgId >0){
            ivProgress.setBackgroundResource(bgId);
        }
        else{
            ivProgress.setBackgroundResource(R.drawable.detail_app_download_bg);
        }
        if(isOuter >0){
            outerBg.setVisibility(View.VISIBLE);
        }
        else{
            outerBg.setVisibility(View.INVISIBLE);
        }
        setLevel(progress);
    }

    /**
     * 设置下载按钮的文字、颜色、背景和进度。
     */


    public void setDownloadText(boolean enabled, int textId, int textcolor, int bgId, int progress) {
        // Keeps the outer frame hidden by passing 0 for isOuter.
        setDownloadText(enabled, textId, textcolor, bgId, progress,0);
    }

    public void setDownloadText(boolean enabled, int textId, int textcolor, int bgId, int progress,int isOuter) {
        // A textId of 0 means no string resource, so the default label is kept.
        String currentTxt = mDownText;
        if (textId != 0) {
            currentTxt = getResources().getString(textId);
        }


        setDownloadText(enabled, currentTxt, textcolor, bgId, progress,isOuter);
    }

    /**
     * 下载默认文字
     */
    protected String getDefaultDownText() {
        return getResources().getString(R.string.app_download);
    }


    /**
     * Uses the ClipDrawable level scale of 0 to 10000, where 10000 shows the whole image. The
     * image's drawable must be a ClipDrawable or absent; with no drawable the call does nothing.
     */
    public void setLevel(int level) {
        mClipDrawable = (ClipDrawable) ivProgress.getDrawable();
        if (mClipDrawable != null) {
            mClipDrawable.setLevel(level);
        }

    }


    private void setProgressFillsView(boolean fillView) {

        if (fillView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (ivProgress != null) {
                ivProgress.setLayoutParams(params);
                ivProgress.setBackgroundResource(R.drawable.detail_app_download_bg);
            }
        }
    }

    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String s) {

    }

    @Override
    public void showStatus(DownloadInfo info) {
        // Stays 0 unless a case sets it, so retry, finished, installing and unknown states show an
        // empty fill.
        int progress = 0;
        // Background for the finished-download case; replaced only when the downloaded file is
        // gone and an upgrade over the installed copy is offered.
        int successBgId = R.drawable.detail_app_download_bg;
        int downLoadTextColor = R.color.detail_app_downloading_text_color_bg;
        int downLoadBgId = R.drawable.detail_app_downloading_bg;
        // No download record: an enabled default label with no fill and no outer frame.
        if (info == null) {
            setDownloadText(true, mDownText, R.color.detail_app_downloading_text_color_bg,
                    R.drawable.detail_app_downloading_bg, 0, 0);
        } else {
            boolean isEnable;
            String downLoadText;
            int isOuter;
            InstalledApp installedApp;
            App cloudApp;
            // Turns the stored fraction into a percentage; cases below multiply by 100 again to
            // reach the ClipDrawable scale. With info.progress 0.25, progressD is 25.0, the label
            // reads 下载25.00% and the level is 2500.
            double progressD = info.progress * 100.0F;

            // 按下载状态码设置按钮的文字、颜色、背景和进度
            switch (info.status) {
                // Statuses 0 and 190 show the waiting label with the outer frame and keep the
                // current fill level.
                case 0:
                case 190:
                    isOuter = R.drawable.detail_app_download_btn_bg;
                    isEnable = true;
                    downLoadText = getResources().getString(R.string.waiting);
                    downLoadBgId = R.drawable.detail_app_downloading_bg;
                    progress = (int) (progressD * 100);
                    break;
                // Shows the percentage with two decimals; String.format uses the default locale,
                // so the decimal separator can differ between devices.
                case 192:
                case 197:
                    isEnable = true;
                    isOuter = R.drawable.detail_app_download_btn_bg;
                    downLoadText = "下载" + String.format("%.2f", progressD) + "%";
                    progress = (int) (progressD * 100);
                    break;
                // Offers to continue while keeping the partial fill and the outer frame.
                case 193:
                    isOuter = R.drawable.detail_app_download_btn_bg;
                    isEnable = true;
                    downLoadText = getResources().getString(R.string.app_continue);
                    progress = (int) (progressD * 100);
                    break;
                // Offers a retry; since progress is not set, the fill is cleared.
                case 194:
                    isOuter = 0;
                    isEnable = true;
                    downLoadText = getResources().getString(R.string.app_retry);
                    break;
                case 196:
                    isOuter = 0;
                    isEnable = true;
                    downLoadText = mDownText;
                    break;
                // Finished download. A newer version in the pending-apps list wins and offers an
                // upgrade in the update colours; otherwise the installed copy is compared with the
                // downloaded version.
                case 200:
                    cloudApp = AppDataManager.getInstance(getContext()).getPendingApps().get(info.packageName);
                    if (cloudApp != null && cloudApp.versionCode > info.versionCode) {
                        downLoadText = getResources().getString(R.string.app_upgrade);
                        isEnable = true;
                        isOuter = 0;
                        downLoadBgId = R.drawable.detail_app_update_bg;
                        downLoadTextColor = R.color.detail_app_update_text_color_bg;
                        break;
                    }
                    installedApp = AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName);
                    // Not installed: offer install if the downloaded file still exists, else the
                    // plain download label.
                    if (installedApp == null) {
                        if (!TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists()) {
                            downLoadText = getResources().getString(R.string.app_install);
                        } else {
                            downLoadText = mDownText;
                        }
                    } else if (info.versionCode > installedApp.versionCode) {
                        // Download is newer than the installed copy: install from the file if
                        // present, otherwise offer an upgrade on the update background.
                        if (!TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists()) {
                            downLoadText = getResources().getString(R.string.app_install);
                        } else {
                            downLoadText = getResources().getString(R.string.app_upgrade);
                            successBgId = R.drawable.detail_app_update_bg;
                        }
                    } else {
                        // Installed version is the same or newer, so the button opens the app.
                        downLoadText = getResources().getString(R.string.app_open);
                    }
                    isEnable = true;
                    downLoadTextColor = R.color.detail_app_download_text_color_bg;
                    downLoadBgId = successBgId;
                    isOuter = 0;
                    break;
                case 490:
                    // Status 490 leaves the button exactly as it was.
                    return;
                case 600:
                    // Checking disables the button and fills it completely at level 10000.
                    downLoadText = getResources().getString(R.string.app_checking);
                    downLoadTextColor = R.color.detail_app_download_text_color_bg;
                    isOuter = 0;
                    isEnable = false;
                    progress = 10000;
                    break;
                case 601:
                    // Installing disables the button with no fill and the default downloading
                    // colour and background.
                    downLoadText = getResources().getString(R.string.app_installing);
                    isOuter = 0;
                    isEnable = false;
                    break;
                case 602:
                    // Asks the data cache whether an upgrade exists; if not, the label depends
                    // only on whether the app is installed.
                    if (AppDataManager.getInstance(getContext()).getCache().isUpgradable(info.packageName)) {
                        downLoadText = getResources().getString(R.string.app_upgrade);
                        isEnable = true;
                        isOuter = 0;
                        downLoadBgId = R.drawable.detail_app_update_bg;
                        downLoadTextColor = R.color.detail_app_download_text_color_bg;
                    } else {

                        if (AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName) == null) {
                            downLoadText = mDownText;

                        } else {
                            downLoadText = getResources().getString(R.string.app_open);
                        }
                        isEnable = true;
                        isOuter = 0;
                        downLoadTextColor = R.color.detail_app_download_text_color_bg;
                        downLoadBgId = R.drawable.detail_app_download_bg;
                    }
                    break;
                default:
                    isOuter = 0;
                    // Unknown statuses pass an empty label, which setDownloadText replaces with
                    // mDownText.
                    downLoadText = "";
                    isEnable = true;
                    break;
            }
            setDownloadText(isEnable, downLoadText, downLoadTextColor, downLoadBgId, progress,isOuter);

        }
    }

    @Override
    public void showSpeed(String downLoadSpeed) {

    }

    @Override
    public void setVisible(boolean visible) {

    }
}
