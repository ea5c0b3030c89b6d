/*
 * Shows a merchant's promotions in four tabs, each backed by its own fragment in fragments and
 * filtered by the start and end dates shown in two text views. onServiceReady runs initViews,
 * initData and initListeners in that order. Intent extras are read first so they can be copied
 * into each fragment's arguments; then the fragments are created or recovered by tag, and the
 * visible one is shown. Tab clicks set currentTab and call switchTab, which hides the lastTab
 * fragment, shows the new one and reloads it. The date dialog and onResume also reload the current
 * tab with the dates on screen.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseFragmentActivity;
import com.calrezo.common.helper.refreshhelperid.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.adapter.PromoteAdapter;
import com.calrezo.module.merchant.promotemanage.fragment.HJDelPromoteListFragment;
import com.calrezo.module.merchant.promotemanage.fragment.HJPromoteListFragment;
import com.calrezo.module.merchant.promotemanage.util.PromoteDateDialog;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.view.HJLoadFailImageView;

import java.util.Date;

/**
 * 商家：促销列表
 *
 */
public class HJPromoteListActivity extends HJBaseFragmentActivity {
    /**
     * Tab indexes 0 to 3 are also the slots in fragments and, as strings, the fragment tags. Only
     * index 3 holds an HJPromoteListFragment; the others hold HJDelPromoteListFragment, and
     * reloadCurrentList casts on that basis.
     */
    private static final int CURRENT_TAB_ALL = 0;
    private static final int CURRENT_TAB_UNSUBMIT = 1;
    private static final int CURRENT_TAB_SUBMITTED = 2;
    private static final int CURRENT_TAB_HPUBLISHED = 3;
    /**
     * currentTab is the tab to show and lastTab the one now on screen. Click handlers change
     * currentTab first; switchTab then hides lastTab and sets it equal to currentTab.
     */
    private int currentTab = CURRENT_TAB_ALL;
    private int lastTab = CURRENT_TAB_ALL;

    private ImageView backImage;
    private TextView titleText;
    private TextView allTab, unsubmittedTab, submittedTab, publishedTab;
    private RelativeLayout timeLayout;
    private TextView startTimeText, endTimeText;
    private PullableListView listView;
    private PromoteAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private HJLoadFailImageView loadFailImage;

    /**
     * Read from the launching intent in initViews and copied into the arguments of every newly
     * created fragment.
     */
    private String businessId;
    private String businessName;
    private String businessAddress;
    private String roleId;
    /**
     * Holds the most recent dialog from createDialog; the date listener dismisses it through this
     * field.
     */
    private Dialog dialog;
    protected RefreshHelper refreshHelper = null;
    /**
     * initData fills all four slots before showFirstFragment reads them, so from then on no slot
     * is null.
     */
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onServiceReady() {
        initViews();
        initData();
        initListeners();
    }

    /**
     * Must run before initData: the extras read here go into the fragment bundles, and the views
     * found here are written there.
     */
    protected void initViews() {
        setContentView(R.layout.activity_promote_list);

        // 获取传过来的数据
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        roleId = getIntent().getStringExtra("roleId");

        //初始化控件对象
        backImage = (ImageView) findViewById(R.id.include_img_back);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        startTimeText = (TextView) findViewById(R.id.tv_startTime_promotelist);
        endTimeText = (TextView) findViewById(R.id.tv_endTime_promotelist);
        allTab = (TextView) findViewById(R.id.tx_all_promotelist);
        unsubmittedTab = (TextView) findViewById(R.id.tx_weitijiao_promotelist);
        submittedTab = (TextView) findViewById(R.id.tx_yitijiao_promotelist);
        publishedTab = (TextView) findViewById(R.id.tx_publish_promotelist);
        timeLayout = (RelativeLayout) findViewById(R.id.rlt_time_promotelist);
    }

    protected void initData() {
        titleText.setText("促销列表");

        // The range defaults to the first day of the current month through today. The part after
        // the last "/" is replaced with "01", so text shaped Y/M/D gives a start of Y/M/01; text
        // without a "/" would make substring(0, -1) throw.
        String endTime = AppUtils.formatDate(new Date());
        String startTime = endTime.substring(0, endTime.lastIndexOf("/"))+"/01";
        this.startTimeText.setText(startTime);
        this.endTimeText.setText(endTime);
        // currentTab is still 0 here; showFirstFragment styles the tabs again once a restored tab
        // is known.
        updateTabStyle();

        // 初始化列表数据
        addDelFragment(CURRENT_TAB_ALL, "全部");
        addDelFragment(CURRENT_TAB_UNSUBMIT, "未提交");
        addDelFragment(CURRENT_TAB_SUBMITTED, "已提交");
        addListFragment(CURRENT_TAB_HPUBLISHED, "已发布");

        showFirstFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadCurrentList();
    }

