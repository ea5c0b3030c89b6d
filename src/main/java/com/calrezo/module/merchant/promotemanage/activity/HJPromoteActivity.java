/*
 * Drives the merchant promotion screen: it verifies redemption codes that are typed or scanned,
 * and lists the shop's promotions through a page-based refresh helper. initViews reads the shop
 * extras and binds the helper, which calls back onSuccess, showPage or onError; onResume starts
 * the first load only while no adapter exists. Typed codes pass through keyListener and
 * textWatcher, which group characters in fours, and submitVerifyCode strips those spaces before
 * sending. The verifying flag and the disabled button keep one verification request in flight at a
 * time, and four tile layouts open the scanner, validation records, promotion list and promotion
 * type screens.
 */
package com.calrezo.module.merchant.promotemanage.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.refreshhelper.AbstractRefreshHelper;
import com.calrezo.common.helper.refreshhelper.HJRefreshFactory;
import com.calrezo.common.helper.refreshhelper.RefreshHelper;
import com.calrezo.main.R;
import com.calrezo.main.util.ServerErrorHandler;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.module.merchant.promotemanage.adapter.PromoteListAdapter;
import com.calrezo.module.merchant.promotemanage.util.PromoteToast;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.module.zbar.HJAppCaptureActivity;
import com.calrezo.pulltorefresh.PullToRefreshLayout;
import com.calrezo.pulltorefresh.PullableListView;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.tools.PermissionHelper;
import com.calrezo.view.HJLoadFailImageView;
import com.calrezo.view.PromoteDialogs;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 促销管理
 */
