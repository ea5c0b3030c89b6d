/*
 * Lets a merchant mark a user as a new customer by choosing business-area tags and user-feature
 * tags, then submitting them. On start it reads its ids from the launching intent and loads the
 * business's existing tags. It splits them by type into the two selections and keeps their ids in
 * tagIds as the starting point. Tapping either row opens a picker activity seeded with the current
 * selection, and onActivityResult replaces that list and redraws its labels. Submitting gathers
 * the ids of both selections and closes without a request when they match the loaded ones;
 * otherwise it sends them and maps the numeric result code to a toast.
 */
package com.calrezo.module.newuser.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.common.HJBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.HJLoadingDialog;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.busimanagehttpmodel.MAllTagVO;
import com.calrezo.service.networkservice.busimanagehttpmodel.MFindTagGroupByBusinessResponse;
import com.calrezo.service.networkservice.busimanagehttpmodel.MIntegerResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.PromoteDialogs;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 新客开发
 *
 */
public class HJNewUserActivity extends HJBaseActivity{
    private final static String TAG = "HJNewUserActivity";

    /**
     * Request codes that let onActivityResult tell which picker returned; they only need to differ
     * from each other.
     */
    private final static int REQUEST_USER_FEATURE = 10;
    private final static int REQUEST_SHOP_GROUP = 11;

    private ImageView backImage;
    private TextView title;
    /**提交完成*/
    private TextView subMitToNewsContent;
    /**商户ID*/
    private String businessId;
    /**用户ID*/
    private String userId;
    /**标签领域*/
    private String categoryId;
    /** 客户状态*/
    private int status;

    // 新客开发*******************************************************************************************//
    /** 弹出潜在用户提示*/
    private AlertDialog customerDialog;
    /**潜在客户那个"!"*/
    private ImageView customImage;

    private RelativeLayout shopGroupLayout;

    private RelativeLayout userPropertyLayout;

    private TextView shopGroupContent;

    private TextView curShopGroupContent;

    private TextView userPropertyContent;

    private TextView curUserPropertyContent;

    /** 选中的用户特征*/
    private List<MAllTagVO> curBussTag;
    /** 选中的商圈*/
    private List<MAllTagVO> curShopGroup;

    /** 传递商圈获取区域id*/
    private String areaId;
    /**
     * Set and iterated only inside the success callback of loadTags.
     */
    private List<MAllTagVO> allTags;
    /** 网络请求*/
    private NetworkApi networkService = NetworkApi.getInstance();
    /** 存储用户选中的标签Id*/
    private List<Long> mIds = new ArrayList<>();
    /**
     * Replaced before each network call and dismissed through AppUtils in both the success and the
     * failure callback.
     */
    private HJLoadingDialog loadingDialog = null;
    /** 加载时已有的标签Id*/
    private List<Long> tagIds = new ArrayList<>();

