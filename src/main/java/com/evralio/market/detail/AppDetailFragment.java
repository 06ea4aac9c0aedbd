/*
 * Shows the detail page for one app. When created with a valid app id, it binds its views and
 * requests the app detail over HTTP. On success it fills the download button, header, screenshots,
 * description, flag labels, info rows and tag rows from the returned DetailApp. The loaded app is
 * state shared by the scroll listener, the data observer callback and the image dialog, which all
 * check it before use. The download button label is refreshed whenever the app data manager
 * reports an install, new-download or update-status change, and tapping a tag or a screenshot
 * opens a tag list screen or an image pager dialog.
 */
package com.evralio.market.detail;

import android.support.v4.util.Pair;
import com.facebook.common.util.UriUtil;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralio.framework.http.Call;
import com.evralio.framework.http.Callback;
import com.evralio.framework.http.ServiceProxy;
import com.evralio.framework.http.bean.Response;
import com.evralio.market.api.HttpClient;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.DetailDownloadProgressView;
import com.evralio.market.custonview.DividerItemDecoration;
import com.evralio.market.custonview.ExpandableTextLayout;
import com.evralio.market.custonview.NotifyingScrollView;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.detail.event.DetailScrollEvent;
import com.evralio.market.download.DownloadInfo;
import com.evralio.market.download.DownloadManager;
import com.evralio.market.util.DensityUtils;
import com.evralio.market.util.FileSizeUtils;
import com.evralio.market.util.NetworkUtils;
import com.evralio.market.util.ScreenUtils;
import com.evralio.market.util.ViewTagUtils;
import com.evralio.market.mode.DetailApp;
import com.evralio.market.statistic.PushEvent;
import com.evralio.market.statistic.StatisticReporter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.yyp.market.R;

import de.greenrobot.event.EventBus;

public class AppDetailFragment extends BaseFragment implements DataObserver {
	
	/**
	 * The message id stored under this key is read again on each download click, to report an
	 * extra push event.
	 */
	private static final String KEY_APP_ID = "_id";
	private static final String KEY_MESSAGE = "messageId";

	public interface DetailHost {

	}
	
	/**
	 * Stays -1 when no arguments were supplied, and then onCreateView returns the bare inflated
	 * layout without binding or loading anything.
	 */
	protected int appId = -1;
	
	/**
	 * Null until a successful load; observer callbacks, scroll events and the image dialog check
	 * it before reading its fields.
	 */
	protected DetailApp app;
	
	/**
	 * Both are created lazily and then reused, so a retry enqueues the same call and callback
	 * objects as the first load.
	 */
	protected Call<Response<DetailApp>> detailCall;
	protected Callback<Response<DetailApp>> detailCallback;
	
	private NotifyingScrollView scrollView;

	private DetailDownloadProgressView downloadButton;
	private LinearLayout bottomLayout;

	private ImageView iconView;
	private TextView nameView, sizeView, downloadCountView, descriptionView;

	private RecyclerView screenshotList;

	private DownloadManager downloadManager;

	private TextView adView, freeView, safeView;
	private TextView versionView, updateView, languageView, systemView, authorView;
	private LinearLayout tagLayout;

	private ExpandableTextLayout descriptionLayout;
	private View descIndicator;
	
	
	/**
	 * The message id is stored only when non-empty, so a later getString on that key returns null
	 * when the fragment was opened without one.
	 */
	public static AppDetailFragment newInstance(final int appId,
			final String messageId) {
		AppDetailFragment detailFragment = new AppDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_APP_ID, appId);
		if (!TextUtils.isEmpty(messageId)) {
			bundle.putString(KEY_MESSAGE, messageId);
		}
		detailFragment.setArguments(bundle);
		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			appId = getArguments().getInt(KEY_APP_ID, -1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail, container, false);
		
