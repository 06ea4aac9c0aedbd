/*
 * Opens the system package installer for a downloaded APK, after checking that the path names an
 * existing regular file.
 */
package com.evralio.market.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evralio.market.download.DownloadInfo;
import com.yyp.market.R;

import java.io.File;

/**
 * 调起系统安装界面
 */
public class ApkInstaller {

    public static void install(Context context, DownloadInfo info) {
        // The DownloadInfo form always shows the deleted-file toast when the file is gone.
        install(context, info.fileName, true);
    }

    /**
     * 安装包不存在时不安装；showError为true时提示文件已删除
     */
    public static void install(Context context, String apkPath, boolean showError) {
        // An empty or null path is treated like a missing file; isFile also rejects a directory.
        File file = TextUtils.isEmpty(apkPath) ? null : new File(apkPath);
        if (file == null || !file.isFile()) {
            if (showError) {
                ToastUtils.show(context.getString(R.string.show_status_file_deleted));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Lets this start from a non-Activity context, which otherwise cannot start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