    /**
     * Order matters: views must be found before initData writes text into them and before
     * bindListeners attaches the click handler to them.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.activity_hjnew_user);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.include_img_back);
        title = (TextView) findViewById(R.id.include_tx_title);

        // 新客开发***************************//
        subMitToNewsContent = (TextView) findViewById(R.id.include_tv_delma_commit);
        // The shared title bar's commit label is shown here and, with the text 完成 set in initData,
        // acts as the submit button.
        subMitToNewsContent.setVisibility(View.VISIBLE);
        customImage = (ImageView) findViewById(R.id.img_custom);
        shopGroupLayout = (RelativeLayout) findViewById(R.id.ly_shopgroup);
        userPropertyLayout = (RelativeLayout) findViewById(R.id.ly_user_property);
        shopGroupContent = (TextView) findViewById(R.id.content_shopgroup);
        curShopGroupContent = (TextView) findViewById(R.id.content_cur_shopgroup);
        userPropertyContent = (TextView) findViewById(R.id.content_user_property);
        curUserPropertyContent = (TextView) findViewById(R.id.content_cur_user_property);

    }

    private void initData() {
        title.setText("新客开发");

        subMitToNewsContent.setText("完成");

        // A missing status extra defaults to 0, so the code-8 message in submit appears only when
        // the caller passed 8.
        areaId = getIntent().getStringExtra("areaId");
        businessId = getIntent().getStringExtra("businessId");
        userId = getIntent().getStringExtra("userId");
        categoryId = getIntent().getStringExtra("mCategoryId");
        status = getIntent().getIntExtra("status", 0);
        // Runs after the extras are read because the tag request needs businessId.
        loadTags();
    }

    private void bindListeners() {
        backImage.setOnClickListener(clickListener);

        // 新客开发*******************************************************************************************//
        customImage.setOnClickListener(clickListener);
        shopGroupLayout.setOnClickListener(clickListener);
        userPropertyLayout.setOnClickListener(clickListener);
        subMitToNewsContent.setOnClickListener(clickListener);

    }

    // 新客开发*******************************************************************************************//
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.include_img_back:
                    finish();
                    break;
                case R.id.img_custom:
                    // Skips a second dialog while one is already showing, so repeated taps do not
                    // stack dialogs.
                    if(customerDialog != null && customerDialog.isShowing()){
                        break;
                    }else{

                        customerDialog = PromoteDialogs.showPromoteDialogWithCallback(HJNewUserActivity.this, "潜在客户就是我们要开发的客户。根据用户活动商圈和用户特征来精准定义，为我们的促销发布以及客户统计提供精准数据", null);
                    }
                    break;
                case R.id.ly_shopgroup:
                    Intent shopgroupIntent = new Intent(HJNewUserActivity.this, HJBusinessAreaActivity.class);
                    // curShopGroup stays null until loadTags succeeds, so a tap before that opens
                    // the picker with no preselection.
                    if (curShopGroup != null) {
                        shopgroupIntent.putExtra("curSelectStrs", (Serializable) curShopGroup);
                    }
                    shopgroupIntent.putExtra("areaId", areaId);
                    startActivityForResult(shopgroupIntent, REQUEST_SHOP_GROUP);
                    break;
                case R.id.ly_user_property:
                    Intent userPropertyIntent = new Intent(HJNewUserActivity.this, HJUserFeatureActivity.class);
                    if (curBussTag != null) {
                        userPropertyIntent.putExtra("curSelectStrs", (Serializable)curBussTag);
                    }
                    userPropertyIntent.putExtra("mCategoryId", categoryId);
                    startActivityForResult(userPropertyIntent, REQUEST_USER_FEATURE);
                    break;

                case R.id.include_tv_delma_commit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current selection untouched; the picker returns its list
        // under selSelectStrs, not under the curSelectStrs key it was given.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHOP_GROUP:
                    // A RESULT_OK result is expected to carry data; the returned list replaces the
                    // whole selection.
                    curShopGroup =(List<MAllTagVO>) data.getSerializableExtra("selSelectStrs");
                    // Redraws the business-area labels; true updates both text views.
                    setTranslucentStatusBar(true);
                    break;
                case REQUEST_USER_FEATURE:
                    curBussTag =(List<MAllTagVO>) data.getSerializableExtra("selSelectStrs");
                    refreshUserFeatureText(true);
                    break;
            }
        }
    }

    /**
     * Joins tag names with "、", e.g. tags A, B, C give "A、B、C"; an empty list gives "" and a null
     * list changes nothing. With flag false, as after loading, only curShopGroupContent is set;
     * with true, as after the picker, shopGroupContent is set too.
     */
    private void setTranslucentStatusBar(boolean flag) {

        if (curShopGroup != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < curShopGroup.size(); i++) {
                sb.append(curShopGroup.get(i).getTagName());
                if(i != curShopGroup.size() - 1){
                    sb.append("、");
                }
            }
            if(flag){

                shopGroupContent.setText(sb.toString());
            }
            curShopGroupContent.setText(sb.toString());
        }
    }


    /**
     * Same join and flag rule as the business-area method, applied to the user-feature labels.
     */
    private void refreshUserFeatureText(boolean flag) {

        if (curBussTag != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < curBussTag.size(); i++) {
                sb.append(curBussTag.get(i).getTagName());
                if(i != curBussTag.size() - 1){
                    sb.append("、");
                }
            }
            if (flag) {
                userPropertyContent.setText(sb.toString());
            }
            curUserPropertyContent.setText(sb.toString());
        }
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        loadingDialog = new HJLoadingDialog(this);
        networkService.findTagGroupByBusiness(businessId, new TypeReference<MFindTagGroupByBusinessResponse>(){}, new NetworkApi.ResultCallback<MFindTagGroupByBusinessResponse>() {
            @Override
            public void onSuccess2(String response, MFindTagGroupByBusinessResponse result) {
                AppUtils.dismissLoadingDialog(HJNewUserActivity.this, loadingDialog);
                // Fresh lists replace any earlier selection, and tagIds is cleared so it holds
                // only the ids from this load.
                allTags = result.getBody();
                curBussTag = new ArrayList<>();
                curShopGroup = new ArrayList<>();
                tagIds.clear();
                for (MAllTagVO tagVO : allTags) {
                    // Type "2" goes to the business areas and "1" to the user features; a null or
                    // other type is ignored. Copying tagId into id matters because submit reads
                    // getId when it builds the ids it sends.
                    if (null != tagVO.getType() && tagVO.getType().equals("2")) {
                        tagVO.setId(tagVO.getTagId());
                        tagIds.add(tagVO.getId());
                        curShopGroup.add(tagVO);

                    }else if (null != tagVO.getType() && tagVO.getType().equals("1")){
                        tagVO.setId(tagVO.getTagId());
                        tagIds.add(tagVO.getId());
                        curBussTag.add(tagVO);
                    }
                }
                // false fills only the current-value labels and leaves the other row texts as they
                // were.
                setTranslucentStatusBar(false);
                refreshUserFeatureText(false);
            }

            @Override
            public void onFailure2(HttpException t, String strMsg) {
                AppUtils.dismissLoadingDialog(HJNewUserActivity.this, loadingDialog);
            }
        });
    }

    /**
     * 提交用户
     */
    private void submit() {
        // Cleared first so that repeated taps on 完成 do not accumulate ids from earlier attempts.
        mIds.clear();
        if(curShopGroup == null || curShopGroup.size() == 0){
            ToastUtil.showErrorToast(this, "请至少选择一个商圈");
            return;
        }

        // Business-area ids are added before the user-feature check, so an empty feature list
        // aborts with these ids already in mIds.
        for (MAllTagVO tag : curShopGroup) {
            mIds.add(tag.getId());
        }
        if(curBussTag == null || curBussTag.size() == 0){
            ToastUtil.showErrorToast(this, "请至少选择一个用户特征");
            return;
        }

        for (MAllTagVO tag : curBussTag) {
            mIds.add(tag.getId());
        }
        //判断用户选择的之前有没有更改
        if (this.tagIds.size() == mIds.size()) {
            boolean isContains = true;
            for (int i = 0; i < this.tagIds.size(); i++) {
                if (this.tagIds.contains(mIds.get(i))) {
                    continue;
                } else {
                    isContains = false;
                    break;
                }
            }
            if (isContains) {
                finish();
                return;
            }
        }
        loadingDialog = new HJLoadingDialog(HJNewUserActivity.this);
        // Sends the combined business-area and user-feature ids in one list.
        networkService.addNewCustomer(userId, businessId, mIds, new TypeReference<MIntegerResponse>(){}, new NetworkApi.ResultCallback<MIntegerResponse>() {
            @Override
            public void onSuccess2(String response, MIntegerResponse result) {
                AppUtils.dismissLoadingDialog(HJNewUserActivity.this, loadingDialog);
                // The body is parsed as an Integer: 2 shows success and closes, 3, 4 and 5 show an
                // error and keep the screen open, 8 shows its message only when status is 8, and
                // any other code shows nothing.
                switch (Integer.valueOf(result.getBody())) {
                    case 2:
                        ToastUtil.showToast(HJNewUserActivity.this, "新增成功");
                        finish();
                        break;
                    case 3:
                        ToastUtil.showErrorToast(HJNewUserActivity.this, "新增失败");
                        break;
                    case 4:
                        ToastUtil.showErrorToast(HJNewUserActivity.this, "当前用户不是商家管理员");
                        break;
                    case 5:
                        ToastUtil.showErrorToast(HJNewUserActivity.this, "参数校验不通过");
                        break;
                    case 8:
                        if (status == 8) {
                            ToastUtil.showErrorToast(HJNewUserActivity.this, "当前商家状态未激活，无权该操作");
                        }
                        break;
                }
            }

            @Override
            public void onFailure2(HttpException t, String strMsg) {
                // A failed request only dismisses the dialog; the selection stays so the user can
                // submit again.
                AppUtils.dismissLoadingDialog(HJNewUserActivity.this, loadingDialog);
            }
        });

  }
}
