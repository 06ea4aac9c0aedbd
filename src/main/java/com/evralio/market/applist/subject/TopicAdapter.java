/*
 * Adapter for an expandable list of one topic. Each group is a chapter with an optional title,
 * image and editor words, and each child row shows two of the chapter's apps side by side, each
 * with a download button. Rows fetch the whole chapter app list and index it at childPosition*2
 * and childPosition*2+1, so the child count is the app count rounded up to pairs. The adapter
 * registers with AppDataManager when built and redraws on install, removal, upgrade-count and
 * download-list changes. Each redraw also calls the TopicChangeListener.
 */
package com.evralio.market.applist.subject;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.DownloadHideView;
import com.evralio.market.custonview.DownloadStatusProgressView;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.ListUtils;
import com.evralio.market.util.ViewTagUtils;
import com.evralio.market.mode.App;
import com.evralio.market.mode.ChapterBean;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.List;

public class TopicAdapter extends BaseExpandableListAdapter implements DataObserver{
	
	private Activity context;
	private List<ChapterBean> chapters;
	private TopicChangeListener listener;
	private DownloadManager downloadManager;
	private AppDataManager appDataManager;
	
	/**
	 * Optional push id. While it is non-empty, download clicks on apps with no existing download
	 * task also report a push_click_download event.
	 */
	private String pushId;
	
	/**
	 * Built once from the topic id. The download event is tagged on every download button, and the
	 * detail event is sent on every app card click.
	 */
	private PushEvent downloadEvent;
	private PushEvent detailEvent;
	
	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public TopicAdapter setPushId(String pushId){
		this.pushId  = pushId;
		return this;
	}
	
	/**
	 * The chapters list is kept as given, not copied. Registering here means changes from
	 * AppDataManager reach onDataChanged from the start.
	 */
	public TopicAdapter(Activity context, TopicChangeListener listener, List<ChapterBean> chapters, int topId) {
		this.context = context;
		this.chapters = chapters;
		this.listener = listener;
		downloadManager = DownloadManager.getInstance(context);
		appDataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
		appDataManager.registerObserver(this);
		
		downloadEvent = PushEvent.buildEvent("zhuanti_download", "_id_", String.valueOf(topId));
		detailEvent = PushEvent.buildEvent("zhuanti_appdetail", "_id_", String.valueOf(topId));
	}

	@Override
	public int getGroupCount() {
		// Only this method tolerates a null list; the others index chapters directly.
		return (chapters == null ? 0 : chapters.size());
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rows round up, so 5 apps give (5+1)/2 = 3 rows and the last row holds only app index 4.
		// A null chapter or an empty app list gives 0 rows.
		ChapterBean item = chapters.get(groupPosition);
		if (item == null || ListUtils.isEmpty(item.getSoftInfo())) {
			return 0;
		}
		// two apps per row
		return (item.getSoftInfo().size() + 1) / 2;
	}
	
	public ChapterBean getChapter(int groupPosition){
		return chapters.get(groupPosition);
	}
	
