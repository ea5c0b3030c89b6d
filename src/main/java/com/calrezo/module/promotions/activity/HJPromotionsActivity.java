/*
 * A fragment that switches between two child fragments under two tabs, HJPreferentialFragment at
 * index 0 and HJMyCardFragment at index 1. It hides and shows them in one child container rather
 * than replacing them. Each is tagged "promotions_" plus its index, so after recreation initViews
 * can find it again by tag. The index 1 fragment is only added on its first selection.
 * HJAPP.cardFlag, read once when listeners are bound, makes the index 1 tab open on its own.
 */
package com.calrezo.module.promotions.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJBaseFragment;
import com.calrezo.main.R;
import com.calrezo.main.activity.HJAPP;
import com.calrezo.module.news.fragment.HJLazyLoadFragment;
import com.calrezo.module.promotions.fragment.HJMyCardFragment;
import com.calrezo.module.promotions.fragment.HJPreferentialFragment;

public class HJPromotionsActivity extends HJBaseFragment implements View.OnClickListener {
    private TextView titleView, preferentialTab, myCardTab;
    private ImageView backImage = null;
    /**
     * Index 0 pairs with myCardTab and index 1 with preferentialTab in onClick; the tab names do
     * not match the fragment classes they show.
     */
    private HJLazyLoadFragment[] fragments = new HJLazyLoadFragment[2];
    /**
     * currentIndex is the visible child; targetIndex holds the last requested one and equals
     * currentIndex after every completed switch.
     */
    private int targetIndex = 0, currentIndex = 0;
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 绑定布局文件
        rootView = inflater.inflate(R.layout.activity_promotions, container, false);
        initViews();
        return rootView;
    }

    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.include_tx_title);
        backImage = (ImageView) rootView.findViewById(R.id.include_img_back);
        backImage.setVisibility(View.INVISIBLE);
        myCardTab = (TextView) rootView.findViewById(R.id.tv_mycard_promotions);
        preferentialTab = (TextView) rootView.findViewById(R.id.tv_preferential_promotions);
        //初始化Fragment
        fragments[0] = (HJLazyLoadFragment) getChildFragmentManager().findFragmentByTag("promotions_0");
        fragments[1] = (HJLazyLoadFragment) getChildFragmentManager().findFragmentByTag("promotions_1");
        // On first creation only index 0 is added and shown. After recreation the restored
        // fragments are reused, and index 1 counts as current only if it was restored and is not
        // hidden.
        if (fragments[0] == null) {
            fragments[0] = new HJPreferentialFragment();
            FragmentTransaction fts = getChildFragmentManager().beginTransaction();
            fts.add(R.id.flt_content_promotions, fragments[0], "promotions_0");
            fts.show(fragments[0]);
            fts.commit();
            currentIndex = 0;
        } else {
            currentIndex = (fragments[1] != null && !fragments[1].isHidden()) ? 1 : 0;
        }
        if (fragments[1] == null) {
            fragments[1] = new HJMyCardFragment();
        }
        // The current child is marked user-visible here, on tab switches and in onHiddenChanged.
        fragments[currentIndex].setUserVisibleHint(true);

        // Always applies the index 0 tab styling first.
        updateTabStyles();
        if (currentIndex == 1) {
            // With currentIndex already 1, onClick only restyles the tabs for index 1 and returns
            // before any transaction, because of the early return on an already selected tab.
            onClick(preferentialTab);
        }
        bindListeners();
        titleView.setText("附近折扣");
    }

    // 更新选项卡样式
    private void updateTabStyles() {
        myCardTab.setBackgroundResource(R.drawable.btn_setup_left_blue);
        myCardTab.setTextColor(getResources().getColor(R.color.colorWhite));
        preferentialTab.setBackgroundResource(R.drawable.btn_setup_right_white);
        preferentialTab.setTextColor(getResources().getColor(R.color.color_wifi_bg));
    }

    @Override
    protected void bindViews() {

    }

    // 设置监听
    private void bindListeners() {
        backImage.setOnClickListener(this);
        myCardTab.setOnClickListener(this);
        preferentialTab.setOnClickListener(this);
        // The flag is cleared after use, so the automatic switch to index 1 happens once per
        // setting of HJAPP.cardFlag.
        if (HJAPP.cardFlag) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    preferentialTab.performClick();
                    HJAPP.cardFlag = false;
                }
            });
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab case restyles both tabs, then returns at once when its fragment is already
            // current.
            case R.id.tv_mycard_promotions:
                myCardTab.setBackgroundResource(R.drawable.btn_setup_left_blue);
                myCardTab.setTextColor(getResources().getColor(R.color.colorWhite));
                preferentialTab.setBackgroundResource(R.drawable.btn_setup_right_white);
                preferentialTab.setTextColor(getResources().getColor(R.color.color_wifi_bg));
                if (currentIndex != 0) {
                    targetIndex = 0;
                } else {
                    return;
                }
                break;
            case R.id.tv_preferential_promotions:
                myCardTab.setBackgroundResource(R.drawable.btn_setup_left_white);
                myCardTab.setTextColor(getResources().getColor(R.color.color_wifi_bg));
                preferentialTab.setBackgroundResource(R.drawable.btn_setup_right_blue);
                preferentialTab.setTextColor(getResources().getColor(R.color.colorWhite));
                if (currentIndex != 1) {
                    targetIndex = 1;
                } else {
                    return;
                }
                break;
        }
        // The back image also routes here, since it gets this listener. It matches no case, so
        // targetIndex still equals currentIndex and nothing changes.
        if (targetIndex != currentIndex) {

            FragmentTransaction fts = getChildFragmentManager().beginTransaction();
            fts.hide(fragments[currentIndex]);
            // The index 1 fragment is created but not added in initViews, so its first selection
            // adds it with its tag.
            if (!fragments[targetIndex].isAdded()) {
                fts.add(R.id.flt_content_promotions, fragments[targetIndex], "promotions_" + targetIndex);
            }
            fts.show(fragments[targetIndex]);
            fts.commit();
            fragments[targetIndex].setUserVisibleHint(true);
            currentIndex = targetIndex;
        }
    }

    @Override
    protected void handleClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is shown again, the visible hint is reasserted on the child that was
        // current.
        if (!hidden) {
            fragments[currentIndex].setUserVisibleHint(true);
        }
    }
}
