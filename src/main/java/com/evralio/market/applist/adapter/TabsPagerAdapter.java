package com.evralio.market.applist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evralio.market.base.BaseFragment;

import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List<BaseFragment> topics;

	/**
	 * Titles are indexed by page position while the count comes from topics, so titles needs at
	 * least as many entries as topics.
	 */
	public TabsPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		return item;
	}

	@Override
	public Fragment getItem(int position) {
		return this.topics == null ? null : this.topics.get(position);
	}

	@Override
	public int getCount() {
		return this.topics == null ? 0 : this.topics.size();
	}

	/**
	 * Replaces the page list without notifying the pager. An empty or null list gives zero pages.
	 */
	public void setTopics(List<BaseFragment> tops) {
		this.topics = tops;
	}

}
