/*
 * Hosts the main screen: a title bar with a search field, a bottom tab bar and a download counter,
 * with tab logic and loading delegated to MainPresenter. The presenter receives the MainHandler,
 * whose messages call back into the activity. EventBus events and AppDataManager data changes
 * arrive through onEventMainThread and onDataChanged. On the first window focus the activity posts
 * MSG_ON_INITITAL_SHOW, which handles the launch intent, refreshes the download count and starts
 * the presenter's initial show. The static active flag is set at the end of onCreate and cleared
 * in onDestroy.
 */
package com.evralio.market.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evralio.market.applist.event.TopEvent;
import com.evralio.market.base.AnimatedBaseActivity;
import com.evralio.market.base.AppPrefs;
import com.evralio.market.custonview.DownloadMenuCountLayout;
import com.evralio.market.custonview.ITab;
import com.evralio.market.custonview.TabViewGroup;
import com.evralio.market.data.AppDataManager;
import com.evralio.market.data.DataEvent;
import com.evralio.market.data.DataObserver;
import com.evralio.market.download.DownloadHeaderItem;
import com.evralio.market.download.notification.NotificationHelper;
import com.evralio.market.event.Event;
import com.evralio.market.event.GetMustAppSccessEvent;
import com.evralio.market.event.ToDownloadCenterEvent;
import com.evralio.market.manger.download.DownloadActivity;
import com.evralio.market.manger.updae.UpdateAppActivity;
import com.evralio.market.mustapp.MustAppListLoader;
import com.evralio.market.search.view.activity.SearchActivity;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.util.PrefsUtil;
import com.yyp.market.R;

import com.facebook.drawee.backends.pipeline.Fresco;

import de.greenrobot.event.EventBus;

public class MainActivity extends AnimatedBaseActivity implements DataObserver, MainView {

	private MainPresenter presenter;

	/**
	 * Holds the activity only weakly through WeakActivityHandler, so queued messages are dropped
	 * once it is collected or finishing.
	 */
	public Handler handler = new MainHandler(this);
	private View titleBar;
	private TextView searchEdit;
	private TabViewGroup bottomTabs;
	private DownloadMenuCountLayout downloadMenu;

