/*
 * Pages over a list of fragments that can be replaced as a whole. setFragments removes the old
 * fragments from the FragmentManager right away, stores the new list and notifies the pager.
 * Because getItemPosition always answers POSITION_NONE, the pager then drops every page and
 * rebuilds it from the new list.
 */
package com.calrezo.module.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 在viewpager中实现动态替换fragment的adapter
 */
public class HJNewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments;

	/**
	 * Leaves fragments null, so setFragments must run before the pager calls getCount.
	 */
	public HJNewsFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
	}

	public HJNewsFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		if (this.fragments != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for (Fragment f : this.fragments) {
				ft.remove(f);
			}
			ft.commit();
			// Runs the removal at once, so the old fragments are gone before notifyDataSetChanged
			// asks for new pages.
			fragmentManager.executePendingTransactions();
		}
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
