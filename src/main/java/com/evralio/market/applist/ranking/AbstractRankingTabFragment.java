/*
 * Base class for ranking pagers. A subclass supplies the tab titles and type keys, and builds
 * rankList in buildFragments. onActivityCreated builds the list first, then creates the adapter
 * from it and selects tab 0. Tab selection posts a 300 ms delayed message to RankingTabHandler,
 * which calls loadData on rankList at that position and reports its title.
 */
package com.evralio.market.applist.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evralio.market.applist.TabPagerFragment;
import com.evralio.market.applist.adapter.TabsPagerAdapter;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.ui.WeakBaseHandler;

import java.util.List;

public abstract class AbstractRankingTabFragment extends TabPagerFragment {

	/**
	 * Filled by buildFragments; it must line up with getTitles() by index.
	 */
	protected List<BaseFragment> rankList;
	private Handler handler = new RankingTabHandler(this);

	protected abstract String[] getTitles();

	protected abstract String[] getTypeKeys();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come first: the adapter, the offscreen limit and the handler all read rankList.
		buildFragments();
		TabsPagerAdapter adapter = new TabsPagerAdapter(
				getChildFragmentManager(), getTitles());
		adapter.setFragments(rankList);
		setPagerAdapter(adapter);
		setOffscreenPageLimit(rankList.size());
		onTabSelected(0);
	}

	protected static class RankingTabHandler extends
			WeakBaseHandler<AbstractRankingTabFragment> {

		public RankingTabHandler(AbstractRankingTabFragment reference) {
			super(reference);
		}

		@Override
		public void dispatchMessage(Message msg, AbstractRankingTabFragment host) {
			int position = msg.what;
			// The position indexes rankList directly, so it must be below rankList.size().
			BaseFragment fragment = host.rankList.get(position);
			fragment.loadData();
			StatisticReporter.sendEvent(fragment.getTitle());
		}
	}

	protected abstract void buildFragments();

	@Override
	protected void onTabSelected(int position) {
		super.onTabSelected(position);
		// Loading waits 300 ms; every selection posts its own message.
		handler.sendEmptyMessageDelayed(position, 300);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}
