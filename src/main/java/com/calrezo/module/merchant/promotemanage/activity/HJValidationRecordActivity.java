/*
 * Shows a merchant's validation records in a pull-to-refresh list, filtered by promotion type and
 * by a date range. onServiceReady reads businessId, binds the views, fills in the default filters
 * (first of the current month to today, all types) and starts the first load through a
 * RefreshHelper, which reports back through onSuccess, showPage and onError. A helper takes its
 * filters when it is built, so every filter change goes through refreshList, which builds a new
 * helper from the dates on screen and promoteType. Type names are fetched on the first tap of the
 * type filter and then shown in a popup; the date filter opens one bottom dialog that is reused.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.app.Dialog;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.HJBaseFragmentActivity;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.common.helper.refreshhelper.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.adapter.ValidationAdapter;
import com.calrezo.module.merchant.promotemanage.util.PromoteDateDialog;
import com.calrezo.module.merchant.promotemanage.util.ValidationPopup;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindBusinessPromotionListResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MTicketVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.HJBaseDialog;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 验证记录
 */
public class HJValidationRecordActivity extends HJBaseFragmentActivity implements AbstractRefreshHelper.PageCallback<List<MTicketVO>>{
	/**
	 * handle this activity tag
	 */
	private static final String TAG = "VRecordActivity";
	//navigation bar left back button
	private ImageView backImage;
	//navigation bar title
	private TextView titleText;
	/**
	 * 促销类型筛选条件
	 */
	private LinearLayout typeLayout;
	/**
	 * 消费时间条件
	 */
	private LinearLayout timeLayout;

    //当前选中的促销类型
    private TextView typeText;
    private LinearLayout typePopupLayout;

    //时间筛选器
	private Dialog dialog;
	/**
	 * Merchant id from the launching intent's "businessId" extra, passed to every helper and to
	 * the promotion-type request.
	 */
	private String businessId;
	/**
	 * Null means no type filter; otherwise it holds a promotion title picked from typeNames.
	 */
	private String promoteType;
	/**
	 * Holds the shown date text in yyyy/mm/dd form; toServerDate converts it before it reaches a
	 * helper.
	 */
	private String startTime;
	private String endTime;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private HJLoadFailImageView failImage;
	private ValidationAdapter adapter;
    //当前ＬＯＧＩＮ用户ＩＤ(即当前使用该软件用户的id)
    private String userId;
    /**
     * Built in loadData and replaced in refreshList; reloadData and refreshList do nothing while
     * it is null.
     */
    protected RefreshHelper refreshHelper = null;
    //当前用户token管理类
    private AppPrefs loginManager = AppPrefs.getInstance();
    //类型筛选
	private ValidationPopup typePopup = null;
	//保存促销类型列表
	private List<String> typeNames = new ArrayList<>();
	//是否已获取过数据
	private boolean typesLoaded = false;
	//防止多次点击而反复请求数据
	private boolean requesting = false;

    @Override
    protected void onServiceReady() {

		// The layout has to be set before bindViews looks up its views.
		setContentView(R.layout.activity_hjvalidation_record);
		
		businessId = getIntent().getStringExtra("businessId");

        // The order matters: loadData writes into the views that bindViews looks up, and the click
        // listeners use fields that both of them set.
        bindViews();
		loadData();
		setClickListeners();
	}

	@Override
	protected void releaseResources() {

	}

    private void bindViews() {
        // Both flags are reset, so the first tap on the type filter fetches the type names.
        typesLoaded = false;
        requesting = false;
        backImage = (ImageView) findViewById(R.id.include_img_back);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        typeLayout = (LinearLayout) findViewById(R.id.type_validation_ly);
        timeLayout = (LinearLayout) findViewById(R.id.time_validation_ly);
        typePopupLayout = (LinearLayout) findViewById(R.id.type_validation_ly_popup);
        typeText = (TextView) findViewById(R.id.type_validation_text);
        startTimeText = (TextView) findViewById(R.id.starttime_validation);
        endTimeText = (TextView) findViewById(R.id.endtime_validation);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_validation_view);
        listView = (PullableListView) findViewById(R.id.list_validation);
        failImage = (HJLoadFailImageView) findViewById(R.id.validation_fail);

