/*
 * Bottom-docked dialog fragment that shows an upgrade's change log with a "later" button and a
 * confirm button. setInfo must be called before the view is created, because onViewCreated uses
 * the info to decide whether the package is already downloaded and to fill the texts. That
 * decision picks both the confirm label and its action: start a download, or install through
 * UpdateManager. Every exit — later, a tap on the outside view, confirm, or a dismissal — goes
 * through dismissDialog, which finishes the host activity without a transition animation.
 */
package com.evralio.market.manger.updae;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseDialogFragment;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.PackageLauncher;
import com.yyp.market.R;

import java.io.File;

public class UpdateLogDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read in onViewCreated and refreshViews, so it must be set beforehand.
     */
    private UpgradeInfo.Info info;
    private boolean downloaded; // 是否下载完
    private TextView contentView;
    private TextView laterButton, confirmButton, titleView;
    private View outsideView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dock_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_update_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Computed once per view creation; labels and the confirm action follow this value, not
        // later download progress.
        downloaded = isDownloaded(info);
        laterButton = (TextView) view.findViewById(R.id.btn0);
        confirmButton = (TextView) view.findViewById(R.id.btn1);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        titleView = (TextView) view.findViewById(R.id.tv_oktitle);
        outsideView = view.findViewById(R.id.v_outside);

        laterButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        outsideView.setOnClickListener(this);

        refreshViews();
    }

    public void setInfo(UpgradeInfo.Info info) {
        this.info = info;
    }

    @Override
    public void onResume() {
        // 设置弹窗的位置
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Stretches the dialog to the full display width and docks it at the bottom; the
        // attributes are applied before super.onResume.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = display.getWidth();
        params.alpha = 1.0f;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.dock_dialog;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);

        super.onResume();
    }

    private void refreshViews() {
        String fileSize = info.getFileLength();
        laterButton.setText(R.string.later_berides);
        // Only the downloaded case shows the title; otherwise the title keeps its layout
        // visibility and the confirm button shows apk_size filled with the file length.
        if (downloaded) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.apk_has_download_complete);
            confirmButton.setText(R.string.now_install);
        } else {
            confirmButton.setText(getString(R.string.apk_size, fileSize));
        }
        contentView.setText(info.getUpdateLog());
    }

    /**
     * Returns true when the download task for the URL has status 200. Otherwise the cached file
     * named after the package in UpdateManager.cacheDir must exist and have a certificate MD5
     * equal to the info's. The exists test short-circuits, so no MD5 is computed for a missing
     * file.
     */
    private boolean isDownloaded(UpgradeInfo.Info info) {
        boolean downloaded = true;
        DownloadManager dMgr = DownloadManager.getInstance(AppPrefs.getAppContext());
        DownloadInfo dInfo = dMgr.getTask(info.getUrl());
        // 没有下载任务或任务未完成时，检查本地文件
        if (dInfo == null || dInfo.status != 200) {
            File targetFile = new File(UpdateManager.cacheDir, info.getPackageName());
            if (!targetFile.exists() || !(PackageLauncher.getApkCertMd5(targetFile.getAbsolutePath()).equals(info.getCertMd5()))) {
                downloaded = false;
            }
        }
        return downloaded;
    }

    /*
     * @see
     * android.content.DialogInterface.OnDismissListener#onDismiss(android.content
     * .DialogInterface)
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal, including a touch outside the window, also closes the host activity.
        super.onDismiss(dialog);
        dismissDialog();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn0 || id == R.id.v_outside) {
            dismissDialog();
        } else if (id == R.id.btn1) {
            // Both branches close the activity afterwards.
            if (!downloaded) {
                UpdateManager.startDownload(info);
            } else {
                UpdateManager.installOrDownloadApk(info);
            }
            dismissDialog();
        }
    }

    /**
     * Finishes the host activity instead of only dismissing the fragment, and does nothing when
     * the activity is gone, already finishing, or has a destroyed fragment manager;
     * overridePendingTransition(0, 0) removes the exit animation.
     */
    private void dismissDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.getSupportFragmentManager().isDestroyed()) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