		downloadManager = DownloadManager.getInstance(AppPrefs.getAppContext());
		// The observer is registered here whether or not appId is valid, and onDestroy unregisters
		// it.
		AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
		if (appId != -1) {
			bindViews(view);
			bindLoadingViews(view);
			setRetryListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// While no network is available, retry shows a toast instead of reissuing the
					// request.
					if (!NetworkUtils.isNetworkAvailable(AppPrefs.getAppContext())) {
						Toast.makeText(AppPrefs.getAppContext(),
								R.string.show_status_too_many_retires,
								Toast.LENGTH_SHORT).show();
					} else {
						setLoadingState(1);
						loadDetail(appId);
					}
				}
			});
			// The first load starts at once; onLoadFailed later sets state 2, and the retry
			// listener above sets 1 before loading again.
			setLoadingState(0);
			loadDetail(appId);		

		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
	}
	
	private void bindViews(View view) {
		scrollView = (NotifyingScrollView) view.findViewById(R.id.content_scroll_view);
		bottomLayout = (LinearLayout) view.findViewById(R.id.ll_buttom);

		downloadButton = (DetailDownloadProgressView) view.findViewById(R.id.btn_downlod);
		// The bottom bar stays hidden until bindDownloadButton shows it after a successful load.
		bottomLayout.setVisibility(View.GONE);

		iconView = (ImageView) view.findViewById(R.id.app_icon);
		nameView = (TextView) view.findViewById(R.id.app_name);
		sizeView = (TextView) view.findViewById(R.id.tv_size);
		downloadCountView = (TextView) view.findViewById(R.id.tv_download_count);
		descriptionView = (TextView) view.findViewById(R.id.tv_description);

		screenshotList = (RecyclerView) view.findViewById(R.id.rv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				AppPrefs.getAppContext());
		// Screenshots scroll sideways; the divider below is horizontal too.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		screenshotList.setLayoutManager(linearLayoutManager);
		DividerItemDecoration decoration = new DividerItemDecoration(
				AppPrefs.getAppContext(),
				R.drawable.recyclerview_driver_5_bg);
		decoration.setOrientation(DividerItemDecoration.HORIZONTAL_LIST);
		screenshotList.addItemDecoration(decoration);
		screenshotList.setHasFixedSize(true);

		adView = (TextView)view.findViewById(R.id.tv_ad);
		freeView = (TextView) view.findViewById(R.id.tv_free);
		safeView = (TextView)view.findViewById(R.id.tv_safe);

		versionView = (TextView) view.findViewById(R.id.tv_version);
		updateView = (TextView) view.findViewById(R.id.tv_update);
		languageView = (TextView) view.findViewById(R.id.tv_language);
		systemView = (TextView) view.findViewById(R.id.tv_support_system);
		authorView = (TextView) view.findViewById(R.id.tv_author);
		tagLayout = (LinearLayout) view.findViewById(R.id.ll_tag);

		descriptionLayout = (ExpandableTextLayout) view.findViewById(R.id.ex_layout);
		descriptionLayout.setEventId("appdetail_describe_click");
		descIndicator = view.findViewById(R.id.desc_indicator);

		descriptionLayout.setCallback(new ExpandableTextLayout.ExpandableCallback() {
			@Override
			public void onInitStatus(boolean expand) {
                // Called with the layout's starting state; a duration of 0 snaps the indicator to
                // its rotation without a visible animation.
                if (expand) {
                    ObjectAnimator.ofFloat(descIndicator, "rotation",  new float[]{0, 180}).setDuration(0L).start();
                } else {
                    ObjectAnimator.ofFloat(descIndicator, "rotation",  new float[]{180, 360}).setDuration(0L).start();
                }
			}

			@Override
			public void onExpand() {
                // Expanding turns the indicator from 0 to 180 degrees and collapsing goes on from
                // 180 to 360, which looks the same as 0, so repeated toggles keep turning one way.
                ObjectAnimator.ofFloat(descIndicator, "rotation",  new float[]{0, 180}).start();
			}

			@Override
			public void onCollapse() {
                ObjectAnimator.ofFloat(descIndicator, "rotation",  new float[]{180, 360}).start();
			}
		});
		descIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards taps on the arrow to the layout, so both toggle the description in the
				// same way.
				descriptionLayout.performClick();
			}
		});

		// Posts the app title once the header scrolls out of view, and clears it when it comes back
		scrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
			// The two flags make each crossing fire only once: pastThreshold blocks repeat posts
			// while the page is scrolled down, and belowThreshold blocks them while it is near the
			// top.
			boolean pastThreshold = false;
			boolean belowThreshold = false;
			private int threshold = DensityUtils.dip2px(AppPrefs.getAppContext(), 30.0F);

			@Override
			public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
				// If the threshold converts to 90px, scrolling from 0 to 100 posts the title once,
				// further scrolls to 150 or 200 post nothing, and dropping to 90 or less posts
				// null once.
				if (t > threshold && !pastThreshold) {
					pastThreshold = true;
					belowThreshold = false;
					// Events are sent only once the detail has loaded, but the flags flip
					// regardless, so a crossing made before loading is not reported afterwards.
					if (app != null && app.title != null) {
						EventBus.getDefault().post(new DetailScrollEvent(app.title));
					}
				}
				if (t <= threshold && !belowThreshold) {
					belowThreshold = true;
					pastThreshold = false;
					if (app != null && app.title != null) {
						EventBus.getDefault().post(new DetailScrollEvent(null));
					}
				}
			}
		});
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// host is set only when the activity implements DetailHost, and onDetach clears it.
		if (context instanceof DetailHost) {
			host = (DetailHost) context;
		}
	}
	
	protected void loadDetail(final int id) {
	    Call<Response<DetailApp>> call = getDetailCall(id);
	    Callback<Response<DetailApp>> callback = getResponseCallback();
	    if (call != null && callback != null) {
            call.enqueue(callback);
        }
	}

	protected Call<Response<DetailApp>> getDetailCall(final int id) {
	    // The call is built once for the first id passed in; later calls with another id still get
	    // this cached call.
	    if (detailCall == null) {
            detailCall = HttpClient.get().getDetailById(id);
        }
		return detailCall;
	}

	protected Callback<Response<DetailApp>> getResponseCallback() {
        if (detailCallback == null) {
            detailCallback = new Callback<Response<DetailApp>>() {
                @Override
                public void onSuccess(Call<Response<DetailApp>> call, Response<DetailApp> response) {
                    // A response can arrive after the fragment is detached; returning early avoids
                    // touching views or resources of a fragment that is no longer added.
                    if (!isAdded()) {
                        return;
                    }
                    // A delivered response that the service marks unsuccessful goes down the same
                    // failure path as a network error, with a null throwable.
                    if (ServiceProxy.isSuccess(response)) {
                        onLoadSucceeded(call, response);
                    } else {
                        onLoadFailed(call, null);
                    }
                }

                @Override
                public void onFailure(Call<Response<DetailApp>> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    onLoadFailed(call, t);
                }
            };
        }
		return detailCallback;
	}
	
	protected void onLoadFailed(final Call<Response<DetailApp>> call, final Throwable t) {
		setLoadingState(2);
	}
	
	protected void onLoadSucceeded(final Call<Response<DetailApp>> call, final Response<DetailApp> response) {
		// A successful response whose data is null is still treated as a failure.
		app = extractDetail(response);
        if (app == null) {
            onLoadFailed(call, null);
        } else {
            // The download button is bound first, then the header text, the onPostBind hook, the
            // screenshots and summary, and the info rows; the loading state returns to 0 only once
            // all views are filled.
            bindDownloadButton();
            bindBasicInfo();
            onPostBind();
            bindMediaAndSummary();
            bindDetailInfo();
            setLoadingState(0);
        }
	}

	private void bindDownloadButton() {
		bottomLayout.setVisibility(View.VISIBLE);
		descIndicator.setVisibility(View.VISIBLE);
		// The item, activity, URL and click listener are attached to the button as tags, and the
		// button goes to downloadManager.bindClickListener only after all of them are set.
		downloadButton.setTag(R.id.download_item, app);
		ViewTagUtils.setTag(downloadButton, R.id.hold_activty, getActivity());
		downloadButton.setTag(R.id.download_url, app.url);
		downloadButton.setTag(R.id.download_listener , new DownloadManager.DownloadClickListener() {
			@Override
			public void onDownloadClick(View view) {
				StatisticReporter.sendPushEvent(PushEvent.buildEvent("appdetail_download"));
				// newInstance always sets arguments, so this lookup has a bundle; the push click
				// event is sent only when a message id was supplied.
				String msgId = getArguments().getString(KEY_MESSAGE);
				if (!TextUtils.isEmpty(msgId)) {
					StatisticReporter.sendPushEvent(PushEvent.buildEvent("push_click_download", "_id_", msgId));
				}
			}
		});
		downloadManager.bindClickListener(downloadButton);
		updateDownloadState();
	}

	private void bindBasicInfo() {
		nameView.setText(app.title);
		// A null icon string gives a null URI here rather than an exception.
		iconView.setImageURI(UriUtil.parseUriOrNull(app.icon));
		downloadCountView.setText(FileSizeUtils.formatDownloadCount(app.totalDown));
		sizeView.setText(app.fileLength);
		descriptionView.setText(app.seoKey);
	}

	private void bindMediaAndSummary() {
		String smallImages = app.getSmallImg();
		String bigImages = app.getBigImg();

		// Screenshots show only when both image lists are present. The small list drives the
		// thumbnails, and the tapped position is later used as an index into the lists passed to
		// the image dialog.
		if (!TextUtils.isEmpty(smallImages) && !TextUtils.isEmpty(bigImages)) {
			// The lists are comma-separated URLs, so for example a.png,b.png gives two thumbnails
			// at positions 0 and 1.
			String[] images = smallImages.split(",");
			ScreenshotAdapter adapter = new ScreenshotAdapter(images);
			screenshotList.setAdapter(adapter);
			screenshotList.setVisibility(View.VISIBLE);
			adapter.setOnImageClickListener(new ScreenshotAdapter.OnImageClickListener() {
				@Override
				public void onItemClick(int position) {
					showImageDialog(position);
					StatisticReporter.sendEvent("appdetail_picture");
				}
			});
		} else {
			screenshotList.setVisibility(View.GONE);
		}

		String summary = app.getSummaryAll();
		if (TextUtils.isEmpty(summary)) {
			descriptionLayout.setVisibility(View.GONE);
		} else {
			descriptionLayout.setVisibility(View.VISIBLE);
			// Line breaks become <br/> because Html.fromHtml collapses raw newlines into spaces.
			// The \r\n pair is replaced first so each such break becomes a single tag: a\r\nb
			// turns into a<br/>b, whereas replacing \r first would give two breaks.
			summary = summary.replace("\r\n", "<br/>");
			summary = summary.replace("\r", "<br/>");
			summary = summary.replace("\n", "<br/>");
			descriptionLayout.setText(Html.fromHtml(summary));
		}

		// Each label changes only when its flag is non-zero; otherwise the text and icon from the
		// layout stay as they are.
		if (app.getAd() != 0) {
			adView.setText("有广告");
			adView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.app_ad, 0, 0, 0);
		}
		if (app.getCharge() != 0) {
			freeView.setText("道具收费");
			freeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_free, 0, 0, 0);
		}
		if (app.getSofe() != 0) {
			safeView.setText("有病毒");
			safeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_safe, 0, 0, 0);
		}
	}

	private void bindDetailInfo() {
		if (app != null) {
			versionView.setText(app.getVersion());
			languageView.setText(app.getLanguage());
			updateView.setText(app.getPublicDate());
			systemView.setText("安卓" + app.getSysIng());

			String authorName = app.getAuthor();
			// An empty author leaves whatever text authorView already shows.
			if (!TextUtils.isEmpty(authorName)) {
				authorView.setText(authorName);
			}

			// Clearing first keeps tags from piling up if the detail is bound again.
			tagLayout.removeAllViews();
			if (!TextUtils.isEmpty(app.getTagName())) {
				String[] tags = app.getTagName().split(",");
				// split drops trailing empty strings, so a value such as ,, yields an empty array
				// and hides the tag area.
				if (tags.length > 0) {
					tagLayout.setVisibility(View.VISIBLE);
					addTagViews(tagLayout, tags);
				} else {
					tagLayout.setVisibility(View.GONE);
				}
			} else {
				tagLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Lays tags out left to right as rounded labels, starting a new row whenever the next tag
	 * would not fit in the width that remains, and appends every row to the container.
	 */
	private void addTagViews(LinearLayout container, final String[] tags) {
		int spacing = getResources().getDimensionPixelSize(R.dimen.default_10dp);

		int paddingLeft = container.getPaddingLeft();
		int paddingRight = container.getPaddingRight();

		// The usable width is the screen width minus one spacing on each side and the container's
		// own padding; a 1080px screen with 30px spacing and no padding gives 1020px.
		int rowWidth = ScreenUtils.getScreenWidth(this.getActivity()) - 2 * spacing - paddingLeft
				- paddingRight;

		LinearLayout tagRow = new LinearLayout(this.getActivity());
		tagRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rowWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.topMargin = spacing;
		// The first row is added before any tag so the loop always has a current row; each later
		// row reuses these same params and top margin.
		container.addView(tagRow, layoutParams);

		int tagPadding = DensityUtils.dip2px(AppPrefs.getAppContext(), 15.0F);
		int tagHeight = DensityUtils.dip2px(AppPrefs.getAppContext(), 26.0F);
		int usedWidth = 0;
		for (int index = 0; index < tags.length; index++) {

            String tagName = tags[index].trim();
            TextView tagView = new TextView(this.getActivity());
            tagView.setText(tagName);
            tagView.setTag(tagName);
            tagView.setOnClickListener(tagClickListener);
            tagView.setTextColor(getResources().getColor(R.color.gray60));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagView.setSingleLine(true);
            tagView.setPadding(tagPadding, 0, tagPadding, 0);
            tagView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
            params.rightMargin = spacing;
            tagView.setBackgroundResource(R.drawable.tag_bg);
            // A tag takes up its text width, plus padding on both sides, plus its right margin;
            // that sum is the amount compared and added below.
            int textWidth = (int) tagView.getPaint().measureText(tagName);

            // Start a new row when the tag no longer fits into the current one
            if (rowWidth - usedWidth < tagPadding * 2 + textWidth + spacing) {
                // With rowWidth 1020, tagPadding 45, spacing 30 and 100px of text, each tag costs
                // 220, so four tags use 880 and a fifth sees only 140 left and opens a new row.
                usedWidth = 0;
                // A new LinearLayout lays out horizontally by default, so wrapped rows line up
                // their tags like the first row.
                tagRow = new LinearLayout(this.getActivity());
                tagRow.addView(tagView, params);
                container.addView(tagRow, layoutParams);
            } else{
                tagRow.addView(tagView, params);
            }
            // After a wrap, usedWidth was reset to 0 above, so this leaves it equal to the cost of
            // the new row's first tag.
            usedWidth = usedWidth + textWidth + tagPadding * 2 + spacing;

		}
	}

	private DetailHost host;
	/**
	 * Reads the tag name that addTagViews stored as the view tag and opens the tag list screen
	 * with it as the name extra.
	 */
	private final View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            Intent i = new Intent(AppDetailFragment.this.getActivity(), TagListActivity.class);
            i.putExtra("name", tag);
            startActivity(i);
            StatisticReporter.sendEvent("appdetail_tag");

        }
    };

	/**
	 * An empty hook, run between the header and media binding steps.
	 */
	private void onPostBind() {}
	
	private DetailApp extractDetail(
			final Response<DetailApp> response) {
		return response != null ? response.getData() : null;
	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }
	@Override
	public void restoreTag(String tag) {

	}

	@Override
	public String getSupportTag() {
		return null;
	}

	@Override
	public void loadData() {

	}

	/**
	 * Runs after binding and on data events, and needs app to be set because it reads app.url and
	 * app.packageName.
	 */
	private void updateDownloadState() {
		DownloadInfo downloadInfo = downloadManager.getTask(app.url);
		// If a download task already exists for this URL, its DownloadInfo takes over the button;
		// otherwise the label is picked from the app's install state.
		if (downloadInfo != null) {
			downloadInfo.registerViews(downloadButton);
			downloadInfo.unregisterViews();
		} else {
			downloadButton.setEnabled(true);
			AppDataManager manager = AppDataManager.getInstance(AppPrefs.getAppContext());
			// Upgradable is checked before installed, so an installed app that has an upgrade
			// shows the upgrade label rather than the open label.
			if (manager.getCache().isUpgradable(app.packageName)) {
				downloadButton.setDownloadText(true, R.string.app_upgrade, R.color.detail_app_update_text_color_bg, R.drawable.detail_app_update_bg, 0);
			} else if (manager.getCache().isInstalled(app.packageName)) {
				downloadButton.setDownloadText(true, R.string.app_open, R.color.detail_app_download_text_color_bg, R.drawable.detail_app_download_bg, 0);
			} else {
				downloadButton.setDownloadText(true, R.string.app_download, R.color.detail_app_download_text_color_bg, R.drawable.detail_app_download_bg, 0);
			}
		}
	}

	@Override
	public void onDataChanged(DataEvent dataEvent, Object o) {
		// Events before the first successful load are ignored, because updateDownloadState reads
		// fields of app.
		if (app == null) {
			return;
		}

		if (o instanceof Pair) {
			Pair pair = (Pair) o;
			// Install changes arrive as a Pair keyed by pref.app.install, while new downloads and
			// update status changes arrive as plain string keys; all three only refresh the
			// button.
			if (pair.first.equals("pref.app.install")) {
				updateDownloadState();
			}
		} else if (o instanceof String) {
			String key = (String) o;
			if ("pref.add.new.download".equals(key)) {
				updateDownloadState();
			} else if ("update_status_change".equals(key)) {
				updateDownloadState();
			}
		}
	}
	
	private void showImageDialog(int active) {
		// Shows nothing unless both lists are set; otherwise the tapped index and both raw
		// comma-separated URL lists are passed to the dialog as arguments.
		if (app == null || app.getBigImg() == null || app.getSmallImg() == null) {
			return;
		}
		ImagePagerDialog dialog = ImagePagerDialog.newInstance();
		Bundle args = new Bundle();
		args.putInt("big_image_index", active);
		args.putCharSequence("big_images_url", app.getBigImg());
		args.putCharSequence("small_images_url", app.getSmallImg());
		dialog.setArguments(args);
		dialog.show(dialog, getActivity().getSupportFragmentManager(), "dialog");
	}
}