public class HJPromoteActivity extends HJModulBaseActivity implements
        AbstractRefreshHelper.PageCallback<List<MPromotionVO>> {
    private static final String TAG = "HJPromoteActivity";
    private ImageView backButton;
    private TextView titleText;

    private EditText codeInput;
    private Button verifyButton;

    private String businessId;
    private String businessName;
    private String businessAddress;

    private String token;
    private String userId;
    private String responseBody;
    private String roleId;
    private PromoteToast promoteManager = PromoteToast.getInstance();
    private HJProgressDialog progressDialog;
    /**
     * 存储promotions信息，只供listview使用
     */
    private List<MPromotionVO> promotions;
    private PromoteListAdapter adapter;
    private LinearLayout cameraLayout;
    private LinearLayout validationLayout;
    private LinearLayout promoteListLayout;
    private LinearLayout promoteTypeLayout;

    private AlertDialog alertDialog;
    private HJLoadFailImageView loadFailView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView promotionList;
    private AppPrefs commonHelper = AppPrefs.getInstance();
    protected RefreshHelper refreshHelper = null;
    /**
     * Last text the watcher wrote into codeInput; afterTextChanged compares against it to
     * recognise the change caused by its own setText.
     */
    private String formattedCode = "";
    /**
     * True from the moment a verification request is sent until its success or failure callback
     * runs; submitVerifyCode does nothing while it is set.
     */
    private boolean verifying = false;
    /**
     * Permission list checked before the scanner tile opens the capture screen.
     */
    private String[] permissions = {Manifest.permission.CAMERA};
    private PermissionHelper permissionUtils = PermissionHelper.getInstance();
    /**
     * Request code for the promotion type screen; a RESULT_OK reply to it opens the promotion
     * list.
     */
    public static final int REQUEST_PROMOTE_TYPE = 50;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_promote);
        // Shop id, name, address and role come from the starting intent and are forwarded
        // unchanged to the screens opened from here; the refresh helper also receives the id.
        businessId = getIntent().getStringExtra("businessId");
        businessName = getIntent().getStringExtra("businessName");
        businessAddress = getIntent().getStringExtra("businessAddress");
        roleId = getIntent().getStringExtra("roleId");
        loadFailView = (HJLoadFailImageView) findViewById(R.id.busiPromote_fail);
        titleText = (TextView) findViewById(R.id.include_tx_title);
        backButton = (ImageView) findViewById(R.id.include_img_back);
        codeInput = (EditText) findViewById(R.id.verify_edit);
        verifyButton = (Button) findViewById(R.id.verify_btn);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_promotion_view);
        // Pull-down stores the current time under the "促销管理" key, and pull-up shows how long ago
        // that stored time was through updateRefreshTime.
        refreshLayout.setListener(new PullToRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                AppPrefs.getInstance().setRefreshTime(new Date(), HJPromoteActivity.this, "促销管理");
            }

            @Override
            public void onLoadMore() {
                updateRefreshTime();
            }
        });
        promotionList = (PullableListView) findViewById(R.id.promotion_list);
        cameraLayout = (LinearLayout) findViewById(R.id.llt_1_promote);
        validationLayout = (LinearLayout) findViewById(R.id.llt_2_promote);
        promoteListLayout = (LinearLayout) findViewById(R.id.llt_3_promote);
        promoteTypeLayout = (LinearLayout) findViewById(R.id.llt_4_promote);
        // The guard keeps a single helper if initViews runs again; bindView registers this
        // activity as the page callback, so results arrive in onSuccess, showPage and onError.
        if (refreshHelper == null)
            refreshHelper = HJRefreshFactory.createHelper(HJRefreshFactory.RefreshEnum.re_promoteList, this, businessId, null, null, 4);
        refreshHelper.bindView(refreshLayout, promotionList, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is only created in onSuccess, so this automatic refresh repeats until the
        // first successful page and not on later returns to the screen; showContent first hides
        // any earlier failure view.
        if (adapter == null && refreshHelper != null) {
            loadFailView.showContent(refreshLayout, loadFailView);
            refreshHelper.triggerRefresh();
        }
    }

    /**
     * 刷新更新时间
     */
    private void updateRefreshTime() {
        String temp = AppUtils.formatRefreshTime(new Date(),
                AppPrefs.getInstance().getRefreshTime(this, "促销管理"));
        // The "1分钟内" result from formatRefreshTime is replaced by "刚刚刷新"; any other elapsed text
        // is shown with "更新" appended.
        if (temp.equals("1分钟内")) {
            refreshLayout.setRefreshTime("刚刚刷新");
        } else {
            temp+="更新";
            refreshLayout.setRefreshTime(temp);
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        // The key listener limits which characters are kept and the watcher regroups them; both
        // act on every edit, including text set from a scan result.
        codeInput.setKeyListener(keyListener);
        codeInput.addTextChangedListener(textWatcher);
        cameraLayout.setOnClickListener(this);
        validationLayout.setOnClickListener(this);
        promoteListLayout.setOnClickListener(this);
        promoteTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("促销管理");

    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.verify_btn:
                // Length 14 is what the watcher produces for 12 code characters, e.g.
                // "123456789012" becomes "1234 5678 9012"; shorter or longer input only gets the
                // error dialog and no request is sent.
                if (codeInput.getText().toString() != null && !codeInput.getText().toString().equals("")) {
                    if (codeInput.getText().toString().length() == 14) {
                        submitVerifyCode();
                    } else {
                        alertDialog = PromoteDialogs.showPromoteDialogWithCallback(this, "兑换码输入错误，请核对后重新输入！", null);
                    }
                } else {
                    alertDialog = PromoteDialogs.showPromoteDialogWithCallback(this, "兑换码不能为空！", null);
                }
                break;
            case R.id.llt_1_promote:
                // The scanner opens only if the camera permission check passes; it is started with
                // request code 8 and extra key 8, and onActivityResult reads its "result" extra.
                if (permissionUtils.checkPermissions(this,
                        permissions, "请打开相机权限", true,
                        getPackageName())) {
                    Intent intent = new Intent(this,
                            HJAppCaptureActivity.class);
                    intent.putExtra("key", 8);
                    startActivityForResult(intent, 8);
                }
                break;
            case R.id.llt_2_promote:
                Intent intent = new Intent(this,
                        HJValidationRecordActivity.class);
                intent.putExtra("businessId", businessId);
                startActivity(intent);
                break;
            case R.id.llt_3_promote:
                Intent intentList = new Intent(this,
                        HJPromoteListActivity.class);
                intentList.putExtra("businessId", businessId);
                intentList.putExtra("businessName", businessName);
                intentList.putExtra("businessAddress", businessAddress);
                intentList.putExtra("roleId", roleId);
                startActivity(intentList);
                break;
            case R.id.llt_4_promote:
                Intent intent1 = new Intent(this,
                        HJPromoteTypeActivity.class);
                intent1.putExtra("businessId", businessId);
                intent1.putExtra("businessName", businessName);
                intent1.putExtra("businessAddress", businessAddress);
                intent1.putExtra("roleId", roleId);
                Log.i("DevUser", "店铺类型" + roleId);
                // Started for a result so that a RESULT_OK reply can chain into the promotion list
                // in onActivityResult.
                startActivityForResult(intent1, REQUEST_PROMOTE_TYPE);
                break;
            case R.id.include_img_back:
                finish();
                break;
            default:
                break;
        }

    }

    private void submitVerifyCode() {
        // Re-entry guard: a second tap or scan while a request is pending is ignored until a
        // callback resets the flag and re-enables the button.
        if (!verifying) {
            verifying = true;
            // The dialog is built once and reused by later verifications.
            if (progressDialog == null) {
                progressDialog = new HJProgressDialog(this);
                progressDialog.setMessage("正在验证");
            }
            progressDialog.show();
            verifyButton.setClickable(false);
            UserTokenVO vo = AppSession.getInstance().getUserToken();
            // With no session token, userId and token keep whatever values an earlier call stored.
            if (vo != null) {
                token = vo.getToken();
                userId = vo.getUserId();
            }

            // Spaces inserted by the watcher are removed, so the server receives only the code
            // characters.
            networkApi.verifyBCouponCode(userId, businessId, token, AppUtils.getTimestamp(),
                    codeInput.getText().toString().replaceAll(" ", ""), new TypeReference<StringResponse>() {
                    }, new NetworkApi.ResultCallback<StringResponse>() {
                        @Override
                        public void onSuccess2(String tag, StringResponse object) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            responseBody = object.getBody();
                            // Error code "1" means success, "1001" an expired login, "1025" an
                            // already used code whose body is shown as the redemption time detail,
                            // and any other code shows the server's errorMsg.
                            if (object.getErrorCode().equals("1")) {//兑换成功
                                // A dialog opens only when none is currently showing, so a new
                                // message never stacks over an earlier one.
                                if (alertDialog == null || !alertDialog.isShowing()) {
                                    alertDialog = PromoteDialogs.showPromoteDialogWithCallback(
                                            HJPromoteActivity.this, "验证成功！", null);
                                }
                            } else if (object.getErrorCode().equals("1001")) {
                                ServerErrorHandler.showLoginExpiredDialog(
                                        "登录已过期，请重新登录",
                                        HJPromoteActivity.this, "");
                            } else if (object.getErrorCode().equals("1025")) {//兑换码已使用
                                if (alertDialog == null || !alertDialog.isShowing()) {
                                    alertDialog = PromoteDialogs.showPromoteDialogWithDetail(
                                            HJPromoteActivity.this, "兑换码已被使用，兑换时间", object.getBody());
                                }

                            } else {
                                if (alertDialog == null || !alertDialog.isShowing()) {
                                    alertDialog = PromoteDialogs.showPromoteDialogWithCallback(HJPromoteActivity.this, object.getErrorMsg(), null);
                                }
                            }
                            // Flag and button are reset after every response branch, the
                            // login-expired one included.
                            verifying = false;
                            verifyButton.setClickable(true);
                        }

                        @Override
                        public void onFailure2(HttpException error, String content) {
                            ToastUtil.showErrorToast(HJPromoteActivity.this, getResources().getString(
                                    R.string.network_failed));
                            // Resetting here lets the merchant retry after a network failure.
                            verifying = false;
                            verifyButton.setClickable(true);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 刷新活动；
     *
     */
    @Override
    public void onSuccess(List<MPromotionVO> beans, boolean isRefresh, boolean firstLoad, Date time) {
        // One list instance is reused and refilled, so the adapter built over it keeps working
        // with the same object on later pages.
        if (promotions == null)
            promotions = new ArrayList<MPromotionVO>();
        promotions.clear();
        // Only entries with category 2, status 4 and promotionStatus 2 are kept, and each page
        // replaces the list because clear runs first.
        for (MPromotionVO node : beans) {
            if (node.getCategory() == 2 && node.getStatus() == 4 && node.getPromotionStatus() == 2)
                promotions.add(node);
        }


        // An empty result shows the empty state, yet the adapter is still created or updated below
        // with the empty list.
        if (promotions.size() == 0) {
            showPage(1);
        }
        // The first result creates and attaches the adapter, which also stops onResume and onError
        // from treating the screen as never loaded.
        if (adapter == null) {
            adapter = new PromoteListAdapter(this, promotions);
            adapter.setData(promotions);
            adapter.setFilter(businessName, businessAddress, roleId, businessId);
            promotionList.setAdapter(adapter);
        } else {
            adapter.setData(promotions);
            adapter.setFilter(businessName, businessAddress, roleId, businessId);
            adapter.notifyDataSetChanged();

        }

        // Set again on every result; the listener reads from promotions, so a row position maps
        // into the filtered list.
        promotionList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void showPage(int type) {
        // Only type 1, meaning no data, is handled; other values do nothing.
        if (type == 1) {
            // 无数据时显示空页面
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            loadFailView.showEmptyState(refreshLayout, loadFailView,
                    HJLoadFailImageView.EmptyType.newsType);

        }
    }

    @Override
    public void onError() {
        // Once any page has loaded, a failure leaves the current list on screen and shows no error
        // view.
        if (adapter == null) {
            loadFailView.showNetworkError(refreshLayout, loadFailView);
            // The retry listener is installed once; tapping it hides the error view and asks the
            // helper for a fresh load.
            if (loadFailView.getListener() == null)
                loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadFailView.showContent(refreshLayout, loadFailView);
                        if (refreshHelper != null)
                            refreshHelper.triggerRefresh();
                    }
                });
        }
    }

    /**
     * 兑换码输入框允许输入的字符；
     */
    public NumberKeyListener keyListener = new NumberKeyListener() {
        // Requests a text keyboard; getAcceptedChars still decides which keystrokes are kept.
        public int getInputType() {
            return android.text.InputType.TYPE_CLASS_TEXT;
        }

        @Override
        protected char[] getAcceptedChars() {
            return AppUtils.getAcceptedCodeChars();
        }
    };

    /**
     * 兑换码每4位插入一个空格；
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // After formatting, setText fires this method again with text equal to formattedCode,
            // which this check lets through untouched so the change does not recurse.
            if (!s.toString().equals(formattedCode)) {
                StringBuffer str = new StringBuffer(s.toString().replaceAll(" ",
                        ""));
                // Inserting at 8 before 4 keeps index 8 valid, e.g. "1234567890" becomes "12345678
                // 90" then "1234 5678 90"; five to eight characters get one space and four or
                // fewer none. Beyond 12 characters still only two spaces are added.
                if (str.length() > 8) {
                    str.insert(8, " ").insert(4, " ");
                } else if (str.length() <= 8 && str.length() > 4) {
                    str.insert(4, " ");
                }
                formattedCode = str.toString();
                codeInput.setText(formattedCode);
                // Moves the cursor to the end after setText replaced the whole text, so editing
                // mid-code always leaves the cursor at the end.
                codeInput.setSelection(formattedCode.length());
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 跳转至详情页面；
            final MPromotionVO curAty = promotions.get(position);
            int promoteId = curAty.getId();
            int promoteType = curAty.getCategory();
            int status = curAty.getStatus();
            Intent intent = new Intent(HJPromoteActivity.this,
                    HJCardOrPromoteDetailActivity.class);
            intent.putExtra("promoteId", promoteId);
            intent.putExtra("promoteType", promoteType);
            intent.putExtra("ststus", status);
            intent.putExtra("businessId", businessId);
            intent.putExtra("businessName", businessName);
            intent.putExtra("businessAddress", businessAddress);
            intent.putExtra("roleId", roleId);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("DevUser", requestCode + ",," + resultCode + ",,");

        // The scanner replies with result code 222 rather than RESULT_OK; its text goes into
        // codeInput, where the watcher formats it, and is submitted at once without the length
        // check done in handleClick.
        if (resultCode == 222) {
            if (requestCode == 8) {
                String result = data.getStringExtra("result");
                codeInput.setText(result);
                submitVerifyCode();
            }
		} else if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PROMOTE_TYPE) {
				// The simulated click routes through handleClick to open HJPromoteListActivity
				// with the shop extras.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						promoteListLayout.performClick();
					}
				});
			}
		}

    }
}