	/**
	 * Title bar and search field backgrounds for the home tab. TopEvent updates them, and they are
	 * reapplied whenever the home tab is selected.
	 */
	private int titleBgColor = R.color.default_bg_color;
	private int searchBgRes = R.drawable.home_searchbg_white;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes null instead of savedInstanceState, so the base class restores nothing from saved
		// state.
		super.onCreate(null);
		initialShowPosted = false;
		AppDataManager.getInstance(AppPrefs.getAppContext()).registerObserver(this);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);
		// Created after setContentView and before initViews, because initViews asks the presenter
		// for the tab list.
		presenter = new MainPresenter(this, handler);
		initViews();
		active = true;
	}

	@Override
	public FragmentManager getHostFragmentManager() {
		return getSupportFragmentManager();
	}

	/**
	 * Ensures the initial-show message is posted only once per activity instance, on the first
	 * gain of window focus.
	 */
	private boolean initialShowPosted = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!initialShowPosted && hasFocus) {
			// The 10 ms delay runs onInitialShow on a later pass of the looper, after this focus
			// change has been handled.
			handler.sendEmptyMessageDelayed(MainActivity.MSG_ON_INITITAL_SHOW, 10);
			initialShowPosted = true;
		}
	}

	@Override
	public void onBackPressed() {
		if (presenter.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean isHostFinishing() {
		return super.isFinishing();
	}

	private void initViews() {
		titleBar = findViewById(R.id.title_bar);
		bottomTabs = (TabViewGroup) findViewById(R.id.bottom_view);
		bottomTabs.setItems(presenter.getTabs());
		bottomTabs.setOnItemClickListener(new TabViewGroup.OnItemClickListener() {

			@Override
			public void onClick(String cmd, View mView, int postion) {
				ITab iTab = (ITab) mView.getTag();
				// Tapping the ranking tab clears its dot and records the tap under the "ranking"
				// preference.
				if ("ranking".equals(cmd) && iTab != null) {
					iTab.changePoint(false);
					PrefsUtil.putBoolean(AppPrefs.getAppContext(), "ranking", true);
				}
				// Selection and title colors change only if the presenter accepts the tab. The
				// home tab uses the current TopEvent colors, and other tabs get a white bar with a
				// grey search background.
				if (presenter.onTabClick(iTab)) {
					bottomTabs.setSelectedItemView(iTab.getCMD());
					// 是否是首页
					if ("recommend".equals(iTab.getCMD())) {
						titleBar.setBackgroundResource(titleBgColor);
						titleBar.findViewById(R.id.search_layout).setBackgroundResource(searchBgRes);
					} else {
						titleBar.setBackgroundResource(R.color.white);
						titleBar.findViewById(R.id.search_layout).setBackgroundResource(R.drawable.home_searchbg_grey);
					}
				}
			}
		});
		downloadMenu = (DownloadMenuCountLayout) findViewById(R.id.menu_right_layout);
		searchEdit = (TextView) titleBar.findViewById(R.id.search_edittext);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					openSearch();
				}
				// Returns false so the view still processes the touch after openSearch is called.
				return false;
			}
		});
		titleBar.findViewById(R.id.menu_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSearch();
			}
		});
	}

	private void refreshPresenter(boolean isContinue) {
		presenter.refresh(isContinue);
	}

	/**
	 * EventBus calls this on the main thread for each posted Event. Only the three subclasses
	 * below are handled; others are ignored.
	 */
	public void onEventMainThread(Event event) {
		if (event instanceof GetMustAppSccessEvent) {
			presenter.onMustAppLoaded((GetMustAppSccessEvent) event);
		} else if (event instanceof ToDownloadCenterEvent) {
			Intent intent = new Intent(this, DownloadActivity.class);
			startActivity(intent);
		} else if (event instanceof TopEvent) {
			// At the top of the home list the bar uses the default color with a white search
			// background; otherwise it is white with grey. Both values are saved for later
			// home-tab clicks.
			boolean isTop = ((TopEvent) event).isTop;
			if (isTop) {
				titleBgColor = R.color.default_bg_color;
				searchBgRes = R.drawable.home_searchbg_white;
			} else {
				titleBgColor = R.color.white;
				searchBgRes = R.drawable.home_searchbg_grey;
			}
			titleBar.setBackgroundResource(titleBgColor);
			titleBar.findViewById(R.id.search_layout).setBackgroundResource(searchBgRes);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		presenter.destroy();
		EventBus.getDefault().unregister(this);
		AppDataManager.getInstance(AppPrefs.getAppContext()).unregisterObserver(this);
		Fresco.getImagePipeline().clearMemoryCaches();
		// Cleared here so that MainActivityLauncher.isMainActivityActive reports false after
		// destruction.
		active = false;
	}

	@Override
	public void onDataChanged(DataEvent e, Object originData) {
		// Dispatches on the payload type. An Integer or a "pref.upgrade.num" pair updates the
		// upgrade count, while a download status pair or an added or completed download string
		// refreshes the download counter. Anything else is ignored.
		if (originData instanceof Integer) {
			presenter.updateUpgradeCount();
		} else if (originData instanceof Pair) {
			Pair packageData = (Pair) originData;
			if (packageData.first.equals("pref.upgrade.num")) {
				presenter.updateUpgradeCount();
			} else if (packageData.first.equals("pref.download.status.change")) {
				refreshDownloadCount();
			}
		} else if (originData instanceof String) {
			if (originData.equals("pref.add.new.download") || "pref.download.load.completed".equals(originData)) {
				refreshDownloadCount();
			}
		}
	}

	public static boolean active = false;
	/**
	 * Message codes handled by MainHandler; only MSG_ON_INITITAL_SHOW is sent from this class.
	 */
	public static final int MSG_ON_INITITAL_SHOW = 5;
	protected static final int MSG_ON_REFRESH_CONTINUE = 4;
	protected static final int MSG_ON_LOAD_MUST_APP = 6;
	protected static final int MSG_ON_REFRESH_DATA = 3;
	protected static final int MSG_ON_START_LOAD = 7;
	protected static final int MSG_ON_PRESENT_RESUME = 8;
	protected static final int MSG_RESET_DOWNLOAD_COUNT = 9;

	private void refreshData() {
		presenter.refreshData();
	}

	private void onPresenterResume() {
		presenter.resume();
	}

	private void onInitialShow() {
		// The intent is handled before the count refresh and the presenter's initial show, so
		// navigation to the download or update screen is requested first.
		handleIntent(getIntent());
		refreshDownloadCount();
		presenter.onInitialShow();
	}

	private void handleIntent(Intent i) {
		if (i != null) {
			String goal = i.getStringExtra("arg_goal");
			if (TextUtils.isEmpty(goal)) {
			} else if ("action_to_download".equals(goal)) {
				synchronized (NotificationHelper.class) {
					Intent backToDownload = new Intent(this, DownloadActivity.class);
					backToDownload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(backToDownload);
				}
			} else if ("action_to_update".equals(goal)) {
				boolean arg_update_all = i.getBooleanExtra("arg_update_all", false);
				Intent toUpdate = new Intent(this, UpdateAppActivity.class);
				toUpdate.putExtra("arg_update_all", arg_update_all);
				toUpdate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toUpdate);
			}
		}
		// Runs after the goal handling, so an intent without a "notification" extra also resets
		// the presenter and bottom bar to the first tab, even when it opened another screen.
		if (i == null || !i.hasExtra("notification")) {
			if (presenter.switchTab(0)) {
				selectTab(0);
			}
		}
	}

	private void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		// Passes the current hint to SearchActivity only when it is non-empty; otherwise a plain
		// intent is used.
		if (searchEdit != null && searchEdit.getHint() != null) {
			String hint = searchEdit.getHint().toString();
			if (!TextUtils.isEmpty(hint)) {
				intent = SearchActivity.createIntent(this, hint);
			}
		}
		startActivity(intent);
		StatisticReporter.sendEvent("main_search");
	}

	private void onStartLoad() {
		presenter.startLoad();
	}

	@Override
	public void setSearchHint(String hint) {
		if (!TextUtils.isEmpty(hint) && searchEdit != null) {
			searchEdit.setHint(hint);
		}
	}

	public void refreshDownloadCount() {
		downloadMenu.defaultDownloadCount();
	}

	private void selectTab(int index) {
		if (bottomTabs != null) {
			bottomTabs.setSelectedItemView(index);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-runs the same goal handling and tab reset as the initial show, for intents delivered
		// to the existing instance.
		handleIntent(intent);
	}

	@Override
	public void setTitleBarVisible(boolean isShowTitleBar) {
		if (titleBar != null) {
			if (isShowTitleBar) {
				titleBar.setVisibility(View.VISIBLE);
			} else {
				titleBar.setVisibility(View.GONE);
			}
		}
	}

	protected static class MainHandler extends WeakActivityHandler<MainActivity> {
		public MainHandler(MainActivity activity) {
			super(activity);
		}

		@Override
		public void dispatchMessage(Message msg, MainActivity target) {
			// Each branch runs only while the activity is still referenced and not finishing, as
			// WeakActivityHandler checks before calling this.
			if (MainActivity.MSG_ON_INITITAL_SHOW == msg.what) {
				target.onInitialShow();
			} else if (MSG_ON_REFRESH_CONTINUE == msg.what) {
				target.refreshPresenter(false);
			} else if (MSG_ON_LOAD_MUST_APP == msg.what) {
				new MustAppListLoader().loadIfNetworkAvailable(AppPrefs.getAppContext());
			} else if (MSG_ON_REFRESH_DATA == msg.what) {
				target.refreshData();
			} else if (MSG_ON_START_LOAD == msg.what) {
				target.onStartLoad();
			} else if (MSG_ON_PRESENT_RESUME == msg.what) {
				target.onPresenterResume();
			} else if (MSG_RESET_DOWNLOAD_COUNT == msg.what) {
				DownloadHeaderItem.resetDownloadCount();
			}
		}
	}

}