        // A pull-down saves the current time under the "验证记录" key, and a pull-up reads it back to
        // label the refresh footer.
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                AppPrefs.getInstance().setRefreshTime(new Date(), HJValidationRecordActivity.this, "验证记录");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
    }

    private void updateRefreshTime(){
        // formatRefreshTime measures the time since the last saved pull-down; within one minute
        // the label is the just-refreshed text, otherwise the returned value plus the updated
        // suffix.
        String str = AppUtils.formatRefreshTime(new Date(), AppPrefs.getInstance().getRefreshTime(HJValidationRecordActivity.this, "验证记录"));
        if (str.equals("1分钟内")){
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            refreshLayout.setRefreshTime(str + "更新");
        }
    }

    private void loadData(){
        titleText.setText("验证记录");
        typeText.setText("全部促销");
        String currentTime = AppUtils.formatDate(new Date());
        //默认从本月1日开始
        startTimeText.setText(currentTime.substring(0, currentTime.lastIndexOf("/")) + "/01");
        endTimeText.setText(currentTime);
        //没选类型筛选时，promoteType给null
        promoteType = null;
        startTime = startTimeText.getText().toString();
        endTime = endTimeText.getText().toString();
        // The helper is built here only once; later filter changes replace it in refreshList
        // instead.
        if (refreshHelper == null){
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_validationRecord,this,businessId,promoteType,toServerDate(startTime),toServerDate(endTime));
        }
        // Binding with this activity sends page results to onSuccess, showPage and onError.
        refreshHelper.bindView(refreshLayout,listView,this);
        reloadData();
    }

    private void setClickListeners() {
        backImage.setOnClickListener(clickListener);
        timeLayout.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);
    }

    /**
     * 时间条件筛选器
     */
    private TextView startTimeText;
    private TextView endTimeText;
    private void applyDateRange(String[] datesArr) {
        // The new range, turned into "/" form, is compared with the shown text; the list reloads
        // only when either end changed, so picking the same range again sends no request.
        boolean unchanged = startTimeText.getText().toString()!=null&&startTimeText.getText().toString().equals(datesArr[0].replaceAll("-", "/"))
                &&endTimeText.getText().toString()!=null&&endTimeText.getText().toString().equals(datesArr[1].replaceAll("-", "/"));
        // 将yyyy-mm-dd替换回yyyy/mm/dd
        startTimeText.setText(datesArr[0].replaceAll("-", "/"));
        endTimeText.setText(datesArr[1].replaceAll("-", "/"));
        if (!unchanged) {
            refreshList();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.type_validation_ly:
                    onTypeClicked();
                    break;
                case R.id.time_validation_ly:
                    // The dialog and its date listener are built only on the first tap, so
                    // dateDialog.show and the start and end texts it receives run that one time;
                    // later taps only call show on the same dialog.
                    if (dialog == null) {
                        dialog = createDialog(2,R.layout.dialog_promotelist);
                        PromoteDateDialog dateDialog = new PromoteDateDialog(
                                HJValidationRecordActivity.this, dialog);
                        dateDialog.show(startTimeText.getText().toString(), endTimeText.getText().toString(), false, true, new PromoteDateDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(String startDate, String endDate, String week) {
                                String[] datesArr;
                                // The whole range arrives in startDate; splitting on "/" puts the
                                // start at index 0 and the end at index 1, both in "-" form, e.g.
                                // "A-B-C/D-E-F" becomes "A-B-C" and "D-E-F". Without a "/", the
                                // dialog stays open and nothing changes.
                                if (startDate != null && startDate.contains("/")) {
                                    datesArr = startDate.split("/");
                                } else {
                                    return;
                                }
                                dialog.dismiss();
                                applyDateRange(datesArr);
                            }
                        });
                    }
                    dialog.show();
                    break;
                case R.id.include_img_back:// go back
                    finish();
                    break;
            }
        }
    };

    /**
     * 刷新表格
     * */
    @Override
    public void onSuccess(List<MTicketVO> values, boolean isDownPullRefresh, boolean hasMore, Date lastRefreshTime) {
        // The first result creates the adapter and attaches it to the list; later results replace
        // its rows.
        if (adapter == null) {
            adapter = new ValidationAdapter(this, values);
            adapter.setData(values);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(values);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPage(int pageNumber) {
        // For page 1 the old rows are cleared and the empty-state view is shown; any other page
        // number changes nothing here.
        if (pageNumber == 1) {
            // we need clear the saved data only when it is the first page
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            failImage.showEmptyState(refreshLayout, failImage, HJLoadFailImageView.EmptyType.newsType);
        }
    }

    @Override
    public void onError() {
        // The error view and its retry appear only while no result has ever been shown; once an
        // adapter exists, a failure leaves the current rows on screen.
        if (adapter == null) {
            failImage.showNetworkError(refreshLayout, failImage);
            // The retry listener is set once and is reused by later errors.
            if (failImage.getListener() == null) {
                failImage.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        failImage.showContent(refreshLayout, failImage);
                        reloadData();
                    }
                });
            }
        }
    }

    /**
     * 加载数据
     * */
    private void reloadData() {
        if (refreshHelper != null) {
            // The content view is restored first, so an earlier error or empty view does not cover
            // the list during the refresh.
            failImage.showContent(refreshLayout, failImage);
            refreshHelper.triggerRefresh();
        }
    }

    /**
     * 刷新表格
     * */
    private void refreshList() {
            if (refreshHelper != null) {
                startTime = startTimeText.getText().toString();
                endTime = endTimeText.getText().toString();
                // A new helper is needed because its filters are fixed when it is built; rebinding
                // points the same views and callbacks at it.
                refreshHelper =  HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_validationRecord, HJValidationRecordActivity.this,businessId,promoteType,toServerDate(startTime ),toServerDate(endTime ) );
                refreshHelper.bindView(refreshLayout, listView, HJValidationRecordActivity.this);
                reloadData();
            }
    }

    /**
     * 点击"类型"时的逻辑处理
     * */
	private void onTypeClicked() {
		// Type names are requested again on each tap until one request succeeds; after that the
		// cached typeNames are shown.
		if (typesLoaded) {
			showTypePopup();
		} else {
			loadPromoteTypes();
		}
	}

	/**
	 * 显示类型popup
	 * */
	private void showTypePopup() {
		// The popup is built over typeNames; after a refill loadPromoteTypes drops it so it is built
		// again.
		if (typePopup == null) {
			typePopup = new ValidationPopup(HJValidationRecordActivity.this,typeNames, new ValidationPopup.OnPositionSelectedListener() {
				@Override
				public void onItemSelected(int position) {

					// Index 0 is the all-promotions entry that both loaders put first, so it
					// clears the filter; any other row filters by its title.
					typeText.setText(AppUtils.toDisplayText(typeNames.get(position)));
					if(position==0){
						promoteType=null;
					}else {
						promoteType=typeNames.get(position);
					}
					refreshList();
				}
			});
		}
		if (typePopup != null) {
            // On API 19 and above the overload with a gravity argument is used; older versions use
            // the three-argument form with the same offsets.
            if(Build.VERSION.SDK_INT>=19){
                typePopup.showAsDropDown(typePopupLayout,30, 0, Gravity.CENTER);
            }else{
                typePopup.showAsDropDown(typePopupLayout,30, 0);
            }

			WindowManager.LayoutParams lp = getWindow().getAttributes();  
	        // An alpha of 0.5 dims the activity window behind the popup.
	        lp.alpha = 0.5f;  
	        getWindow().setAttributes(lp); 
		}
	}

	/**
	 * 获取促销类型
	 * */
    private void loadPromoteTypes() {
        // The guard drops taps while a request is in flight; both callbacks clear it again.
        if (!requesting) {
            requesting = true;
            // Without a token, userId keeps its previous value, which is null on first use.
            if (loginManager.getUserToken(HJValidationRecordActivity.this) != null) {
                userId = loginManager.getUserToken(HJValidationRecordActivity.this).getUserId();
            }
            networkTracker.findMerchantPromotionList(userId, businessId, null, null, null, 0, null, null, 36, 1, new TypeReference<MFindBusinessPromotionListResponse>() {}, new NetworkApi.ResultCallback<MFindBusinessPromotionListResponse>() {
                @Override
                public void onSuccess2(String tag, MFindBusinessPromotionListResponse response) {
                    requesting = false;
                    // typesLoaded is set only on success, so after a failure the next tap requests
                    // again.
                    typesLoaded = true;
                    List<MPromotionVO> typeList = response.getBody().getResultList();
                    // The list is rebuilt from scratch: the all-promotions entry first, then each
                    // distinct category-2 title in reply order; e.g. titles A, B, A give the
                    // entry, A, B.
                    typeNames.clear();
                    typeNames.add("全部促销");
                    if (typeList != null) {
                        for (MPromotionVO typeVO : typeList) {
                            int type = typeVO.getCategory();
                            if (type == 2) {// 只保存卡类促销
                                if (!typeNames.contains(typeVO.getTitle())) {
                                    typeNames.add(typeVO.getTitle());
                                }
                            }
                        }
                    }
                    // The list was refilled, so the popup is built again over it (its rows and
                    // height follow the new count).
                    typePopup = null;
                    // 显示类型popup
                    showTypePopup();
                }

                @Override
                public void onFailure2(HttpException exception, String msg) {
                    // On failure only the all-promotions entry is left and the popup still opens;
                    // typesLoaded stays false.
                    requesting = false;
                    typeNames.clear();
                    typeNames.add("全部促销");
                    // 显示类型popup
                    showTypePopup();
                }
            });
        }
    }

	/**
	 * 创建时间筛选器
	 * @param style 1：MyDialogStyle 其他：CustomDatePickerDialog
	 * @param layout 布局资源id
	 * @return 创建的对话框
     * */
	public final Dialog createDialog(int style,int layout) {
        if(style==1){
            // Besides returning it, this also stores the dialog in the field, replacing any
            // earlier one.
            dialog = new HJBaseDialog(this, R.style.MyDialogStyle);
        } else {
            dialog = new HJBaseDialog(this, R.style.CustomDatePickerDialog);
        }

		// The no-title feature is requested before setContentView, as Android requires for window
		// features.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(layout);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Bottom gravity with match-parent width makes the dialog a full-width sheet along the
		// screen's bottom edge.
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);

		return dialog;
	}

	/**
	 * 将yyyy/mm/dd格式化为yyyy-mm-dd格式
	 */
	private String toServerDate(String date) {
		// A null date gives an empty string; otherwise each "/" becomes "-", e.g. "Y/M/D" becomes
		// "Y-M-D".
		if (date == null) {
			return "";
		}
		return date.replaceAll("/", "-");
	}

}
