/*
 * Drives the rows of the management list. Each ManagementItem becomes a row showing its title,
 * icon and subtitle, and tapping the row opens the item's activity class and reports the item's
 * stat key. The update and download rows rebuild their subtitle from live counts on every bind.
 * Those counts come from the AppDataManager and DownloadManager singletons fetched once in the
 * constructor. A row whose item has no subtitle hides that line and never reaches the status
 * binders.
 */
package com.evralio.market.manger.management;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.manger.ManagerItemViewHolder;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.manger.updae.UpdateAppActivity;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.List;

public class ManagementAdapter extends RecyclerViewP.HeaderFooterItemAdapter {
    private Activity activity;
    /**
     * Shared with the fragment that built it; positions passed to onBindContentViewHolder index
     * straight into this list.
     */
    private List<ManagementItem> items;
    private AppDataManager dataManager;
    private DownloadManager downloadManager;

    public ManagementAdapter(Activity activity, List<ManagementItem> items) {
        this.activity = activity;
        this.items = items;
        dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
    }

    @Override
    public int getContentItemCount() {
        // A null list counts as no content rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    protected void onBindContentViewHolder(ContentViewHolder viewHolder, int position) {
        // Only ManagerItemViewHolder instances are filled in; any other holder type passed here is
        // left untouched.
        if (viewHolder instanceof ManagerItemViewHolder){
            ManagerItemViewHolder holder = (ManagerItemViewHolder) viewHolder;
            final ManagementItem item = items.get(position);
            holder.titleView.setText(item.getTitleRes());
            holder.iconView.setImageResource(item.getIconRes());
            String subtitle = item.getSubtitle();
            if (TextUtils.isEmpty(subtitle)) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setText(subtitle);
                holder.subtitleView.setVisibility(View.VISIBLE);
                // Matching is by class identity, so only the update and download rows get live
                // text. The binders run after the placeholder subtitle is set, so they overwrite
                // it, except when bindUpgradeStatus returns early and the placeholder stays.
                if (item.getActivityClass() == UpdateAppActivity.class) {
                    bindUpgradeStatus(holder);
                } else if (item.getActivityClass() == DownloadActivity.class) {
                    bindDownloadStatus(holder);
                }
            }
            // A fresh listener is set on every bind and captures this position's item, so a
            // recycled view opens the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, item.getActivityClass()));
                    StatisticReporter.sendEvent(item.getStatKey());
                }
            });
        }
    }

    /**
     * Pending tasks take priority over queued ones. With 3 pending, the download-list string is
     * shown with 3. With 0 pending and 5 queued, the paused-list string is shown with 5. With
     * neither, the no-task text is shown. Any count above 99 is shown as 99.
     */
    private void bindDownloadStatus(ManagerItemViewHolder itemHolder) {
        String textToSet;
        int pendingCount = downloadManager.getPendingTasks().size();
        if (pendingCount == 0) {
            int count = downloadManager.getQueuedTasks().size();
            if (count == 0) {
                textToSet = this.activity.getString(R.string.no_download_task);
            } else {
                if (count > 99) {
                    count = 99;
                }
                textToSet = this.activity.getString(R.string.have_number_app_download_pause_list, count);
            }
        } else {
            if (pendingCount > 99) {
                pendingCount = 99;
            }
            textToSet = this.activity.getString(R.string.have_number_app_download_list, pendingCount);
        }
        // The formatted string goes through Html.fromHtml, so markup in the string resource is
        // rendered rather than shown literally.
        itemHolder.subtitleView.setText(Html.fromHtml(textToSet));
        itemHolder.subtitleView.setVisibility(View.VISIBLE);
    }


    /**
     * Example: status 0 or 2 with a count of 0 leaves the row untouched. A count of 150 shows the
     * upgrade string with 99. A count of 0 with any other status shows the all-up-to-date text.
     */
    private void bindUpgradeStatus(ManagerItemViewHolder itemHolder) {
        String text;
        int downloadStatus=dataManager.getDownloadStatus();
        int count = dataManager.getUpgradeCount();
        // Returning here keeps whatever onBindContentViewHolder already set, which is the item's
        // placeholder subtitle.
        if ((downloadStatus == 2 || downloadStatus == 0) && count == 0) {
            return;
        }
        if (count > 0) {
            if (count > 99) {
                count = 99;
            }
            text = this.activity.getString(R.string.has_number_app_to_upgrade, count);
            itemHolder.subtitleView.setVisibility(View.VISIBLE);
            itemHolder.subtitleView.setText(Html.fromHtml(text));
            return;
        }
        itemHolder.subtitleView.setVisibility(View.VISIBLE);
        itemHolder.subtitleView.setText(R.string.app_all_is_new);
    }


    @Override
    public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself; the parent is
        // passed only so its layout params apply.
        View v = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.manager_item, parent, false);
        return new ManagerItemViewHolder(v);
    }
}
