/*
 * Adapts a topic's chapters to an expandable list. Each group is a chapter with an optional title,
 * image and editor text, and each child is an app row with icon, size, download count and a
 * download-state button. Rows are recycled through holder objects kept in each view's tag. The
 * constructor registers the adapter as a data observer, so install, removal, upgrade-count and
 * download events all rebind the list, and every refresh also calls the TopicChangeListener. Row
 * and button clicks send statistics events built from the topic id and, when set, the message id.
 */
package com.evralio.market.applist.subject;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evralio.market.custonview.DownloadCallbackLayout;
import com.evralio.market.custonview.DownloadHideView;
import com.evralio.market.custonview.DownloadProgressBar;
import com.evralio.market.custonview.DownloadSizeView;
import com.evralio.market.custonview.DownloadSpeedLayout;
import com.evralio.market.custonview.DownloadSpeedView;
import com.evralio.market.custonview.DownloadStatusView;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.ViewTagUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.ChapterBean;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.List;

/**
 * 专题组件的消息显示
 *
 */
public class ChapterExpandAdapter extends BaseExpandableListAdapter implements
        DataObserver {

    private Activity activity;

    private List<ChapterBean> chapters;
    private TopicChangeListener listener;

    private DownloadManager downloadManager;
    private AppDataManager dataManager;

    /**
     * Push message id, or null when none was set; when empty, download clicks send no
     * "push_click_download" event.
     */
    private String messageId;

    /**
     * Built once per adapter from the topic id and attached to every status button's tag, so all
     * rows share these two event objects.
     */
    private PushEvent downloadEvent;
    private PushEvent detailEvent;

    /**
     * Returns this so the call can be chained straight onto the constructor.
     */
    public ChapterExpandAdapter setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getApp(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getChapter(groupPosition);
    }

    /**
     * topicId is used only to build the two statistics events; the chapter list is kept by
     * reference, not copied.
     */
    public ChapterExpandAdapter(Activity activity, TopicChangeListener listener, List<ChapterBean> chapterBeans, int topicId) {
        this.activity = activity;
        this.listener = listener;
        this.chapters = chapterBeans;

        downloadManager = DownloadManager.getInstance(activity);
        dataManager = AppDataManager.getInstance(activity);

        // From here on every DataEvent from the data manager reaches onDataChanged on this
        // adapter.
        dataManager.registerObserver(this);

        downloadEvent = PushEvent.buildEvent("zhuanti_download", "_id_",
                String.valueOf(topicId));
        detailEvent = PushEvent.buildEvent("zhuanti_appdetail", "_id_",
                String.valueOf(topicId));
    }

    @Override
    public int getGroupCount() {
        // A null chapter list shows as zero groups, so the list never calls the per-group methods
        // below in that case.
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose app list is null reports zero children, which also keeps getApp from
        // being asked for a child of such a chapter.
        List<App> appList = chapters.get(groupPosition).getSoftInfo();
        return appList == null ? 0 : appList.size();
    }

    public ChapterBean getChapter(int groupPosition) {
        return chapters.get(groupPosition);
    }

    public App getApp(int groupPosition, int childPosition) {
        // Returns null when the chapter has no app list; an index outside a non-null list throws
        // from List.get.
        return chapters.get(groupPosition).getSoftInfo() != null ? chapters.get(groupPosition).getSoftInfo().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false: ids may change when
        // the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.topic_expand_group_item_layout,
                    parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_topic_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_chapter_img);
            holder.editorView = (TextView) convertView.findViewById(R.id.tv_editor_message);
            holder.dividerView = convertView.findViewById(R.id.header_divider_5);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        ChapterBean chapterBean = getChapter(groupPosition);
        // With one chapter or fewer the title bar is always hidden, even if the chapter has a
        // title.
        if (getGroupCount() <= 1) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(chapterBean.getTitle())) {
                holder.titleView.setVisibility(View.GONE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                // Passes the group position so the title background colour cycles across chapters.
                bindTitle(holder.titleView, chapterBean.getTitle(), groupPosition);
            }
        }

        // Each optional part is shown or hidden on every bind, because a recycled group view may
        // still carry the state of another chapter.
        if (TextUtils.isEmpty(chapterBean.getImg_url())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageURI(UriUtil.parseUriOrNull(chapterBean.getImg_url()));
        }
        if (TextUtils.isEmpty(chapterBean.getWords())) {
            holder.editorView.setVisibility(View.GONE);
        } else {
            holder.editorView.setVisibility(View.VISIBLE);
            holder.editorView.setText(chapterBean.getWords());
        }

        holder.dividerView.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated; later binds reuse them through
        // the holder.
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.topic_list_item_list_layout, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.sizeLayout = (DownloadCallbackLayout) convertView.findViewById(R.id.rl_size_download_count);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            holder.downloadCountView = (TextView) convertView.findViewById(R.id.tv_download_count);
            holder.speedLayout = (DownloadSpeedLayout) convertView.findViewById(R.id.ll_download_size_speed);
            holder.downloadSizeView = (DownloadSizeView) convertView.findViewById(R.id.tv_download_size);
            holder.speedView = (DownloadSpeedView) convertView.findViewById(R.id.tv_speed);
            holder.introView = (DownloadHideView) convertView.findViewById(R.id.tv_introduce);
            holder.progressBar = (DownloadProgressBar) convertView.findViewById(R.id.pb_progress);
            holder.statusView = (DownloadStatusView) convertView.findViewById(R.id.tv_download);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.bottomSpace = convertView.findViewById(R.id.bottom_space);

            // The activity and the click binding are set once per inflated row, since neither
            // depends on which app the row shows.
            ViewTagUtils.setTag(holder.statusView, R.id.hold_activty, activity);
            downloadManager.bindClickListener(holder.statusView);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Not null-checked: it is only reached for children counted by getChildrenCount, which is
        // zero when the app list is null.
        final App app = getApp(groupPosition, childPosition);


        holder.iconView.setImageURI(UriUtil.parseUriOrNull(app.icon));
        holder.titleView.setText(app.title);
        holder.sizeView.setText(app.fileLength);
        holder.downloadCountView.setText(FileSizeUtils.formatDownloadCount(app.totalDown));

        String seoKey = app.seoKey;
        holder.introView.setText(seoKey);

        // The status button carries the app, its URL and the shared download event in tags for the
        // download click handling.
        holder.statusView.setTag(R.id.download_item, app);
        holder.statusView.setTag(R.id.download_url, app.url);
        holder.statusView.setTag(R.id.push_event, downloadEvent);

        // A new listener is set on every bind so it reads the messageId field at click time; the
        // push event goes out only when that id is non-empty.
        holder.statusView.setTag(R.id.download_listener, new DownloadManager.DownloadClickListener() {
            @Override
            public void onDownloadClick(View v) {
                if (!TextUtils.isEmpty(messageId)) {
                    StatisticReporter.sendPushEvent(PushEvent.buildEvent(
                            "push_click_download", "_id_", messageId));
                }
            }
        });

        // Every download-related view is retagged with the current app's URL, so a recycled row
        // never keeps the URL of the app it showed before.
        holder.progressBar.setTag(R.id.download_url, app.url);
        holder.introView.setTag(R.id.download_url, app.url);
        holder.sizeLayout.setTag(R.id.download_url, app.url);
        holder.speedLayout.setTag(R.id.download_url, app.url);
        holder.downloadSizeView.setTag(R.id.download_url, app.url);
        holder.speedView.setTag(R.id.download_url, app.url);

        // With an existing download task, the task itself is given the row's views and draws their
        // state; otherwise the row is set to a static state.
        DownloadInfo info = downloadManager.getTask(app.url);
        if (info != null) {
            info.registerViews(holder.progressBar, holder.statusView, holder.introView, holder.sizeLayout, holder.speedLayout, holder.downloadSizeView, holder.speedView);
            info.updateViews(activity);
        } else {
            // Upgrade is checked before installed, so an installed app that has an update shows
            // the upgrade label rather than open.
            if (dataManager.getCache().isUpgradable(app.packageName)) {
                holder.statusView.setText(R.string.app_upgrade);
                holder.statusView.setTextColor(AppPrefs.getAppContext().getResources().getColor(R.color.app_update_text_color_bg));
                holder.statusView.setBackgroundResource(R.drawable.app_update_bg);
            } else if (dataManager.getCache().isInstalled(app.packageName)) {
                holder.statusView.setText(R.string.app_open);
                holder.statusView.setTextColor(AppPrefs.getAppContext().getResources().getColor(R.color.app_update_text_color_bg));
                holder.statusView.setBackgroundResource(R.drawable.app_update_bg);
            } else {
                holder.statusView.setText(R.string.app_download);
                holder.statusView.setTextColor(AppPrefs.getAppContext().getResources().getColor(R.color.app_download_text_color_bg));
                holder.statusView.setBackgroundResource(R.drawable.app_download_bg);
            }
            // Without a task there is no progress to show: progress and speed are hidden and the
            // intro and size lines come back, undoing any state a recycled row had.
            holder.progressBar.setVisibility(View.GONE);
            holder.introView.setVisibility(View.VISIBLE);
            holder.sizeLayout.setVisibility(View.VISIBLE);
            holder.speedLayout.setVisibility(View.GONE);
        }

        // Set on every bind so the click opens the detail page of the app this row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.start(activity, app.softId);

                StatisticReporter.sendPushEvent(detailEvent);

            }
        });

        // The extra bottom space appears only under the last child of the last group, i.e. at the
        // very end of the list.
        if (groupPosition == getGroupCount() - 1 && isLastChild) {
            holder.bottomSpace.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSpace.setVisibility(View.GONE);
        }
        // Dividers separate children within a group; the last child of each group has none.
        if (isLastChild) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; row taps are handled by the click listener set in
        // getChildView.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every refresh, including those from onDataChanged, also calls the listener, which the
        // topic fragment uses to expand all groups again.
        super.notifyDataSetChanged();
        if (listener != null) listener.onDataChanged();
    }

    private void bindTitle(TextView titleView, String title, int seq) {
        titleView.setText(title);
        // Colours repeat every four chapters: for example group 5 gives 5 % 4 = 1, the yellow
        // background.
        switch (seq % 4) {
            case 0:
                titleView
                        .setBackgroundResource(R.drawable.topic_title1_cyan);
                break;
            case 1:
                titleView
                        .setBackgroundResource(R.drawable.topic_title2_yellow);
                break;
            case 2:
                titleView
                        .setBackgroundResource(R.drawable.topic_title3_green);
                break;
            case 3:
                titleView
                        .setBackgroundResource(R.drawable.topic_title4_red);
                break;
        }
    }

    private static class ChildHolder {
        ImageView iconView;
        TextView titleView;
        DownloadCallbackLayout sizeLayout;
        TextView sizeView;
        TextView downloadCountView;
        DownloadSpeedLayout speedLayout;
        DownloadSizeView downloadSizeView;
        DownloadSpeedView speedView;
        DownloadHideView introView;
        DownloadProgressBar progressBar;
        DownloadStatusView statusView;
        View divider;
        View bottomSpace;
    }

    public static class GroupHolder {
        TextView titleView;
        ImageView imageView;
        TextView editorView;
        View dividerView;
    }

    @Override
    public void onDataChanged(DataEvent dataEvent, Object o) {
        // Pair payloads are matched on their first element and String payloads on their value; any
        // other key or payload type is ignored.
        if (o instanceof android.support.v4.util.Pair) {
            android.support.v4.util.Pair pair = (android.support.v4.util.Pair) o;
            if (pair.first.equals("pref.app.install")
                    || pair.first.equals("pref.app.remove")) {
                notifyDataSetChanged();
            } else if (pair.first.equals("pref.upgrade.num")) {
                notifyDataSetChanged();
            }
        } else if (o instanceof String) {
            String key = (String) o;
            if ("pref.add.new.download".equals(key)) {
                notifyDataSetChanged();
            } else if (
                    "pref.download.load.completed".equals(key)
                    ) {
                notifyDataSetChanged();
            }
        }
    }
}
