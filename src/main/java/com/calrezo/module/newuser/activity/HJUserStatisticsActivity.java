/*
 * Shows customer statistics as three switchable tabs, each backed by a fragment that receives the
 * businessId from the launching intent as an argument. onServiceReady inflates the layout, finds
 * the views, then lets setupFragments reuse fragments the FragmentManager already holds under the
 * tags userStatistics0 to userStatistics2 or create new ones. Only the first fragment is added up
 * front. A tab click sets selectedIndex and calls switchFragment, which hides the fragment on
 * screen, adds the chosen one on first use, shows it and asks it to refresh. selectedIndex drives
 * the tab styling, while currentIndex tracks which fragment is showing.
 */
package com.calrezo.module.newuser.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.HJBaseFragmentActivity;
import com.calrezo.main.R;
import com.calrezo.module.newuser.fragment.HJNewUserFragment;
import com.calrezo.module.newuser.fragment.HJOldUserFragment;
import com.calrezo.module.newuser.fragment.HJPotentialUserFragment;

/**
 * @name: 用户统计
 */
public class HJUserStatisticsActivity extends HJBaseFragmentActivity {
    private TextView titleView;
    private ImageView backView;

    /**
     * Index 0 is potential, 1 new and 2 old users; tabViews and the fragment tags use the same
     * order.
     */
    private Fragment[] fragments = new Fragment[3];
    private TextView[] tabViews = new TextView[3];
    /**
     * selectedIndex is the tab being switched to and currentIndex the fragment on screen; they
     * differ only inside switchFragment.
     */
    private int selectedIndex = 0;
    private int currentIndex = 0;
    private String businessId;

    @Override
    protected void onServiceReady() {
        // The layout must be set before initViews looks up views, and setupFragments needs
        // titleView and tabViews already found.
        setContentView(R.layout.activity_hjuser_statistics);
        initViews();
        setupFragments();
        bindClicks();
    }

    private void initViews() {
        businessId = getIntent().getStringExtra("businessId");
        backView = (ImageView) findViewById(R.id.include_img_back);
        titleView = (TextView) findViewById(R.id.include_tx_title);

        tabViews[0] = (TextView) findViewById(R.id.text_potential_user);
        tabViews[1] = (TextView) findViewById(R.id.text_new_user);
        tabViews[2] = (TextView) findViewById(R.id.text_old_user);
    }

    private void setupFragments() {
        titleView.setText("客户统计");
        // One Bundle holding businessId is given to each fragment created here.
        Bundle bundle = new Bundle();
        bundle.putString("businessId", businessId);
        FragmentManager manager = getSupportFragmentManager();
        // After the activity is recreated the manager may already hold fragments under these tags;
        // reusing them avoids stacking duplicates in the container.
        fragments[0] = manager.findFragmentByTag("userStatistics0");
        if (fragments[0] == null) {
            fragments[0] = new HJPotentialUserFragment();
            fragments[0].setArguments(bundle);
        }

        fragments[1] = manager.findFragmentByTag("userStatistics1");
        if (fragments[1] == null) {
            fragments[1] = new HJNewUserFragment();
            fragments[1].setArguments(bundle);
        }

        fragments[2] = manager.findFragmentByTag("userStatistics2");
        if (fragments[2] == null) {
            fragments[2] = new HJOldUserFragment();
            fragments[2].setArguments(bundle);
        }

        // When restored fragments exist, the one that is added and visible sets both indexes;
        // otherwise both stay 0.
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i].isAdded() && !fragments[i].isHidden()) {
                selectedIndex = i;
                currentIndex = i;
            }
        }

        // Only the first fragment is added here; the other two are added lazily the first time
        // their tab is chosen.
        if (!fragments[0].isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.frameLayout_userstatistics, fragments[0], "userStatistics0");
            transaction.show(fragments[0]);
            transaction.commit();
        }
        updateTabStyles();
    }

    private void bindClicks() {
        backView.setOnClickListener(tabClickListener);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1].setOnClickListener(tabClickListener);
        tabViews[2].setOnClickListener(tabClickListener);
    }

    private void switchFragment() {
        // Styles follow selectedIndex, so they are updated before the transaction runs.
        updateTabStyles();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[currentIndex]);
        // The tag matches the lookup in setupFragments, so a later restore finds this fragment.
        if (!fragments[selectedIndex].isAdded()) {
            transaction.add(R.id.frameLayout_userstatistics, fragments[selectedIndex],
                    "userStatistics" + selectedIndex);
        }
        transaction.show(fragments[selectedIndex]);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of that change being lost if state is restored.
        transaction.commitAllowingStateLoss();
        // currentIndex is updated before the refresh, so the cast below picks the type stored at
        // that array slot.
        currentIndex = selectedIndex;
        // The shown fragment is refreshed on every switch, not only when it is first added.
        if (currentIndex == 0) {
            HJPotentialUserFragment fragment = (HJPotentialUserFragment) fragments[selectedIndex];
            fragment.refresh();
        } else if (currentIndex == 1) {
            HJNewUserFragment fragment = (HJNewUserFragment) fragments[selectedIndex];
            fragment.refresh();
        } else if (currentIndex == 2) {
            HJOldUserFragment fragment = (HJOldUserFragment) fragments[selectedIndex];
            fragment.refresh();
        }
    }

    /**
     * The chosen tab gets a blue background with white text and the others white with blue text;
     * the outer tabs use left and right rounded drawables and the middle one a square drawable.
     */
    private void updateTabStyles() {
        switch (selectedIndex) {
            case 0:
                tabViews[0].setBackgroundResource(R.drawable.btn_circle_left_blue_one);
                tabViews[1].setBackgroundResource(R.drawable.btn_squar_center_white);
                tabViews[2].setBackgroundResource(R.drawable.btn_circle_right_white_one);
                tabViews[0].setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                tabViews[1].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tabViews[2].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                break;
            case 1:
                tabViews[0].setBackgroundResource(R.drawable.btn_circle_left_white_one);
                tabViews[1].setBackgroundResource(R.drawable.btn_squar_center_blue);
                tabViews[2].setBackgroundResource(R.drawable.btn_circle_right_white_one);
                tabViews[0].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tabViews[1].setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                tabViews[2].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                break;
            case 2:
                tabViews[0].setBackgroundResource(R.drawable.btn_circle_left_white_one);
                tabViews[1].setBackgroundResource(R.drawable.btn_squar_center_white);
                tabViews[2].setBackgroundResource(R.drawable.btn_circle_right_blue_one);
                tabViews[0].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tabViews[1].setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                tabViews[2].setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                break;
            default:
                break;
        }
    }

    /**
     * One listener serves the back button and the three tabs; clicking the tab already shown does
     * nothing.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_potential_user:
                    if (currentIndex != 0) {
                        selectedIndex = 0;
                        switchFragment();
                    }
                    break;

                case R.id.text_new_user:
                    if (currentIndex != 1) {
                        selectedIndex = 1;
                        switchFragment();
                    }
                    break;

                case R.id.text_old_user:
                    if (currentIndex != 2) {
                        selectedIndex = 2;
                        switchFragment();
                    }
                    break;

                case R.id.include_img_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void releaseResources() {

    }
}