    /**
     * A fragment found by its tag keeps the arguments it already has; the bundle built here is
     * applied only to a freshly created one.
     */
    private void addListFragment(int i, String type) {
        fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        Bundle bundle = new Bundle();
        bundle.putString("businessId", businessId);
        bundle.putString("type", type);
        bundle.putString("businessName", businessName);
        bundle.putString("businessAddress", businessAddress);
        bundle.putString("roleId", roleId);
        if (fragments[i] == null) {
            fragments[i] = new HJPromoteListFragment();
            fragments[i].setArguments(bundle);
        }
        ((HJPromoteListFragment) fragments[i]).setFilter(startTimeText.getText().toString(), endTimeText.getText().toString());
    }

    /**
     * Mirrors addListFragment for the HJDelPromoteListFragment slots, which take the dates through
     * setDateRange instead of setFilter.
     */
    private void addDelFragment(int i, String type) {
        fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
        Bundle bundle = new Bundle();
        bundle.putString("businessId", businessId);
        bundle.putString("type", type);
        bundle.putString("businessName", businessName);
        bundle.putString("businessAddress", businessAddress);
        bundle.putString("roleId", roleId);
        if (fragments[i] == null) {
            fragments[i] = new HJDelPromoteListFragment();
            fragments[i].setArguments(bundle);
        }
        ((HJDelPromoteListFragment) fragments[i]).setDateRange(startTimeText.getText().toString(), endTimeText.getText().toString());
    }

    private void showFirstFragment() {
        // After a recreation the restored fragments are reused, and the one left shown gives the tab.
        for (int i = 0; i < fragments.length; i++) {
            // If several restored fragments are visible, the highest index wins. On a fresh start
            // none is added, so currentTab stays 0.
            if (fragments[i].isAdded() && !fragments[i].isHidden()) {
                currentTab = lastTab = i;
            }
        }
        // Only tab 0 is added up front. The other tabs are added on their first switch, so on a
        // fresh start their fragments are not yet in the manager.
        if (!fragments[CURRENT_TAB_ALL].isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, fragments[CURRENT_TAB_ALL], String.valueOf(CURRENT_TAB_ALL));
            ft.show(fragments[CURRENT_TAB_ALL]);
            ft.commit();
        }
        updateTabStyle();

