/*
 * A two-tab pager for games: tab 0 is GameChoiceFragment and tab 1 is
 * ClassifyChildFragment.newInstance(1). Selecting a tab does not load it at once. It posts a
 * message delayed by 300 ms to TabHandler, which then calls loadData on the fragment at that
 * position and reports its title. The fragments list must exist before any tab is selected,
 * because the handler indexes it by position.
 */
package com.evralio.market.applist.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evralio.market.applist.TabPagerFragment;
import com.evralio.market.applist.adapter.TabsPagerAdapter;
import com.evralio.market.applist.assort.ClassifyChildFragment;
import com.evralio.market.base.BaseFragment;
import com.evralio.market.statistic.StatisticReporter;
import com.evralio.market.ui.WeakBaseHandler;

import java.util.ArrayList;

public class GameTabFragment extends TabPagerFragment {

	/**
	 * Order must match the fragments list built in onActivityCreated, since the adapter pairs them
	 * by index.
	 */
	private static String[] tabTitles = new String[]{"精选", "分类"};
	private ArrayList<BaseFragment> fragments;
	/**
	 * Created with this fragment as host; it receives the delayed load messages posted by
	 * onTabSelected.
	 */
	private Handler handler = new TabHandler(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GameChoiceFragment choiceFragment = new GameChoiceFragment();
		ClassifyChildFragment classifyFragment = ClassifyChildFragment.newInstance(1);
		fragments = new ArrayList<BaseFragment>();
		fragments.add(choiceFragment);
		fragments.add(classifyFragment);
		TabsPagerAdapter adapter = new TabsPagerAdapter(
				getChildFragmentManager(), tabTitles);
		adapter.setFragments(fragments);
		setPagerAdapter(adapter);
		// Limit equals the page count (2), so neither page is dropped when the other is shown.
		setOffscreenPageLimit(fragments.size());
		// Called after the fragments list is filled, because the delayed message reads it.
		onTabSelected(0);
	}

	protected static class TabHandler extends
			WeakBaseHandler<GameTabFragment> {

		public TabHandler(GameTabFragment reference) {
			super(reference);
		}

		@Override
		public void dispatchMessage(Message msg, GameTabFragment host) {
			// msg.what carries the tab position posted by onTabSelected.
			int position = msg.what;
			BaseFragment fragment = host.fragments.get(position);
			fragment.loadData();
			StatisticReporter.sendEvent(fragment.getTitle());
		}
	}

	@Override
	protected void onTabSelected(int position) {
		super.onTabSelected(position);
		// Each selection posts its own message, so switching tabs quickly triggers a load for
		// every tab passed through after 300 ms.
		handler.sendEmptyMessageDelayed(position, 300);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// reload when hidden change to false.
			dispatchPageSelected(getCurrentPage());
		}
	}

	@Override
	protected void onTabClicked(int position, String title) {
		super.onTabClicked(position, title);
	}
}
