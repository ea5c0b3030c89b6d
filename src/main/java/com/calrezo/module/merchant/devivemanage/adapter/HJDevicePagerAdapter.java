/*
 * Supplies a caller-owned list of HJDeviceFragment pages to a ViewPager through
 * FragmentStatePagerAdapter, which saves and removes the state of off-screen fragments. The page
 * count and the page lookup both read that list directly, so positions match list indexes.
 */
package com.calrezo.module.merchant.devivemanage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calrezo.module.merchant.devivemanage.fragment.HJDeviceFragment;

import java.util.List;

public class HJDevicePagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;

    private List<HJDeviceFragment> fragments;

    public HJDevicePagerAdapter(FragmentManager fm, List<HJDeviceFragment> fragments) {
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
        // Returning POSITION_NONE for every object makes notifyDataSetChanged drop and re-create
        // each page instead of keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
