/*
 * Feeds a RecyclerViewP a flat list that mixes three kinds of DownloadBase: DownloadTaskInfo
 * section headers, DownloadInfo task rows and a SeeAllItem entry, mapped to view types 0, 1 and 2.
 * onCreateContentView builds a holder for each type and attaches its listeners once, and
 * onBindContentViewHolder fills it for each position. Task rows tag their views with the task uri
 * and position, then hand them to the DownloadInfo to draw state and to the DownloadManager for
 * clicks. Deleting one task goes through a confirm dialog opened from the delete icon or a long
 * press. The see-all entry and the header's clear button are passed on to the
 * DownloadAdapterListener set by the owner.
 */
package com.evralio.market.manger.download;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.DownloadCallbackLayout;
import com.evralio.market.custonview.DownloadCenterStatusView;
import com.evralio.market.custonview.DownloadProgressBar;
import com.evralio.market.custonview.DownloadSizeView;
import com.evralio.market.custonview.DownloadSpeedLayout;
import com.evralio.market.custonview.DownloadSpeedView;
import com.evralio.market.custonview.RecyclerViewP;
import com.evralio.market.dialog.CommonDialog;
import com.evralio.market.dialog.DialogFactory;
import com.evralio.market.download.DownloadBase;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.ViewTagUtils;
import com.yyp.market.R;

import java.util.List;
import java.util.Map;

public class DownloadAdapter extends RecyclerViewP.HeaderFooterItemAdapter {


    /**
     * Held by reference, not copied, so the owner can refill the same list and call
     * notifyDataSetChanged; positions index straight into it.
     */
    private List<DownloadBase> downloadItems;
    /**
     * Shared DownloadManager instance, used for row click handling and for marking tasks deleted.
     */
    private DownloadManager downloadManager;
    private Activity activity;
    /**
     * May be null; the see-all and clear-history taps then do nothing.
     */
    private DownloadAdapterListener actionListener;

    public DownloadAdapter(Activity activity, List<DownloadBase> items) {
        this.activity = activity;
        this.downloadItems = items;
        downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
    }

    @Override
    public int getContentItemCount() {
        // A null list counts as empty.
        return downloadItems == null ? 0 : downloadItems.size();
    }

    /**
     * Holds the views of one task row, looked up once when the row is inflated from
     * download_content.
     */
    private static class DownloadItemViewHolder extends ContentViewHolder {

        private DownloadCenterStatusView statusView;

        private ImageView iconView;

        private TextView titleView;

        private DownloadCallbackLayout callbackLayout;


        private DownloadProgressBar progressBar;

        private TextView sizeText;

        private DownloadSpeedLayout speedLayout;

        private DownloadSizeView sizeView;

        private DownloadSpeedView speedView;
        private View deleteView;

        DownloadItemViewHolder(View itemView) {
            super(itemView);
            statusView = (DownloadCenterStatusView) itemView.findViewById(R.id.tv_download);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            callbackLayout = (DownloadCallbackLayout) itemView.findViewById(R.id.rl_size_download_count);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
            speedLayout = (DownloadSpeedLayout) itemView.findViewById(R.id.ll_download_size_speed);
            sizeView = (DownloadSizeView) itemView.findViewById(R.id.tv_download_size);
            speedView = (DownloadSpeedView) itemView.findViewById(R.id.tv_speed);
            progressBar = (DownloadProgressBar) itemView.findViewById(R.id.pb_progress);
            deleteView = itemView.findViewById(R.id.img_delete);
        }
    }

    /**
     * Holds a section header's text and its clear-history button from download_title.
     */
    private static class TitleViewHolder extends ContentViewHolder {

        public TextView title;
        private View clearButton;

        TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            clearButton = itemView.findViewById(R.id.clear_history);
        }

    }

    @Override
    protected void onBindContentViewHolder(ContentViewHolder holder, int position) {
        // Holders of other classes, such as the see-all entry, need no binding.
        if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) holder, position);
        } else if (holder instanceof DownloadItemViewHolder) {
            bindDownloadItem((DownloadItemViewHolder) holder, position);
        }
    }

    private void bindTitleViewHolder(TitleViewHolder holder, int position) {
        DownloadBase item = downloadItems.get(position);
        String title = null;
        if (item instanceof DownloadTaskInfo) {

            // Header counts come from the manager's task maps, not from the rows in the list, so a
            // completed section cut to three rows still shows its full count.
            int section = ((DownloadTaskInfo) item).section;
            DownloadManager downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
            if (section == 0) {
                // Section 0 adds both maps; for example, 2 pending and 1 queued tasks give a count
                // of 3. Only section 2 shows the clear button, and each branch sets its visibility
                // because holders are reused.
                title = "下载中(" + sumSize(downloadManager.getPendingTasks(), downloadManager.getQueuedTasks()) + ")";
                holder.clearButton.setVisibility(View.GONE);
            } else if (1 == section) {
                title = "待安装(" + sumSize(downloadManager.getFinishedTasks()) + ")";
                holder.clearButton.setVisibility(View.GONE);
            } else if (2 == section) {
                title = "已完成(" + sumSize(downloadManager.getInstallingTasks()) + ")";
                holder.clearButton.setVisibility(View.VISIBLE);
            }
            // Any other section leaves title null, so the text already in the view is kept.
            if (!TextUtils.isEmpty(title)) {
                holder.title.setText(title);
            }
        }
    }

    // Total number of entries in all given maps, skipping null maps.
    private static int sumSize(Map... maps) {
        int count = 0;
        // With no arguments or only null maps the total is 0; maps of sizes 2, null and 3 give 5.
        if (maps != null && maps.length > 0) {
            for (Map map : maps) {
                if (map != null) {
                    count += map.size();
                }
            }

        }
        return count;
    }


    private void bindDownloadItem(final DownloadItemViewHolder holder, int position) {
        DownloadBase item = downloadItems.get(position);

        if (item instanceof DownloadInfo) {

            final DownloadInfo info = (DownloadInfo) item;
            // parseUriOrNull gives null for an icon URL that does not parse, and that null is what
            // the image view receives.
            holder.iconView.setImageURI(UriUtil.parseUriOrNull(info.iconUrl));
            holder.titleView.setText(info.title);
            holder.sizeText.setText(FileSizeUtils.formatFileSize(info.totalBytes));


            // Views that show live progress carry the task uri under R.id.download_url. The status
            // view also carries the activity and the item, and the delete view carries the
            // position that showDeleteDialog reads back.
            ViewTagUtils.setTag(holder.statusView, R.id.hold_activty, activity);
            holder.statusView.setTag(R.id.download_item, item);
            holder.progressBar.setTag(R.id.download_url, info.uri);
            holder.statusView.setTag(R.id.download_url, info.uri);
            holder.callbackLayout.setTag(R.id.download_url, info.uri);
            holder.speedLayout.setTag(R.id.download_url, info.uri);
            holder.sizeView.setTag(R.id.download_url, info.uri);
            holder.speedView.setTag(R.id.download_url, info.uri);
            holder.deleteView.setTag(R.id.download_position, position);

            // The views are registered with the task first, then updateViews draws the task's
            // current state into them.
            info.registerViews(holder.statusView, holder.progressBar, holder.callbackLayout, holder.speedLayout, holder.sizeView, holder.speedView);
            info.updateViews(activity);
            // The long-press listener reads this row tag, because listeners are attached when the
            // holder is created, not on each bind.
            holder.itemView.setTag(R.id.download_position, position);
            downloadManager.bindClickListener(holder.statusView);
            // A task whose status equals 602 shows no delete icon; any other status shows it.
            if (info.status == 602) {
                holder.deleteView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                // Only the row at position getItemCount() - 1 gets a 10dp bottom margin. Every
                // other row is set back to 0, because a recycled holder may still carry the margin
                // from an earlier last position.
                if (position == getItemCount() - 1) {
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10f);
                } else {
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                }
                holder.itemView.setLayoutParams(params);

            }
        }


    }


    @Override
    public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        // View types follow getContentItemViewType: 0 is a header, 1 a task row and 2 the see-all
        // entry; any other type returns null.
        LayoutInflater inflater= LayoutInflater.from(AppPrefs.getAppContext());
        ContentViewHolder holder=null;
        if(viewType == 0){
            View view= inflater.inflate(R.layout.download_title,parent,false);
            TitleViewHolder titleViewHolder=new TitleViewHolder(view);
            // Listeners are attached once per holder, so they look up their data at tap time
            // instead of capturing a position.
            titleViewHolder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(actionListener!=null){
                        actionListener.onClearHistory();
                    }
                }
            });
            holder=titleViewHolder;
        }else if(viewType==1){
            View view = inflater.inflate(R.layout.download_content,parent,false);
            DownloadItemViewHolder itemViewHolder=new DownloadItemViewHolder(view);
            itemViewHolder.itemView.setOnLongClickListener(createLongClickListener());
            itemViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(v);
                }
            });
            holder=itemViewHolder;

        }else if(viewType==2){
            // The see-all row is built in code: a centred horizontal pair of text and arrow inside
            // a pressable frame.
            FrameLayout frameLayout=new FrameLayout(parent.getContext());
            frameLayout.setFocusable(true);
            frameLayout.setBackgroundResource(R.drawable.content_press_bg);


            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView seeallText = new TextView(parent.getContext());
            seeallText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            seeallText.setTextColor(ContextCompat.getColor(AppPrefs.getAppContext(), R.color.colorMain));

            seeallText.setText("查看全部");
            // This padding is in pixels, unlike the margins below, which are converted from dp.
            seeallText.setPadding(0, 4, 0, 6);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(seeallText, layoutParams);


            ImageView arrowView = new ImageView(parent.getContext());
            arrowView.setImageResource(R.drawable.download_seeall);
            layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            layoutParams.leftMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 6f);
            linearLayout.addView(arrowView, layoutParams);
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER;
            frameLayout.addView(linearLayout, contentParams);

            // The row is 40dp high, with 10dp side and bottom margins and a 0.5dp top gap.
            ViewGroup.MarginLayoutParams rowParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(AppPrefs.getAppContext(), 40f));
            int margin = DensityUtils.dip2px(AppPrefs.getAppContext(), 10f);
            rowParams.bottomMargin = margin;
            rowParams.rightMargin = margin;
            rowParams.leftMargin = margin;
            rowParams.topMargin = DensityUtils.dip2px(AppPrefs.getAppContext(), 0.5f);
            frameLayout.setLayoutParams(rowParams);

            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSeeAll();
                    }
                }
            });
            holder = new ContentViewHolder(frameLayout);


        }


        return holder;
    }

    private View.OnLongClickListener createLongClickListener() {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(v);

                // Returning false reports the long press as not consumed.
                return false;
            }
        };
    }

    /**
     * Holds the most recently shown delete dialog; its button handlers read this field to cancel
     * it and to read the checkbox.
     */
    CommonDialog dialog;

    private void showDeleteDialog(View v) {
        Object object = v.getTag(R.id.download_position);
        // A missing or non-Integer position tag, or an item that is not a DownloadInfo, shows
        // nothing.
        if (object != null && object instanceof Integer) {
            int position = (int) object;
            final DownloadBase item = downloadItems.get(position);
            if (item instanceof DownloadInfo) {
                dialog = DialogFactory.createConfirmDialog(activity, R.string.alert, R.string.confir_delete, R.string.delete_local_apk, R.string.cancle, R.string.ok, true, null, null);
                final Button cancelButton = (Button) dialog.findViewById(R.id.btn0);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                final Button confirmButton = (Button) dialog.findViewById(R.id.btn1);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // The checkbox shown with the delete_local_apk text is passed as the first
                        // argument, and the task's rowId is passed as a one-element array.
                        downloadManager.markForDeletion(dialog.isChecked(), new long[]{((DownloadInfo) item).rowId});
                    }
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }


    /**
     * Maps item classes to the view types built in onCreateContentView; other classes fall back to
     * super.getItemViewType.
     */
    @Override
    protected int getContentItemViewType(int position) {
        DownloadBase item = downloadItems.get(position);
        if (item instanceof DownloadTaskInfo) {
            return 0;
        } else if (item instanceof DownloadInfo) {
            return 1;
        } else if (item instanceof SeeAllItem) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    public void setActionListener(DownloadAdapterListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Implemented by the owner to react to the see-all entry and the clear-history button.
     */
    public interface DownloadAdapterListener {


        void onSeeAll();

        void onClearHistory();

    }
}
