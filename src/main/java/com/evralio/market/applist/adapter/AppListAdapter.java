/*
 * Binds a mixed list of App and Topic objects into RecyclerView rows, on top of a base adapter
 * that also handles header and footer rows. App items use view type 0 and Topic items use type 1,
 * and each type has its own holder and bind method. Binding records the row position in the holder
 * and tags the item view with that holder, so the click listener can find the item, open it and
 * report a statistics event. The adapter registers with AppDataManager when it is constructed, and
 * it redraws every row when an install, remove, upgrade or download key changes. Binding the last
 * item can also ask the LoadMoreController for the next page.
 */
package com.evralio.market.applist.adapter;

import android.support.v4.util.Pair;
import com.facebook.common.util.UriUtil;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.market.applist.LoadMoreController;
import com.evralio.market.applist.subject.TopicRouter;
import com.evralio.market.base.AppItemBinder;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.PushState;
import com.evralio.market.custonview.RecyclerViewP.HeaderFooterItemAdapter;
import com.evralio.market.custonview.RecyclerViewP.HeaderFooterItemAdapter.ContentViewHolder;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.DetailActivity;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.NumberUtil;
import com.evralio.market.mode.App;
import com.evralio.market.mode.Topic;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.yyp.market.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListAdapter extends HeaderFooterItemAdapter implements
		DataObserver {
	private List<Object> items;
	private final Activity activity;
	private DownloadManager downloadManager;
	private AppDataManager dataManager;
	private PushState eventProvider;
	private LoadMoreController loadMoreListener;

	public AppListAdapter(final Activity activity, ArrayList<Object> items) {
		this.activity = activity;
		this.items = items;
		this.dataManager = AppDataManager.getInstance(AppPrefs.getAppContext());
		// Registering here means onDataChanged starts receiving events as soon as the adapter
		// exists.
		this.dataManager.registerObserver(this);
		this.downloadManager = DownloadManager.getInstance(AppPrefs
				.getAppContext());
	}

	public void setEventProvider(PushState eventProvider) {
		this.eventProvider = eventProvider;
	}

	public void setLoadMoreListener(LoadMoreController loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public AppListAdapter(final Activity activity, ArrayList<Object> items,
			boolean showRank) {
		this(activity, items);
		// showRank is only read when holders are created, so it affects rows inflated after it is
		// set.
		this.showRank = showRank;
	}

	public void setDisplayOptions(boolean showRank, boolean showTopMargin) {
		this.showRank = showRank;
		// showRank applies to holders created later, while showTopMargin is checked each time a
		// row is bound.
		this.showTopMargin = showTopMargin;
	}

	@Override
	public int getContentItemCount() {
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	protected void onBindContentViewHolder(ContentViewHolder holder,
			int position) {
		// Binding the final content item, for example position 19 of 20, starts loading the next
		// page. The idle and last-page checks keep repeated binds of that row from queuing
		// duplicate loads.
		if (position == getContentItemCount() - 1 && loadMoreListener != null) {
			if (loadMoreListener.isIdle() && !loadMoreListener.isLastPage()) {
				loadMoreListener.loadMore();
			}
		}
		if (holder != null) {
			// The click listener reads the holder back from this tag to learn which item was
			// tapped.
			holder.itemView.setTag(holder);
			int viewType = holder.getItemViewType();
			if (viewType == 0) {
				if (holder instanceof AppViewHolder) {
					bindAppHolder((AppViewHolder) holder, position);
					ViewGroup.LayoutParams layoutParams = holder.itemView
							.getLayoutParams();
					if (showTopMargin
							&& layoutParams instanceof ViewGroup.MarginLayoutParams) {
						// Only the first app row gets a 10dp top margin. Every other row is reset
						// to 0 because holders are recycled between positions.
						if (position == 0) {
							((ViewGroup.MarginLayoutParams) layoutParams).topMargin = DensityUtils
									.dip2px(AppPrefs.getAppContext(), 10.0F);
						} else {
							((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
						}
					}
				}
			} else if (viewType == 1) {
				// Any non-zero view type is created as a TopicViewHolder in onCreateContentView,
				// so this cast matches the holders made for type 1.
				bindTopicHolder((TopicViewHolder) holder, position);
			}

		}

	}

	protected View.OnClickListener createItemClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null) {
					// Stays 0 when the tag is neither holder type, and otherwise is the position
					// stored at the last bind.
					int position = 0;
					if (tag instanceof AppViewHolder) {
						position = ((AppViewHolder) tag).position;
					} else if (tag instanceof TopicViewHolder) {
						position = ((TopicViewHolder) tag).position;
					}
					Object item = items.get(position);
					if (item instanceof App) {
						App app = (App) item;
						DetailActivity.start(AppListAdapter.this.activity,
								app.softId);
						if (eventProvider != null
								&& eventProvider.getInstallEvent() != null) {
							// The statistics event carries the tapped row's position under the
							// item_position key.
							StatisticReporter.sendPushEvent(PushEvent
									.buildEvent(
											eventProvider.getInstallEvent(),
											"item_position", position + ""));
						}
					} else if (item instanceof Topic) {
						Topic topic = (Topic) item;
						TopicRouter.open(activity, topic);
						if (eventProvider != null
								&& eventProvider.getOpenEvent() != null) {
							StatisticReporter.sendPushEvent(PushEvent
									.buildEvent(
											eventProvider.getOpenEvent(),
											"item_position", position + ""));
						}
					}
				}
			}
		};
	}

	private boolean showRank = false;

	private boolean showTopMargin = false;

	private void bindTopicHolder(TopicViewHolder holder, int position) {
		if (items.get(position) instanceof Topic) {
			Topic topic = (Topic) items.get(position);
			String img_url = topic.getImg_url();
			// The banner and title are updated only when the topic has an image URL, and the title
			// also needs to be non-empty.
			if (!TextUtils.isEmpty(img_url)) {
				holder.banner.setImageURI(UriUtil.parseUriOrNull(img_url));
				if (!TextUtils.isEmpty(topic.getTitle())) {
					holder.title.setText(topic.getTitle());
				}
			}
			holder.position = position;
		}
	}

	private void bindAppHolder(AppViewHolder holder, int position) {
		Object item = items.get(position);
		if (item instanceof App) {
			App app = (App) item;

			holder.icon.setImageURI(UriUtil.parseUriOrNull(app.icon));

			if (holder.rank != null) {
				if (eventProvider != null && eventProvider.isSelected()) {
					// The displayed rank is offset by the provider's position. For example, a
					// provider position of 20 and a row position of 4 show 25, and ranks of 99 or
					// more hide the label.
					int rank = eventProvider.getPosition() + position + 1;
					if (rank < 99) {
						holder.rank.setText(String.valueOf(rank));
						holder.rank.setVisibility(View.VISIBLE);
					} else {
						holder.rank.setVisibility(View.GONE);
					}
				} else {
					holder.rank.setVisibility(View.GONE);
				}
			}

			holder.title.setText(app.title);
			holder.title.requestLayout();
			holder.size.setText(app.fileLength);
			holder.downloadCount.setText(FileSizeUtils.formatDownloadCount(app.totalDown));
			holder.introduce.setText(app.seoKey);
			// A mark that parses above 10, such as "12.5", is rewritten to "10.0" on the App
			// object itself and not only in the view.
			if (NumberUtil.parseDoubleOrDefault(app.mark, 10.0) > 10.0) {
				app.mark = "10.0";
			}
			String packageName = app.packageName;
			holder.position = position;

			// When the provider has a download event, the binder receives a new event built from
			// it with the row position added under item_position.
			if (eventProvider != null
					&& eventProvider.getDownloadEvent() != null) {
				PushEvent evt = eventProvider.getDownloadEvent();
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("item_position", String.valueOf(position));
				PushEvent pushEvent = PushEvent.buildEvent(evt, hashMap);
				AppItemBinder.bindDownloadItem(activity, downloadManager,
						dataManager, holder, app, position, pushEvent);
			} else {
				AppItemBinder.bindDownloadItem(activity, downloadManager,
						dataManager, holder, app, position);
			}
		}
	}
	
	@Override
	public ContentViewHolder onCreateContentView(ViewGroup parent, int viewType) {
		// Any view type other than 0 is inflated as a topic row, and each holder gets its own
		// click listener.
		LayoutInflater inflater = LayoutInflater.from(AppPrefs.getAppContext());
		ContentViewHolder holder = null;
		if (viewType == 0) {
			View appView = inflater.inflate(R.layout.applist_item, parent,
					false);
			AppViewHolder appViewHolder = new AppViewHolder(appView);
			holder = appViewHolder;
			if (showRank) {
				appViewHolder.showRank();
			} else {
				appViewHolder.hideRank();
			}
		} else {
			View topicView = inflater.inflate(R.layout.topic_item_layout, parent,
					false);
			TopicViewHolder topicViewHolder = new TopicViewHolder(topicView);
			holder = topicViewHolder;
		}
		holder.itemView.setOnClickListener(createItemClickListener());
		return holder;
	}

	@Override
	public void onDataChanged(DataEvent event, Object params) {
		// Only the listed install, remove and upgrade keys in a Pair, and the two download keys in
		// a String, cause a full redraw. Other keys, and a null params, are ignored.
		if (params != null) {
			if (params instanceof Pair) {
				Pair pair = (Pair) params;
				if (pair.first.equals("pref.app.install")
						|| pair.first.equals("pref.app.remove")
						|| pair.first.equals("pref.upgrade.num")) {
					notifyDataSetChanged();
				}
			} else if (params instanceof String) {
				String key = (String) params;
				if (key.equals("pref.add.new.download")
						|| key.equals("pref.download.load.completed")) {
					notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected int getContentItemViewType(int position) {
		Object item = items.get(position);
		// Types other than App or Topic fall back to the base adapter's type.
		return item instanceof App ? 0 : (item instanceof Topic ? 1 : super
				.getContentItemViewType(position));
	}
}
