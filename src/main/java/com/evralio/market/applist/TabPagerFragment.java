/*
 * Hosts a ViewPager with a sliding tab strip, inflated in onCreateView, and forwards the pager's
 * page events from the strip to empty protected hooks that subclasses override. Selecting a page
 * also tells the host activity whether the first page is showing, when that activity implements
 * OnTabSwitchListener. The pager and strip exist only between onCreateView and onDestroyView, so
 * setPagerAdapter, getCurrentPage and setOffscreenPageLimit depend on being called inside that
 * window.
 */
package com.evralio.market.applist;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evralio.market.base.BaseFragment;
import com.evralio.market.custonview.PagerSlidingTabStripNative;
import com.evralio.market.util.LogUtil;
import com.yyp.market.R;

/**
 * 选项卡 基类
 */
public class TabPagerFragment extends BaseFragment {
	private static final String TAG = TabPagerFragment.class.getSimpleName();
	ViewPager viewPager;
	PagerSlidingTabStripNative tabs;

	PagerAdapter pagerAdapter;
	String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpagerfragmentlay, container,
				false);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		tabs = (PagerSlidingTabStripNative) view.findViewById(R.id.tabs);
		// The page listener goes on the tab strip rather than on the pager, so the strip passes
		// the page events on to it.
		tabs.setOnPageChangeListener(pageChangeListener);
		tabs.setShouldExpand(true);
		// Tapping the tab that is already selected asks that page's fragment to refresh. This only
		// happens when the adapter is a FragmentPagerAdapter and the fragment implements RefreshListener.
		tabs.setOnSameTabClickedListener(new PagerSlidingTabStripNative.OnSameTabClickedListener() {

			@Override
			public void onSameTabClicked(int position) {
				LogUtil.debug(TAG, "onSameTabClicked---" + position);
				PagerAdapter pagerAdapter = viewPager.getAdapter();
				if (pagerAdapter instanceof FragmentPagerAdapter) {
					Fragment item = ((FragmentPagerAdapter) pagerAdapter)
							.getItem(position);
					if (item instanceof RefreshListener) {
						((RefreshListener) item).onRefresh();
					}
				}
			}
		});

		tabs.setOnTabClickListener(new PagerSlidingTabStripNative.OnTabClickListener() {

			@Override
			public void onTabClick(int position, String tabTitle) {
				onTabClicked(position, tabTitle);
			}
		});
		return view;
	}
	
	@Override
	public void onDestroyView() {
		LogUtil.debug(TAG, "onDestroyView");
		// The pending focus task is removed before viewPager is cleared, because that task
		// dereferences viewPager.
		handler.removeCallbacks(focusRunnable);
		viewPager = null;
		super.onDestroyView();
	}

	/**
	 * The no-argument Handler posts to the looper of the thread that builds the fragment.
	 */
	private final Handler handler = new Handler();

	/**
	 * Hook for subclasses that does nothing by default. So do the page hooks below.
	 */
	protected void onTabClicked(int position, String tabTitle) {

	}

	private final Runnable focusRunnable = new Runnable() {

		@Override
		public void run() {
			viewPager.focusableViewAvailable(viewPager);
		}
	};

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			onPagerScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			dispatchPageSelected(position);
			onTabSelected(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			onPagerScrollStateChanged(state);
		}
	};

	protected void onPagerScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	protected void onTabSelected(int position) {
	}
	
	protected void onPagerScrollStateChanged(int state) {
	}

	@Override
	public void loadData() {
		
	}

	/**
	 * The adapter is always kept in pagerAdapter, but the pager and tab strip are only touched
	 * when the view already exists.
	 */
	public void setPagerAdapter(PagerAdapter adapter) {
		this.pagerAdapter = adapter;
		if (viewPager != null) {
			viewPager.setAdapter(adapter);
			tabs.setViewPager(viewPager);
		}
	}

	public int getCurrentPage() {
		// Valid only while the view exists, since viewPager is null before onCreateView and after
		// onDestroyView.
		return viewPager.getCurrentItem();
	}

	public void setOffscreenPageLimit(int limit) {
		// A limit of 1 or less is ignored and leaves the pager's current setting, while 3 keeps
		// three pages on each side of the current one.
		if (limit > 1) {
			viewPager.setOffscreenPageLimit(limit);
		}
	}

	public interface OnTabSwitchListener {
		void onTabSwitch(boolean view);
	}

	public void dispatchPageSelected(int position) {
		if (this.getActivity() != null
				&& this.getActivity() instanceof OnTabSwitchListener) {
			OnTabSwitchListener onTabSwitchListener = (OnTabSwitchListener) this
					.getActivity();
			// Reports true only for the first page, so selecting position 2 sends false.
			onTabSwitchListener.onTabSwitch(position == 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void restoreTag(String tag) {
		this.title = tag;
	}

	@Override
	public String getSupportTag() {
		// Falls back to the fully qualified class name when no tag has been restored or a null one
		// was.
		return title == null ? this.getClass().getName().toString() : title;
	}

}