        fragments[currentTab].setUserVisibleHint(true);
    }

    protected void initListeners() {
        // All six views share one listener that dispatches on the view id.
        backImage.setOnClickListener(clickListener);
        allTab.setOnClickListener(clickListener);
        unsubmittedTab.setOnClickListener(clickListener);
        submittedTab.setOnClickListener(clickListener);
        publishedTab.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * The selected tab gets a blue background with white text, and the rest get white backgrounds
     * with blue text. The outer tabs use left and right rounded drawables, the inner ones square
     * drawables, and a value outside 0 to 3 leaves the styles unchanged.
     */
    private void updateTabStyle() {
        switch (currentTab) {
            case CURRENT_TAB_ALL:
                allTab.setBackgroundResource(R.drawable.btn_circle_left_blue_one);
                unsubmittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                submittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                publishedTab.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                allTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                unsubmittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                submittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                publishedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                break;
            case CURRENT_TAB_UNSUBMIT:
                allTab.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                unsubmittedTab.setBackgroundResource(R.drawable.btn_squar_center_blue);
                submittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                publishedTab.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                allTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                unsubmittedTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                submittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                publishedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                break;
            case CURRENT_TAB_SUBMITTED:
                allTab.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                unsubmittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                submittedTab.setBackgroundResource(R.drawable.btn_squar_center_blue);
                publishedTab.setBackgroundResource(R.drawable.btn_circle_right_white_one);
                allTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                unsubmittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                submittedTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                publishedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                break;
            case CURRENT_TAB_HPUBLISHED:
                allTab.setBackgroundResource(R.drawable.btn_circle_left_white_one);
                unsubmittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                submittedTab.setBackgroundResource(R.drawable.btn_squar_center_white);
                publishedTab.setBackgroundResource(R.drawable.btn_circle_right_blue_one);
                allTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                unsubmittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                submittedTab.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
                publishedTab.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
                break;
        }
    }

    /**
     * Expects currentTab already set to the new tab while lastTab still names the old one. The new
     * fragment is added lazily with its index as tag, which is what findFragmentByTag looks for
     * after recreation.
     */
    private void switchTab() {
        updateTabStyle();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragments[lastTab]);
        if (!fragments[currentTab].isAdded()) {
            ft.add(R.id.content, fragments[currentTab], String.valueOf(currentTab));
        }
        ft.show(fragments[currentTab]);
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved.
        ft.commitAllowingStateLoss();

        fragments[currentTab].setUserVisibleHint(true);
        // Updated only after the transaction, so the next switch hides the fragment shown now.
        lastTab = currentTab;

        // Every switch reloads the newly shown list with the dates currently on screen.
        reloadCurrentList();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.include_img_back:
                    HJPromoteListActivity.this.finish();
                    break;
                case R.id.tx_all_promotelist:
                    // Clicking the tab already selected does nothing, so no reload happens.
                    if (currentTab != CURRENT_TAB_ALL) {
                        currentTab = CURRENT_TAB_ALL;
                        HJPromoteListActivity.this.switchTab();
                    }
                    break;
                case R.id.tx_weitijiao_promotelist:
                    if (currentTab != CURRENT_TAB_UNSUBMIT) {
                        currentTab = CURRENT_TAB_UNSUBMIT;
                        HJPromoteListActivity.this.switchTab();
                    }
                    break;
                case R.id.tx_yitijiao_promotelist:
                    if (currentTab != CURRENT_TAB_SUBMITTED) {
                        currentTab = CURRENT_TAB_SUBMITTED;
                        HJPromoteListActivity.this.switchTab();
                    }
                    break;
                case R.id.tx_publish_promotelist:
                    if (currentTab != CURRENT_TAB_HPUBLISHED) {
                        currentTab = CURRENT_TAB_HPUBLISHED;
                        HJPromoteListActivity.this.switchTab();
                    }
                    break;
                case R.id.rlt_time_promotelist:
                    // 日期选择样式的dialog
                    dialog = HJPromoteListActivity.this.createDialog(2, R.layout.dialog_promotelist);
                    PromoteDateDialog promoteDateDialog = new PromoteDateDialog(HJPromoteListActivity.this, dialog);
                    promoteDateDialog.show(startTimeText.getText().toString(), endTimeText.getText().toString(), false, true, new PromoteDateDialog.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String dateRange, String startDate, String endDate) {
                            // dateRange is expected as two dash-separated dates joined by "/". For
                            // "Y-M-D/Y-M-D" both sides become "Y/M/D" to match the text views;
                            // fewer than two parts make tags[1] throw, and startDate and endDate
                            // are not used.
                            String[] tags = dateRange.split("/");
                            startTimeText.setText(tags[0].replaceAll("-", "/"));
                            endTimeText.setText(tags[1].replaceAll("-", "/"));
                            // The new dates are pushed into the current tab's fragment before its
                            // reload, so the list follows the range at once.
                            reloadCurrentList();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * Only the value 1 selects MyDialogStyle in createDialog; any other value selects
     * CustomDatePickerDialog.
     */
    private static final int CHECKBOX_DIALOG = 1;

    /**
     * 创建从底部弹出的dialog
     */
    public final Dialog createDialog(int value, int mdialog) {
        // Overwrites the dialog field as well as returning it. The window is anchored to the
        // bottom and stretched to full width, and requestWindowFeature comes before
        // setContentView, as Android requires.
        if (value == CHECKBOX_DIALOG) {
            dialog = new HJBaseDialog(this, R.style.MyDialogStyle);
        } else {
            dialog = new HJBaseDialog(this, R.style.CustomDatePickerDialog);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mdialog);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);

        return dialog;
    }

    /**
     * Casts the slot by tab index, so the classes in fragments must follow the order set in
     * initData. The dates on screen are pushed in before the refresh so a newly chosen range
     * applies.
     */
    private void reloadCurrentList() {
        if (currentTab == CURRENT_TAB_HPUBLISHED) {
            ((HJPromoteListFragment) fragments[currentTab]).setFilter(startTimeText.getText().toString(), endTimeText.getText().toString());
            ((HJPromoteListFragment) fragments[currentTab]).refreshData();
        } else {
            ((HJDelPromoteListFragment) fragments[currentTab]).setDateRange(startTimeText.getText().toString(), endTimeText.getText().toString());
            ((HJDelPromoteListFragment) fragments[currentTab]).resetRefresh();
        }
    }
}
