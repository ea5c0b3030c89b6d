/*
 * Shows the signed-in user's claim application as a three-step progress timeline. initViews
 * inflates the layout, shows the loading view and calls loadClaim. loadClaim asks networkApi for
 * the claim, using the user id and token from AppPrefs. When the response carries code "1", the
 * ClaimVO is kept in claimVO and updateState colours the steps, toggles their icons, fills the
 * hint texts and writes the three dates. On failure the fail view shows either an empty state or a
 * network error with a retry that calls loadClaim again.
 */
package com.calrezo.module.security.activity;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.common.AppPrefs;
import com.calrezo.common.AppSession;
import com.calrezo.common.HJModulBaseActivity;
import com.calrezo.main.R;
import com.calrezo.main.util.ToastUtil;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.ClaimVO;
import com.calrezo.service.networkservice.httpmodel.findClaimResponse;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJLoadFailImageView;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public class HJMyInsuranceActivity extends HJModulBaseActivity {

    private ImageView leftHeadIcon;
    private Button claimsButton;
    private TextView titleText;

    /**
     * These are the labels and dates of the three timeline steps; updateState paints the current
     * step with color_blue and the other two with textColor_nine.
     */
    private TextView stateContent1,stateContent2,stateContent3;
    private TextView stateTime1,stateTime2,stateTime3;
    /**
     * Each step has a yes/no icon pair; for statuses 1 to 4, updateState leaves exactly one icon
     * of each pair visible.
     */
    private ImageView stateYesIcon1,stateNoIcon1,stateYesIcon2,stateNoIcon2,stateYesIcon3,stateNoIcon3;

    private TextView hintTitle,hintContent1,hintContent2,hintContent3;
    private View loadingView;

    private AppPrefs userInfoManager = AppPrefs.getInstance();
    private AppSession userSession = AppSession.getInstance();
    /**
     * Holds the last claim returned by the server and stays null until a response with code "1"
     * arrives; updateState reads its answer text and its three dates.
     */
    private ClaimVO claimVO = null;

    private LinearLayout contentLayout;
    private HJLoadFailImageView loadFailView;

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_myinsurance);

        leftHeadIcon = (ImageView) findViewById(R.id.include_left_head);
        titleText = (TextView) findViewById(R.id.include_title_head);
        stateContent1 = (TextView) findViewById(R.id.state_content_1);
        stateContent2 = (TextView) findViewById(R.id.state_content_2);
        stateContent3 = (TextView) findViewById(R.id.state_content_3);

        stateTime1 = (TextView) findViewById(R.id.state_time_1);
        stateTime2 = (TextView) findViewById(R.id.state_time_2);
        stateTime3 = (TextView) findViewById(R.id.state_time_3);

        stateYesIcon1 = (ImageView) findViewById(R.id.state_picture_1_yes);
        stateNoIcon1 = (ImageView) findViewById(R.id.state_picture_1_no);
        stateYesIcon2 = (ImageView) findViewById(R.id.state_picture_2_yes);
        stateNoIcon2 = (ImageView) findViewById(R.id.state_picture_2_no);
        stateYesIcon3 = (ImageView) findViewById(R.id.state_picture_3_yes);
        stateNoIcon3 = (ImageView) findViewById(R.id.state_picture_3_no);

        hintTitle = (TextView) findViewById(R.id.tv_hint_title);
        hintContent1 = (TextView) findViewById(R.id.tv_hint_content_1);
        hintContent2 = (TextView) findViewById(R.id.tv_hint_content_2);
        hintContent3 = (TextView) findViewById(R.id.tv_hint_content_3);
        loadingView = findViewById(R.id.view);

        claimsButton = (Button) findViewById(R.id.btn_claims);
        contentLayout = (LinearLayout) findViewById(R.id.llt_myinsurance);
        loadFailView = (HJLoadFailImageView) findViewById(R.id.coverge_loadfail);

        // The loading view is shown before the request starts and is hidden again by the
        // success-code branch and by both failure branches.
        loadingView.setVisibility(View.VISIBLE);
        loadClaim();
    }

    @Override
    protected void initListeners() {
        leftHeadIcon.setOnClickListener(this);
        claimsButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        titleText.setText("我的理赔申请");
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.include_left_head:
                finish();
                break;
            // The claims button has the same effect as the back icon: both only call finish.
            case R.id.btn_claims:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the server status onto the timeline: 1 highlights step one, 2 highlights step two, and
     * 3 and 4 both highlight step three, differing only in the hint title. Any other value leaves
     * colours, icons and hints unchanged but still rewrites the dates. Example: status 2 turns
     * step two blue, shows its yes icon, and shows the no icons for steps one and three.
     */
    private void updateState(int status){
        switch (status){
            case 1:
                stateContent1.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                stateContent2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent3.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));

                stateTime1.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                stateTime2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime3.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));

                stateYesIcon1.setVisibility(View.VISIBLE);
                stateNoIcon1.setVisibility(View.INVISIBLE);
                stateYesIcon2.setVisibility(View.INVISIBLE);
                stateNoIcon2.setVisibility(View.VISIBLE);
                stateYesIcon3.setVisibility(View.INVISIBLE);
                stateNoIcon3.setVisibility(View.VISIBLE);

                hintTitle.setText("您的赔付申请已提交");
                hintContent1.setText("【1】 我们将在2个工作日内与您联系。");
                hintContent2.setText("【2】 请保持电话畅通，方便客服与您联系。");
                hintContent3.setText("【3】 可拨打服务热线：400-000-0000。");
                break;
            case 2:
                stateContent1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent2.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                stateContent3.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));

                stateTime1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime2.setTextColor(ContextCompat.getColor(this,R.color.color_blue));
                stateTime3.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));

                stateYesIcon1.setVisibility(View.INVISIBLE);
                stateNoIcon1.setVisibility(View.VISIBLE);
                stateYesIcon2.setVisibility(View.VISIBLE);
                stateNoIcon2.setVisibility(View.INVISIBLE);
                stateYesIcon3.setVisibility(View.INVISIBLE);
                stateNoIcon3.setVisibility(View.VISIBLE);

                hintTitle.setText("您的赔付申请已受理");
                hintContent1.setText("【1】 请保持电话畅通，方便客服与您联系。");
                hintContent2.setText("【2】 请确保证据存在，方便客服取证。");
                hintContent3.setText("【3】 可拨打服务热线：400-000-0000。");
                break;
            case 3:
                stateContent1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent3.setTextColor(ContextCompat.getColor(this,R.color.color_blue));

                stateTime1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime3.setTextColor(ContextCompat.getColor(this,R.color.color_blue));

                stateYesIcon1.setVisibility(View.INVISIBLE);
                stateNoIcon1.setVisibility(View.VISIBLE);
                stateYesIcon2.setVisibility(View.INVISIBLE);
                stateNoIcon2.setVisibility(View.VISIBLE);
                stateYesIcon3.setVisibility(View.VISIBLE);
                stateNoIcon3.setVisibility(View.INVISIBLE);

                hintTitle.setText("您的赔付申请失败");
                // claimVO can be null here, so the answer is copied only when a claim is present;
                // the next two lines blank the other hints so that text from an earlier status
                // does not remain.
                if(null!=claimVO){
                    hintContent1.setText(claimVO.getAnswer());
                }
                hintContent2.setText("");
                hintContent3.setText("");
                break;
            case 4:
                stateContent1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateContent3.setTextColor(ContextCompat.getColor(this,R.color.color_blue));

                stateTime1.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime2.setTextColor(ContextCompat.getColor(this,R.color.textColor_nine));
                stateTime3.setTextColor(ContextCompat.getColor(this,R.color.color_blue));

                stateYesIcon1.setVisibility(View.INVISIBLE);
                stateNoIcon1.setVisibility(View.VISIBLE);
                stateYesIcon2.setVisibility(View.INVISIBLE);
                stateNoIcon2.setVisibility(View.VISIBLE);
                stateYesIcon3.setVisibility(View.VISIBLE);
                stateNoIcon3.setVisibility(View.INVISIBLE);

                hintTitle.setText("您的赔付申请成功");
                if(null!=claimVO){
                    hintContent1.setText(claimVO.getAnswer());
                }
                hintContent2.setText("");
                hintContent3.setText("");
                break;
        }
        // The dates are written for every status and passed through AppUtils.formatDate. This step
        // reads claimVO without a null check, so updateState must only run after claimVO is set,
        // as onSuccess2 ensures.
        stateTime1.setText(AppUtils.formatDate(claimVO.getCreationDate()));
        stateTime2.setText(AppUtils.formatDate(claimVO.getAcceptDate()));
        stateTime3.setText(AppUtils.formatDate(claimVO.getCompleteDate()));
    }

    /**
     * Sends the request only when AppSession holds user info; otherwise it only shows a login
     * toast.
     */
    private void loadClaim(){
        if (userSession.getUserInfo() != null) {
            // The login check uses AppSession, but the id and token come from AppPrefs, so
            // AppPrefs must also hold a stored token at this point.
            String userId=userInfoManager.getUserToken(this).getUserId();
            String token=userInfoManager.getUserToken(this).getToken();

            networkApi.findClaim(userId, token ,new TypeReference<findClaimResponse>() {
                            },
                    new NetworkApi.ResultCallback<findClaimResponse>() {

                        @Override
                        public void onSuccess2(String method, findClaimResponse t) {
                            // Only error code "1" is treated as a claim to display; with any other
                            // code this callback changes nothing on screen.
                            if (t.getErrorCode().equals("1")) {
                                loadingView.setVisibility(View.GONE);
                                claimVO = t.getBody();
                                // The claim is stored before updateState runs because updateState
                                // reads claimVO for the answer text and the dates.
                                updateState(claimVO.getStatus().intValue());
                                // showContent swaps the fail view back to the content layout once
                                // the timeline is filled in.
                                loadFailView.showContent(contentLayout,loadFailView);
                            }
                        }

                        @Override
                        public void onFailure2(HttpException e, String error) {
                            // Error string "1002" shows the news-type empty state; null or any
                            // other error shows the network-error view with a retry.
                            if (error != null && error.equals("1002")) {
                                loadingView.setVisibility(View.GONE);
                                loadFailView.showEmptyState(contentLayout, loadFailView, HJLoadFailImageView.EmptyType.newsType);
                            }else{
                                loadingView.setVisibility(View.GONE);
                                loadFailView.showNetworkError(contentLayout,loadFailView);
                                // The retry listener is attached only once, so repeated failures
                                // do not add more listeners; each retry reruns loadClaim and reads
                                // the credentials again.
                                if (loadFailView.getListener() == null) {
                                    loadFailView.setListener(new HJLoadFailImageView.RefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            loadClaim();
                                        }
                                    });
                                }
                            }
                        }
                    });
        } else {
            //需要登录
            ToastUtil.showErrorToast(HJMyInsuranceActivity.this, "请登录");
        }
    }
}
