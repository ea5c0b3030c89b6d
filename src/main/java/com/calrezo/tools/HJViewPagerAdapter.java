/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page object is the view itself,
 * added to the container when the page is created and removed when it is destroyed; a null list
 * gives zero pages.
 */
package com.calrezo.tools;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HJViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public HJViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

}
