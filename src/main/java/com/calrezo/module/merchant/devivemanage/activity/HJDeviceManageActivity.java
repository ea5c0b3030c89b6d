/*
 * A screen with a scrollable row of tab labels above a ViewPager that holds one HJDeviceFragment
 * per box type. A tab and its page share the same index. Clicking a tab moves the pager; the
 * page-change listener then stores the index and calls updateTabs, which restyles the old and new
 * tabs and scrolls the row. The activity pushes itself on ActivityStackManager in onCreate and
 * pops itself in finish. Both header buttons call finish.
 */
package com.calrezo.module.merchant.devivemanage.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.module.merchant.devivemanage.adapter.HJDevicePagerAdapter;
import com.calrezo.module.merchant.devivemanage.fragment.HJDeviceFragment;
import com.calrezo.tools.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理
 * 
 */
public class HJDeviceManageActivity extends FragmentActivity implements View.OnClickListener{
	
	protected ActivityStackManager activityManager = ActivityStackManager.getInstance();
	private ImageView leftButton;
	private TextView titleView, rightButton = null;

	private LinearLayout boxTypeContainer;
	private ViewPager viewPager;
	private List<HJDeviceFragment> fragments = new ArrayList<HJDeviceFragment>();
	private HorizontalScrollView scrollView;

	/**
	 * The array length sets both the number of tabs and the number of pages.
	 */
	private String[] boxTypes = {"全部", "盒子1", "盒子2", "盒子3", "盒子4", "盒子5" };
	/**
	 * previousIndex is the highlighted tab that updateTabs un-highlights next.
	 */
	private int currentIndex = 0, previousIndex = 0;
	
	/**
	 * Set in initUi; used for tab widths and for the scroll offset in updateTabs.
	 */
	private int tabWidth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicemessage);
		activityManager.pushActivity(this);
		bindViews();
		bindListeners();
		initUi();
	}

	protected void bindViews() {
		titleView = (TextView) findViewById(R.id.include_title_head);
		leftButton = (ImageView) findViewById(R.id.include_left_head);
		rightButton = (TextView) findViewById(R.id.include_right_head);
		boxTypeContainer = (LinearLayout) findViewById(R.id.llt_boxtype_device);
		viewPager = (ViewPager) findViewById(R.id.viewpage_device);
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_box);
	}
	
	protected void bindListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		viewPager.addOnPageChangeListener(pageChangeListener);
	}
	
	protected void initUi() {
		
		titleView.setText("盒子设置");
		rightButton.setText("完成");

		boxTypeContainer.removeAllViews();
		// Example: width 1080 gives (1080-50)/5 = 206 per tab, so about five of the six tabs fit
		// and the last needs scrolling.
		tabWidth = (DisplayUtils.getScreenWidth(this) - 50) / 5;
		LinearLayout.LayoutParams laps = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < boxTypes.length; i++) {
			TextView tab = new TextView(this);
			tab.setGravity(Gravity.CENTER_VERTICAL);
			// The tag stores the tab index, which the click handler reads back.
			tab.setTag(i);
			tab.setText(boxTypes[i]);
			tab.setTextSize(16);
			tab.setTextColor(Color.parseColor("#999999"));
			tab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentIndex = (Integer) v.getTag();
					// Clicking the current tab does nothing. Otherwise the page change fires
					// onPageSelected, which does the restyling.
					if (currentIndex != previousIndex) {
						viewPager.setCurrentItem(currentIndex, true);
					}
				}
			});
			boxTypeContainer.addView(tab, i, laps);
		}
		
		// Cleared so running initUi again does not stack duplicate fragments.
		if (!fragments.isEmpty()) {
			fragments.clear();
		}
		for (int i = 0; i < boxTypes.length; i++) { 
			HJDeviceFragment deviceFrament = new HJDeviceFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets its label under the key "boxType".
			bundle.putString("boxType", boxTypes[i]);
			deviceFrament.setArguments(bundle);
			fragments.add(deviceFrament);
		}
		
		viewPager.setAdapter(new HJDevicePagerAdapter(getSupportFragmentManager(), fragments));
		// Keeps every page alive, since the limit equals the page count.
		viewPager.setOffscreenPageLimit(boxTypes.length);
		
		// On first entry currentIndex is 0, so updateTabs runs with previousIndex also 0 and
		// highlights the first tab.
		if (currentIndex != 0) {
			viewPager.setCurrentItem(currentIndex, true);
		} else {
			currentIndex = 0;
			updateTabs();
		}
		
		((TextView) boxTypeContainer.getChildAt(currentIndex)).setTextColor(Color.parseColor("#0288f5"));
		((TextView) boxTypeContainer.getChildAt(currentIndex)).setTextSize(17);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_left_head:
			finish();
			break;

		case R.id.include_right_head:
			finish();
			break;
		}
		
	}
	
	/**
	 * 滑动或者点击顶部变更滑动条
	 */
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int i) {
			// The index must be stored before updateTabs reads it.
			currentIndex = i;
			updateTabs();
		} 

		@Override
		public void onPageScrolled(int index, float off, int offencePc) {
		}

		@Override
		public void onPageScrollStateChanged(int index) {
		} 
	};
	
	private void updateTabs() {
		((TextView) boxTypeContainer.getChildAt(previousIndex)).setTextColor(Color.parseColor("#999999"));
		((TextView) boxTypeContainer.getChildAt(previousIndex)).setTextSize(16);
		((TextView) boxTypeContainer.getChildAt(currentIndex)).setTextColor(Color.parseColor("#0288f5"));
		((TextView) boxTypeContainer.getChildAt(currentIndex)).setTextSize(17);

		// Recorded before scrolling, so the next call un-highlights this tab.
		previousIndex = currentIndex;
		// Indexes 0 and 1 scroll to the start. Index 5 (greater than length-2 = 4) scrolls to the
		// end through a posted Runnable. Indexes 2 to 4 scroll to (i-2)*tabWidth; for example,
		// index 3 at width 206 scrolls to 206.
		if (currentIndex < 2) {
			scrollView.smoothScrollTo(0, 100);
		} else if (currentIndex > boxTypes.length - 2) {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(66);
				}
			});
		} else {
			scrollView.smoothScrollTo((currentIndex - 2) * tabWidth, 100);
		}
	}

	@Override
	public void finish() {
		// Removed from the stack before finishing, whichever header button called this.
		activityManager.popActivity(this);
		super.finish();
	};
}