	/**
	 * childPosition is ignored and the whole list is returned. Callers pick the pair themselves.
	 */
	public List<App> getApps(int groupPosition, int childPosition){
		return chapters.get(groupPosition).getSoftInfo();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getApps(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the index of the row's left app within its chapter, so row 2 gives 4. Ids
		// repeat across chapters, which matches hasStableIds returning false.
		return childPosition * 2L;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getChapter(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// New rows inflate and cache their subviews in a holder. Recycled rows reuse the holder
		// from the tag, so every field below must be reset on each bind.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_expand_group_item_layout, parent, false);
			
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_topic_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_chapter_img);
			holder.messageView = ((TextView) convertView.findViewById(R.id.tv_editor_message));
			holder.divider = convertView.findViewById(R.id.divider_5);
			holder.headerDivider = convertView.findViewById(R.id.header_divider_5);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		ChapterBean item = getChapter(groupPosition);

		// With one chapter or fewer the title stays hidden even when it has text.
		if(getGroupCount() <= 1){
			holder.titleView.setVisibility(View.GONE);
		}else if(TextUtils.isEmpty(item.getTitle())){
			holder.titleView.setVisibility(View.GONE);
		}else{
			holder.titleView.setVisibility(View.VISIBLE);
			setTitleStyle(holder.titleView, item.getTitle(), groupPosition);
		}
		
		// Image, words and title are each hidden when empty, so a recycled row never shows a
		// previous chapter's content.
		if (TextUtils.isEmpty(item.getImg_url())) {
			holder.imageView.setVisibility(View.GONE);
		}else{
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageURI(UriUtil.parseUriOrNull(item.getImg_url()));
		}
		
		if (TextUtils.isEmpty(item.getWords())) {
			holder.messageView.setVisibility(View.GONE);
		} else {
			holder.messageView.setVisibility(View.VISIBLE);
			holder.messageView.setText(item.getWords());
		}
		
		holder.divider.setVisibility(View.VISIBLE);
		holder.headerDivider.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = LayoutInflater.from(AppPrefs.getAppContext()).inflate(R.layout.topic_expand_child_grid_item_layout, parent, false);

			holder.leftLayout = convertView.findViewById(R.id.ll_layout1);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
			holder.leftTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.leftIntro = (DownloadHideView) convertView.findViewById(R.id.tv_introduce);
			holder.leftDownload = (DownloadStatusProgressView) convertView.findViewById(R.id.tv_download);
			
			holder.rightLayout = convertView.findViewById(R.id.ll_layout2);
			holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon2);
			holder.rightTitle = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.rightIntro = (DownloadHideView) convertView.findViewById(R.id.tv_introduce2);
			holder.rightDownload = (DownloadStatusProgressView) convertView.findViewById(R.id.tv_download2);
			
			holder.divider = convertView.findViewById(R.id.divider);
			holder.bottomSpace = convertView.findViewById(R.id.bottom_space);
			
			// The activity tag, the event tag and the click binding are set only when a row is
			// inflated, because they do not depend on which apps the row shows. Tags tied to a
			// specific app are rewritten on every bind below.
			ViewTagUtils.setTag(holder.leftDownload, R.id.hold_activty, context);
			ViewTagUtils.setTag(holder.rightDownload, R.id.hold_activty, context);
			holder.leftDownload.setTag(R.id.push_event, downloadEvent);
			holder.rightDownload.setTag(R.id.push_event, downloadEvent);
			
			downloadManager.bindClickListener(holder.leftDownload);
			downloadManager.bindClickListener(holder.rightDownload);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The left app always exists, because row childPosition is only created while
		// childPosition*2 is below the app count.
		final List<App> apps = getApps(groupPosition, childPosition);
		final App app = apps.get(childPosition * 2);
		holder.leftIcon.setImageURI(UriUtil.parseUriOrNull(app.icon));
		holder.leftTitle.setText(app.title);
		String seoKey = app.seoKey;
		holder.leftIntro.setText(seoKey);
		// The item and url tags are refreshed on every bind so a recycled button refers to the app
		// it now shows.
		holder.leftDownload.setTag(R.id.download_item, app);
		holder.leftDownload.setTag(R.id.download_url, app.url);
		holder.leftIntro.setTag(R.id.download_url, app.url);

		// An existing download task takes over the button's display. Otherwise the cache decides
		// the label, and upgrade is checked before installed, so an installed app that has an
		// update shows the upgrade label.
		DownloadInfo info = downloadManager.getTask(app.url);
		if (info != null) {
			info.registerViews(holder.leftDownload);
			info.updateViews(context);
		} else {
			if (appDataManager.getCache().isUpgradable(app.packageName)) {
				holder.leftDownload.setDownloadText(true, R.string.app_upgrade, R.color.app_update_text_color_bg, R.drawable.app_update_bg, 0);
			} else if (appDataManager.getCache().isInstalled(app.packageName)) {
				holder.leftDownload.setDownloadText(true, R.string.app_open, R.color.app_download_text_color_bg, R.drawable.app_download_bg, 0);
			} else {
				holder.leftDownload.setDownloadText(true, R.string.app_download, R.color.app_download_text_color_bg, R.drawable.app_download_bg, 0);
			}
			
			// The listener reads pushId at click time, so a setPushId call made after binding
			// still applies.
			holder.leftDownload.setTag(R.id.download_listener, new DownloadManager.DownloadClickListener() {
				
				@Override
				public void onDownloadClick(View v) {
					if (!TextUtils.isEmpty(pushId)) {
						StatisticReporter.sendPushEvent(PushEvent.buildEvent("push_click_download", "_id_", pushId));
					}
				}
			});
			
			holder.leftIntro.setVisibility(View.VISIBLE);
		}
		// A card click opens the detail screen for the app's softId and reports the topic's detail
		// event.
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.start(context, app.softId);
				StatisticReporter.sendPushEvent(detailEvent);
			}
		});
		
		// The right card exists only if the next index is in range. With 5 apps, row 2 tests 5 >
		// 5, which is false, so the right card is hidden.
		if (apps.size() > childPosition * 2 + 1) {
			holder.rightLayout.setVisibility(View.VISIBLE);
			final App app2 = apps.get(childPosition * 2 + 1);
			holder.rightIcon.setImageURI(UriUtil.parseUriOrNull(app2.icon));
			holder.rightTitle.setText(app2.title);
			String seoKey2 = app2.seoKey;
			holder.rightIntro.setText(seoKey2);
			
			holder.rightDownload.setTag(R.id.download_item, app2);
			holder.rightDownload.setTag(R.id.download_url, app2.url);
			holder.rightIntro.setTag(R.id.download_url, app2.url);
			
			DownloadInfo info2 = downloadManager.getTask(app2.url);
			if (info2 != null) {
				info2.registerViews(holder.rightDownload);
				info2.updateViews(context);
			} else {
				if (appDataManager.getCache().isUpgradable(app2.packageName)) {
					holder.rightDownload.setDownloadText(true, R.string.app_upgrade, R.color.app_update_text_color_bg, R.drawable.app_update_bg, 0);
				} else if (appDataManager.getCache().isInstalled(app2.packageName)) {
					holder.rightDownload.setDownloadText(true, R.string.app_open, R.color.app_download_text_color_bg, R.drawable.app_download_bg, 0);
				} else {
					holder.rightDownload.setDownloadText(true, R.string.app_download, R.color.app_download_text_color_bg, R.drawable.app_download_bg, 0);
				}
				holder.rightIntro.setVisibility(View.VISIBLE);
				
				holder.rightDownload.setTag(R.id.download_listener, new DownloadManager.DownloadClickListener() {
					
					@Override
					public void onDownloadClick(View v) {
						if (!TextUtils.isEmpty(pushId)) {
							StatisticReporter.sendPushEvent(PushEvent.buildEvent("push_click_download", "_id_", pushId));
						}
					}
				});
			}
			
			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetailActivity.start(context, app2.softId);
					StatisticReporter.sendPushEvent(detailEvent);
				}
			});

		} else {
			// INVISIBLE keeps the empty slot's space in the layout, unlike GONE.
			holder.rightLayout.setVisibility(View.INVISIBLE);
		}
		
		// The bottom spacer appears only after the last row of the last chapter.
		if (groupPosition == (getGroupCount() - 1) && isLastChild) {
			holder.bottomSpace.setVisibility(View.VISIBLE);
		} else {
			holder.bottomSpace.setVisibility(View.GONE);
		}

		// Dividers separate rows inside a chapter, so none is drawn after a chapter's final row.
		if(isLastChild){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows themselves are not selectable. Clicks go to the card and button listeners set in
		// getChildView.
		return false;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onDataChanged();
		}
	}
	
	/**
	 * Views of one two-card row: the left and right halves plus the row separators.
	 */
	private static class ChildViewHolder {
		View leftLayout;
		DownloadStatusProgressView leftDownload;
		ImageView leftIcon;
		TextView leftTitle;
		DownloadHideView leftIntro;
		
		View rightLayout;
		ImageView rightIcon;
		TextView rightTitle;
		DownloadHideView rightIntro;
		DownloadStatusProgressView rightDownload;
		
		View divider;
		View bottomSpace;
	}
	
	/**
	 * Views of one chapter header row.
	 */
	private class GroupViewHolder{
		TextView titleView;
		ImageView imageView;
		TextView messageView;
		View divider;
		View headerDivider;
	}
	
	/**
	 * Backgrounds cycle every four chapters, so position 5 gives 5 % 4 = 1 and the yellow style.
	 */
	private void setTitleStyle(TextView titleView, String title, int position) {
		titleView.setText(title);
		switch (position % 4) {
		case 0:
			titleView.setBackgroundResource(R.drawable.topic_title1_cyan);
			break;
		case 1:
			titleView.setBackgroundResource(R.drawable.topic_title2_yellow);
			break;
		case 2:
			titleView.setBackgroundResource(R.drawable.topic_title3_green);
			break;
		case 3:
			titleView.setBackgroundResource(R.drawable.topic_title4_red);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if(data instanceof Pair){
			Pair keyValuePair = (Pair) data;
			
			if(keyValuePair.first.equals("pref.app.install") || keyValuePair.first.equals("pref.app.remove")){
				this.notifyDataSetChanged();
			} else if (keyValuePair.first.equals("pref.upgrade.num")) {
				this.notifyDataSetChanged();
			}
		} else if (data instanceof String) {
			if ("pref.add.new.download".equals(data)) {
				this.notifyDataSetChanged();
			} else if ("pref.download.load.completed".equals(data)) {
				this.notifyDataSetChanged();
			}
		}
	}
	
}
