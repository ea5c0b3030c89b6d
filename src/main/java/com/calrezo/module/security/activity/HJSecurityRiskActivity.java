/*
 * Shows the claim-plan screen and switches its main button between joining the plan and filing a
 * claim, based on a findEffectiveDate request. initViews leaves the join button without a
 * listener, hides the my-claims button, shows a progress dialog and starts the request. The
 * response sets the button label, re-attaches this activity as its listener, and shows or hides
 * the my-claims button. handleClick then routes by that label: the join label opens the join flow
 * through UserHelper, and any other label opens HJClaimActivity. Every resume after the first
 * repeats the request.
 */
package com.calrezo.module.security.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.common.helper.userhelper.HJUserFactory;
import com.calrezo.common.helper.userhelper.UserHelper;
import com.calrezo.main.R;
import com.calrezo.main.util.ServerErrorHandler;
import com.calrezo.module.userInfo.activity.util.HJProgressDialog;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.findEffectiveDateResponse;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJSecurityRiskActivity extends HJModulBaseActivity {

    private ImageView backButton;
    private TextView titleText,rightHeadText;
    private TextView compensationText,maxCompensationText,detailText;
    private Button myInsuranceButton,joinButton;

    private View bottomBackground;
    private HJProgressDialog progressDialog;

    private UserHelper userHelper = null;

    private AppSession userSession= AppSession.getInstance();

    /**
     * initViews already starts the request, so the first onResume only clears this flag and skips
     * a duplicate call.
     */
    private boolean firstResume=true;

    private boolean requesting=false;

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_securityrisk);

        userHelper = HJUserFactory.createUserHelper(this);

        backButton = (ImageView) findViewById(R.id.include_left_head);
        titleText = (TextView) findViewById(R.id.include_title_head);
        rightHeadText = (TextView) findViewById(R.id.include_right_head);

        compensationText = (TextView) findViewById(R.id.tv_Compensation);
        maxCompensationText = (TextView) findViewById(R.id.tv_MaxCompensation);
        detailText = (TextView) findViewById(R.id.tv_seeDetail);
        bottomBackground = findViewById(R.id.view_bottom_background);

        joinButton = (Button) findViewById(R.id.bt_join);
        // Clicks on the join button are ignored until the response decides its label; every branch
        // of loadEffectiveDate attaches the listener again.
        joinButton.setOnClickListener(null);

        myInsuranceButton = (Button) findViewById(R.id.bt_MyInsurance);
        myInsuranceButton.setVisibility(View.GONE);
        bottomBackground.setVisibility(View.VISIBLE);

        // The dialog is created once and reused, and every path through loadEffectiveDate
        // dismisses it.
        if(null==progressDialog){
            progressDialog=new HJProgressDialog(this);
            progressDialog.setMessage("正在获取信息，请稍候...");
        }
        progressDialog.show();

        loadEffectiveDate();

    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        rightHeadText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        myInsuranceButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("安全理赔");
        rightHeadText.setText("深度安检记录");
        joinButton.setText("加入理赔计划");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The UserHelper is rebuilt on every resume, replacing the one created in initViews.
        userHelper = HJUserFactory.createUserHelper(this);

        if(firstResume){
            firstResume=false;
        }else{
            loadEffectiveDate();
        }
    }

    @Override
    protected void handleClick(View v) {

        switch (v.getId()) {

            case R.id.include_left_head:
                finish();
                break;
            case R.id.include_right_head:
                Log.i("clickSecurity", "include_right_head clickSecurity");
                userHelper.openSecurityList();
                break;
            case R.id.bt_join:
                // The label set by loadEffectiveDate decides the action: the join label opens the
                // join flow, and the claim label set for error code "1" opens HJClaimActivity.
                if (joinButton.getText().toString()!=null && joinButton.getText().toString().equals("加入理赔计划")) {
                    Log.i("clickSecurity", "bt_join clickJoinSecurity");
                    userHelper.openJoinSecurity();
                } else {
                    startTargetActivity(null, HJClaimActivity.class);
                }
                break;
            case R.id.tv_seeDetail:
                // The coverage detail screen receives "detail" under the "type" extra.
                Intent intent = new Intent(HJSecurityRiskActivity.this, HJCoverageDetailActivity.class);
                intent.putExtra("type", "detail");
                startActivity(intent);
                break;
            case R.id.bt_MyInsurance:
                startTargetActivity(null, HJMyInsuranceActivity.class);
                break;
        }
    }

    private void loadEffectiveDate(){
        requesting=false;
        // Without user info no request is sent, and the screen falls back straight away to the
        // join state.
        if (userSession.getUserInfo() != null) {
            String userId=userSession.getUserToken().getUserId();
            String token=userSession.getUserToken().getToken();

            // The request sends the AppSession user id and token together with a timestamp from
            // AppUtils.
            networkApi.findEffectiveDate(userId, token,AppUtils.getTimestamp(),new TypeReference<findEffectiveDateResponse>() {
                            },
                    new NetworkApi.ResultCallback<findEffectiveDateResponse>() {

                        @Override
                        public void onSuccess2(String method, findEffectiveDateResponse t) {
                            requesting=true;
                            // Error code "1" puts the screen in the claim state: the button gets
                            // the claim label, and the my-claims button replaces the bottom
                            // background.
                            if (t.getErrorCode().equals("1")) {
                                joinButton.setText("我要理赔");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                joinButton.setOnClickListener(HJSecurityRiskActivity.this);
                                myInsuranceButton.setVisibility(View.VISIBLE);
                                bottomBackground.setVisibility(View.GONE);
                            } else {
                                // Any other code shows the join state; code "1001" also opens the
                                // login-expired dialog and passes it this activity's class name.
                                if (t.getErrorCode().equals("1001")) {//返回1001登录已过期
                                    ServerErrorHandler.showLoginExpiredDialog("登录已过期，请重新登录", HJSecurityRiskActivity.this, getLocalClassName());
                                }
                                joinButton.setText("加入理赔计划");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                myInsuranceButton.setVisibility(View.GONE);
                                bottomBackground.setVisibility(View.VISIBLE);
                                joinButton.setOnClickListener(HJSecurityRiskActivity.this);
                            }
                        }

                        @Override
                        public void onFailure2(HttpException e, String error) {
                            // A transport failure resets the label to the join action but leaves
                            // the my-claims button and the bottom background as they were.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            joinButton.setText("加入理赔计划");
                            joinButton.setOnClickListener(HJSecurityRiskActivity.this);
                        }
                    });
        } else {
            joinButton.setText("加入理赔计划");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            myInsuranceButton.setVisibility(View.GONE);
            bottomBackground.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener(HJSecurityRiskActivity.this);
        }
    }
}
