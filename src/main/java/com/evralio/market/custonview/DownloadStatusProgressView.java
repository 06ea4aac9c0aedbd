/*
 * Draws a download button whose label, colors, fill level and enabled state follow a download's
 * state. Construction inflates a layout holding a progress ImageView and a label, then gives the
 * image a full-size background and a clip image that acts as the fill. showStatus maps
 * DownloadInfo.status, plus installed and pending app data from AppDataManager, to those values.
 * It hands them to the String overload of setDownloadText, which applies them and calls setLevel.
 * The int overloads resolve a string resource first and end in that same method.
 */
package com.evralio.market.custonview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class DownloadStatusProgressView extends FrameLayout implements DownloadView {
    private static final String TAG = DownloadStatusProgressView.class.getSimpleName();
    /**
     * Re-read from the progress image on every setLevel call, so it always matches the drawable
     * currently set on ivProgress.
     */
    private ClipDrawable mClipDrawable;
    private ImageView ivProgress;

    private TextView tvText;
    /**
     * Fallback label used when no text is given, for unknown statuses and for the not-installed
     * cases. Set once in init from getDefaultDownText.
     */
    private String mDownText;

    public DownloadStatusProgressView(Context context) {
        super(context);
        init(context);
    }

    public DownloadStatusProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order matters here. The default label is read first. The layout must be inflated into this
     * view before the two children can be found. setProgressFillsView runs last because it does
     * nothing while ivProgress is null.
     */
    private void init(Context context) {
        mDownText = getDefaultDownText();
        LayoutInflater.from(context).inflate(R.layout.download_progress_view, this, true);
        ivProgress = (ImageView) findViewById(R.id.iv_progress);
        tvText = (TextView) findViewById(R.id.app_instal_progress);
        // A bare number in setTextSize is taken as scaled pixels, so the label is 12sp whatever
        // the layout XML set.
        tvText.setTextSize(12);
        setProgressFillsView(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DownloadStatusProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public String getText() {
        return tvText.getText().toString();
    }

    /**
     * Applies a full button state. A null or empty downloadText falls back to mDownText. textColor
     * must be a color resource id because it is resolved as a ColorStateList. A bgResId of 0 or
     * less falls back to detail_app_download_bg. The level is applied last through setLevel.
     */
    public void setDownloadText(boolean isEnabled, String downloadText, int textColor, int bgResId, int level, int val) {
        setEnabled(isEnabled);

        if (!TextUtils.isEmpty(downloadText)) {
            tvText.setText(downloadText);
        } else {
            tvText.setText(mDownText);
        }
        tvText.setTextColor(getResources().getColorStateList(textColor));
        if (bgResId > 0) {
            ivProgress.setBackgroundResource(bgResId);
        } else {
            ivProgress.setBackgroundResource(R.drawable.detail_app_download_bg);
        }
        setLevel(level);
    }

    public void setDownloadText(boolean isEnabled, int textId, int textColor, int bgResId, int level) {
        setDownloadText(isEnabled, textId, textColor, bgResId, level, 0);
    }

    /**
     * A textId of 0 means no string resource and selects mDownText; any other id is looked up
     * before delegating to the String overload.
     */
    public void setDownloadText(boolean isEnabled, int textId, int textColor, int bgResId, int level, int val) {
        String defDownText = mDownText;
        String downText;
        if (textId != 0) {
            downText = getResources().getString(textId);
        } else {
            downText = defDownText;
        }
        setDownloadText(isEnabled, downText, textColor, bgResId, level, val);
    }

    /**
     * 获取默认的下载文字
     */
    protected String getDefaultDownText() {
        // init calls this during construction, so an override in a subclass runs before that
        // subclass's own fields are initialized.
        return getResources().getString(R.string.app_download);
    }

    public void setLevel(int level) {
        // The cast requires the image set by setProgressFillsView to be a ClipDrawable; a null
        // drawable is skipped. Level 0 shows no fill and 10000 shows it fully.
        mClipDrawable = (ClipDrawable) ivProgress.getDrawable();
        if (mClipDrawable != null) {
            mClipDrawable.setLevel(level);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setProgressFillsView(boolean fillView) {
        if (fillView) {
            // MATCH_PARENT in both directions makes the background and clip fill cover the whole
            // button beneath the label. Passing false leaves the image as inflated.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (ivProgress != null) {
                ivProgress.setLayoutParams(layoutParams);
                ivProgress.setBackgroundResource(R.drawable.detail_app_download_bg);
                ivProgress.setImageResource(R.drawable.downloading_clip);
            }
        }
    }

    @Override
    public void showProgress(float progress) {

    }

    @Override
    public void showCurrentSize(String sizeStr) {

    }

    @Override
    public void showStatus(DownloadInfo info) {
        // These defaults hold for any status whose case does not override them, including the
        // default branch.
        boolean isEnabled = true;
        int textColor = R.color.app_download_text_color_bg;
        int level = 0;
        int bgResId = R.drawable.app_download_bg;

        String downloadText = "";
        // With no download record, the button shows the default label, enabled, with no fill.
        if (info == null) {
            setDownloadText(true, mDownText, R.color.app_download_text_color_bg, R.drawable.app_download_bg, 0, 0);
        } else {
            // Progress is scaled twice, once here and again when the level is set, so the level
            // equals info.progress × 10000. A progress of 0.37 gives 37, then 3700, which fills
            // 37% of ClipDrawable's 0–10000 range. The int cast drops any fraction.
            double progress = info.progress * 100f;
            switch (info.status) {
                case 0:
                case 190:
                    downloadText = getResources().getString(R.string.waiting);
                    level = (int) (progress * 100);
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 192:
                case 197:
                    downloadText = getResources().getString(R.string.app_paused);
                    level = (int) (progress * 100);
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 193:
                    downloadText = getResources().getString(R.string.app_continue);
                    level = (int) (progress * 100);
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 194:
                    downloadText = getResources().getString(R.string.app_retry);
                    // Statuses 194 and 196 reset the fill to empty instead of keeping the
                    // progress.
                    level = 0;
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 196:
                    level = 0;
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    downloadText = "直接下载";
                    break;
                case 200:
                    // A pending entry with a higher versionCode than the download wins and shows
                    // the upgrade style. Otherwise the installed copy decides. If the app is not
                    // installed, the label is install when the downloaded file still exists, else
                    // the default label. If the installed copy is older than the download, the
                    // label is install when the file exists, else upgrade. At the same or a newer
                    // version, it is open. Example: installed 5, download 6, file deleted gives
                    // upgrade.
                    App curApp = AppDataManager.getInstance(getContext()).getPendingApps().get(info.packageName);
                    if (curApp != null && (curApp.versionCode > info.versionCode)) {
                        downloadText = getResources().getString(R.string.app_upgrade);
                        textColor = R.color.app_update_text_color_bg;
                        bgResId = R.drawable.app_update_bg;
                    } else {
                        InstalledApp installedApp = AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName);
                        if (installedApp == null) {
                            downloadText = !TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists() ? getResources().getString(R.string.app_install) : mDownText;
                        } else {
                            if (info.versionCode > installedApp.versionCode) {
                                if (!TextUtils.isEmpty(info.fileName) && new File(info.fileName).exists()) {
                                    downloadText = getResources().getString(R.string.app_install);
                                } else {
                                    downloadText = getResources().getString(R.string.app_upgrade);
                                    textColor = R.color.app_update_text_color_bg;
                                    bgResId = R.drawable.app_update_bg;
                                }
                            } else {
                                downloadText = getResources().getString(R.string.app_open);
                            }
                        }
                    }
                    level = 0;
                    break;
                case 490:
                    // Status 490 returns without calling setDownloadText, so the button keeps
                    // whatever it showed before.
                    return;
                case 600: // 检测中
                    // Statuses 600 and 601 are the only ones that disable the button.
                    isEnabled = false;
                    downloadText = getResources().getString(R.string.app_checking);
                    level = 10000;
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 601: // 安装中
                    isEnabled = false;
                    downloadText = getResources().getString(R.string.app_installing);
                    level = 0;
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
                case 602:
                    // Upgradability here comes from AppDataManager's cache, not from comparing
                    // version codes. If the app is not upgradable, an installed app shows open and
                    // any other app shows the default label.
                    if (AppDataManager.getInstance(getContext()).getCache().isUpgradable(info.packageName)) {
                        downloadText = getResources().getString(R.string.app_upgrade);
                        textColor = R.color.app_update_text_color_bg;
                        bgResId = R.drawable.app_update_bg;
                    } else {
                        InstalledApp localApp = AppDataManager.getInstance(getContext()).getInstalledApp(info.packageName);
                        downloadText = localApp == null ? mDownText : getResources().getString(R.string.app_open);
                        textColor = R.color.app_download_text_color_bg;
                        bgResId = R.drawable.app_download_bg;
                    }
                    level = 0;
                    break;
                default:
                    level = 0;
                    // downloadText stays empty here, so setDownloadText shows mDownText.
                    textColor = R.color.app_download_text_color_bg;
                    bgResId = R.drawable.app_download_bg;
                    break;
            }
            setDownloadText(isEnabled, downloadText, textColor, bgResId, level, 0);
        }
    }

    @Override
    public void showSpeed(String speed) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }
}
