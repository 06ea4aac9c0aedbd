package com.evralio.market.base;

import android.app.Activity;
import android.view.View;

import com.evralio.market.applist.adapter.AppViewHolder;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.mode.App;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.util.ViewTagUtils;
import com.yyp.market.R;

/**
 * 绑定列表中一个应用的下载按钮和下载进度视图
 */
public class AppItemBinder {

    public static void bindDownloadItem(Activity activity, DownloadManager downloadManager, AppDataManager dataManager,
                                        AppViewHolder holder, App app, int position) {
        bindDownloadItem(activity, downloadManager, dataManager, holder, app, position, null);
    }

    /**
     * 按钮带上应用、页面、位置和统计事件，由DownloadManager的点击处理；已有下载任务时由任务刷新这些视图，
     * 否则按升级、打开、下载显示按钮
     */
    public static void bindDownloadItem(Activity activity, DownloadManager downloadManager, AppDataManager dataManager,
                                        AppViewHolder holder, App app, int position, PushEvent downloadEvent) {
        ViewTagUtils.setTag(holder.downloadStatus, R.id.hold_activty, activity);
        holder.downloadStatus.setTag(R.id.download_item, app);
        holder.downloadStatus.setTag(R.id.download_position, position);
        holder.downloadStatus.setTag(R.id.push_event, downloadEvent);
        downloadManager.bindClickListener(holder.downloadStatus);

        View[] views = {holder.downloadStatus, holder.progressBar, holder.introduce, holder.countLayout,
                holder.speedLayout, holder.downloadSize, holder.speedView};
        for (View view : views) {
            view.setTag(R.id.download_url, app.url);
        }

        DownloadInfo info = downloadManager.getTask(app.url);
        if (info != null) {
            info.registerViews(holder.downloadStatus, holder.progressBar, holder.introduce, holder.countLayout,
                    holder.speedLayout, holder.downloadSize, holder.speedView);
            info.updateViews(activity);
        } else {
            if (dataManager.getCache().isUpgradable(app.packageName)) {
                holder.downloadStatus.setText(R.string.app_upgrade);
                holder.downloadStatus.setTextColor(activity.getResources().getColor(R.color.app_update_text_color_bg));
                holder.downloadStatus.setBackgroundResource(R.drawable.app_update_bg);
            } else {
                holder.downloadStatus.setText(dataManager.isInstalled(app.packageName) ? R.string.app_open : R.string.app_download);
                holder.downloadStatus.setTextColor(activity.getResources().getColor(R.color.app_download_text_color_bg));
                holder.downloadStatus.setBackgroundResource(R.drawable.app_download_bg);
            }
            holder.progressBar.setVisibility(View.GONE);
            holder.introduce.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.speedLayout.setVisibility(View.GONE);
        }
    }
}
