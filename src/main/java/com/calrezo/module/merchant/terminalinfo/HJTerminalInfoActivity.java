/*
 * Shows terminal information as a swipeable pager with a leading "all" tab plus one tab per
 * plugin, built from the plugin list and business id passed in the starting Intent. onServiceReady
 * inflates the layout, finds the views, attaches listeners and then runs loadData, which builds
 * the tab strip and one HJTerminalFragment per tab. The pager and the tabs stay in step through
 * currentIndex and lastIndex. Tapping a tab moves the pager, and each page selection calls
 * refreshTabHighlight to restyle the tabs and scroll the strip. Leaving the screen clears the
 * clients held in the shared AppSession.
 */
package com.calrezo.module.merchant.terminalinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJBaseFragmentActivity;
import com.calrezo.common.view.ActivityStackManager;
import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.tools.DisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 终端信息
 */
public class HJTerminalInfoActivity extends HJBaseFragmentActivity implements OnClickListener {
    protected ActivityStackManager viewHelper = ActivityStackManager
            .getInstance();
    // header
    private TextView titleView;
    private ImageView leftHeadView;
    private TextView rightHeadView = null;
    // content
    private LinearLayout boxTypeLayout;
    private ViewPager devicePager;
    private HorizontalScrollView scrollBox;
    /**
     * Index i holds the page for tab i; loadData rebuilds it and the pager adapter shares the same
     * list object.
     */
    private List<HJTerminalFragment> fragments = new ArrayList<HJTerminalFragment>();

    // 除全部以外得所有插件
    private List<UserPluginVO> pluginList;
    private String businessId;
    private static AppSession commonHelper = AppSession.getInstance();
    private int pluginCount;
    /**
     * currentIndex is the selected tab; lastIndex is the tab currently styled as selected, so
     * refreshTabHighlight knows which one to reset.
     */
    private int currentIndex = 0;
    private int lastIndex = 0;
    /**
     * Tab width in pixels, set in loadData and reused for the strip's scroll offset.
     */
    private int itemWidth = 0;
    private AppPrefs appConfig = AppPrefs.getInstance();

    @Override
    protected void onServiceReady() {
        setContentView(R.layout.activity_terminal);

        // Order matters: the views exist only after setContentView, listeners need those views,
        // and loadData uses both.
        initViews();
        bindListeners();
        loadData();
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.include_title_head);
        leftHeadView = (ImageView) findViewById(R.id.include_left_head);
        rightHeadView = (TextView) findViewById(R.id.include_right_head);

        boxTypeLayout = (LinearLayout) findViewById(R.id.llt_boxtype_device);
        devicePager = (ViewPager) findViewById(R.id.viewpage_device);
        scrollBox = (HorizontalScrollView) findViewById(R.id.scroll_box);
    }

    protected void bindListeners() {
        leftHeadView.setOnClickListener(this);
        rightHeadView.setOnClickListener(this);
        devicePager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * 前台布局初始化
     */
    protected void loadData() {
        titleView.setText("终端信息");

        businessId = getIntent().getStringExtra("businessId");
        // A null list is allowed; the screen then has only the "all" tab and its page.
        pluginList = (List<UserPluginVO>) getIntent().getSerializableExtra("mUserPluginList");

        boxTypeLayout.removeAllViews();
        // Five tabs fit across the screen width less 50 px. On a 1080 px screen each tab is (1080
        // - 50) / 5 = 206 px.
        itemWidth = (DisplayUtils.getScreenWidth(this) - 50) / 5;
        LayoutParams para = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        if (null == pluginList) {
            pluginCount = 0;
        } else {
            pluginCount = pluginList.size();
        }

        // Tab 0 is "all"; tab i for i >= 1 names plugin i - 1, and its tag holds i for the click
        // handler.
        for (int i = 0; i < pluginCount + 1; i++) {
            TextView type = new TextView(this);
            type.setGravity(Gravity.CENTER_VERTICAL);
            type.setTag(i);
            type.setText(i == 0 ? "全部" : getPluginName(i));
            type.setTextSize(16);
            type.setTextColor(Color.parseColor("#999999"));
            type.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentIndex = (Integer) v.getTag();
                    // Only a real change moves the pager; the highlight then follows in
                    // onPageSelected.
                    if (currentIndex != lastIndex) {
                        devicePager.setCurrentItem(currentIndex, true);
                    }
                }
            });
            boxTypeLayout.addView(type, i, para);
        }

        // Emptied so that running loadData again does not stack a second set of pages on the old
        // ones.
        if (!fragments.isEmpty()) {
            fragments.clear();
        }
        for (int i = 0; i < pluginCount + 1; i++) {
            HJTerminalFragment fgt = new HJTerminalFragment();
            Bundle data = new Bundle();
            data.putString("businessId", businessId);
            // Page 0 gets type 0 and the whole plugin list; page i gets type 1 and only plugin i -
            // 1.
            if (i == 0) {
                data.putInt("type", 0);
                data.putSerializable("mUserPluginList", (Serializable) pluginList);
            } else {
                data.putInt("type", 1);
                data.putSerializable("UserPluginVO", pluginList.get(i - 1));
            }
            fgt.setArguments(data);
            fragments.add(fgt);
        }

        HJTerminalPagerAdapter adapter = new HJTerminalPagerAdapter(getSupportFragmentManager(), fragments);
        devicePager.setAdapter(adapter);
        // Keeps every page alive off screen, so swiping never rebuilds a page.
        devicePager.setOffscreenPageLimit(pluginCount + 1);
        // A non-zero index is restyled through onPageSelected; index 0 is styled directly because
        // a new pager already shows page 0.
        if (currentIndex != 0) {
            devicePager.setCurrentItem(currentIndex, true);
        } else {
            currentIndex = 0;
            refreshTabHighlight();
        }
        ((TextView) boxTypeLayout.getChildAt(currentIndex))
                .setTextColor(Color.parseColor("#0288f5"));
        ((TextView) boxTypeLayout.getChildAt(currentIndex)).setTextSize(17);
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

    public OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            currentIndex = arg0;
            refreshTabHighlight();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Greys and shrinks the previously selected tab, colours and enlarges the current one, and
     * records it as lastIndex before scrolling the strip.
     */
    private void refreshTabHighlight() {
        ((TextView) boxTypeLayout.getChildAt(lastIndex))
                .setTextColor(Color.parseColor("#999999"));
        ((TextView) boxTypeLayout.getChildAt(lastIndex)).setTextSize(16);
        ((TextView) boxTypeLayout.getChildAt(currentIndex))
                .setTextColor(Color.parseColor("#0288f5"));
        ((TextView) boxTypeLayout.getChildAt(currentIndex)).setTextSize(17);

        lastIndex = currentIndex;

        // The first two tabs scroll the strip to its start. The last tab, whose index equals the
        // plugin count, scrolls fully right after layout via post. Any other tab stays two tab
        // widths from the left edge: index 4 with 206 px tabs scrolls to 2 * 206 = 412.
        if (currentIndex < 2) {
            scrollBox.smoothScrollTo(0, 100);
        } else if (currentIndex > pluginList.size() - 1) {
            scrollBox.post(new Runnable() {
                @Override
                public void run() {
                    scrollBox.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        } else {
            scrollBox.smoothScrollTo((currentIndex - 2) * itemWidth, 100);
        }
    }

    private String getPluginName(int currentIndex) {
        // The tab index runs one ahead of the list because tab 0 is "all".
        return pluginList.get(currentIndex - 1).getName();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the client data kept in the AppSession singleton when this screen is destroyed.
        commonHelper.clearClients();
    }

}
