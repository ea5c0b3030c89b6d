/*
 * Feeds the terminal pages to the ViewPager from the list the activity builds, one fragment per
 * tab in the same order.
 */
package com.calrezo.module.merchant.terminalinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class HJTerminalPagerAdapter extends FragmentStatePagerAdapter {
	
	private FragmentManager fragmentManager;
	/**
	 * The same list object the activity fills, not a copy.
	 */
	private List<HJTerminalFragment> fragments;

	public HJTerminalPagerAdapter(FragmentManager fm, List<HJTerminalFragment> fragments) {
		super(fm);
		fragmentManager = fm;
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
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container,position);
    }

}
