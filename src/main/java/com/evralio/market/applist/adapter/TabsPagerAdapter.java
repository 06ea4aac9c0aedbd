package com.evralio.market.applist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evralio.market.base.BaseFragment;

import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private List<BaseFragment> fragments;

	/**
	 * Titles are indexed by page position while the count comes from fragments, so titles needs at
	 * least as many entries as fragments.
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
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments == null ? null : this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments == null ? 0 : this.fragments.size();
	}

	/**
	 * Replaces the page list without notifying the pager. An empty or null list gives zero pages.
	 */
	public void setFragments(List<BaseFragment> fragments) {
		this.fragments = fragments;
	}

}
