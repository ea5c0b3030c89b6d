/*
 * Shared behaviour for signed-in users. Name and avatar come from the AppSession user info, and
 * each navigation method starts its screen on the stored context. useTicket sends a coupon request
 * through NetworkApi using the session token. Subclasses supply only the role title, the role
 * screen and whether verification is required. The capture screen is opened through the Fragment
 * given at construction, so its result returns to that fragment.
 */
package com.calrezo.common.helper.userhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.calrezo.common.AppSession;
import com.calrezo.module.information.activity.HJMymessageActivity;
import com.calrezo.module.information.activity.HJPersonalDataActivity;
import com.calrezo.module.information.activity.HJSettingActivity;
import com.calrezo.module.promotions.activity.HJMyCardDetailActivity;
import com.calrezo.module.promotions.activity.HJReceiveRecordsActivity;
import com.calrezo.module.security.activity.HJJoinActivity;
import com.calrezo.module.security.activity.HJSecurityListActivity;
import com.calrezo.module.zbar.HJAppCaptureActivity;
import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.StringResponse;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

public abstract class HJALoginUserHelper extends HJAUserHelper {
    /**
     * Both singletons are fetched once per helper, but the user info and token are read from the
     * session on each call, so they reflect the session at call time.
     */
    private final AppSession userManager    = AppSession.getInstance();
    private final NetworkApi networkService = NetworkApi.getInstance();

    /**
     * Set only by the two-argument constructor; openCaptureForResult relies on it.
     */
    private Fragment fragment = null;

    public HJALoginUserHelper(final Context context) {
        super(context);
    }

    public HJALoginUserHelper(final Context context, final Fragment fragment) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public String getNickName() {
        return userManager.getUserInfo().getNickName();
    }

    @Override
    public String getHeadImageUrl() {
        return userManager.getUserInfo().getHeadImageUrl();
    }

    @Override
    public void openPersonalData() {
        context.startActivity(new Intent(context, HJPersonalDataActivity.class));
    }

    @Override
    public void openMessages() {
        context.startActivity(new Intent(context, HJMymessageActivity.class));
    }

    @Override
    public void openSettings() {
        context.startActivity(new Intent(context, HJSettingActivity.class));
    }

    @Override
    public void openJoinSecurity() {

        Log.i("clickSecurity", "has clickJoinSecurity");
        context.startActivity(new Intent(context, HJJoinActivity.class));
    }

    /**
     * Fixed to true for both signed-in helpers; the factory picks these classes only when the
     * session has user info.
     */
    @Override
    public boolean isLoggedIn() {
        return true;
    }

    /**
     * Builds the coupon request from the session token and user id, this device's id, the ticket's
     * business id and its numeric id as a string (id 42 is sent as "42"). It then relays success
     * or failure to the caller's callback, which may be null.
     */
    @Override
    public void useTicket(final TicketVO ticket, final NetworkApi.ResultCallback callback) {
        final UserTokenVO userTocken = userManager.getUserToken();

        networkService.getCoupon(userTocken.getToken(), userTocken.getUserId(), AppUtils
                .getDeviceId(context), ticket.getBusinessId(),
                Long.toString(ticket.getId()), new TypeReference<StringResponse>() {}, new NetworkApi.ResultCallback<StringResponse>() {

                    @Override
                    public void onSuccess2(final String statusCode, final StringResponse data) {
                        if (callback != null)
                            callback.onSuccess2(statusCode, data);
                    }

                    @Override
                    public void onFailure2(final HttpException e, final String errorMsg) {

                        if (callback != null)
                            callback.onFailure2(e, errorMsg);
                    }
                });
    }

    /**
     * Passes the whole ticket as a Serializable extra under the key "ticket" for the detail screen
     * to read back.
     */
    @Override
    public void openTicketDetail(final TicketVO vo) {
        final Intent intent = new Intent(context, HJMyCardDetailActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("ticket", vo);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public void openReceiveRecords() {
        context.startActivity(new Intent(context, HJReceiveRecordsActivity.class));
    }

    /**
     * Started from the fragment with request code 0, so the scan result arrives in that fragment's
     * onActivityResult.
     */
    @Override
    public void openCaptureForResult() {
        fragment.startActivityForResult(new Intent(context, HJAppCaptureActivity.class), 0);
    }

    @Override
    public void openSecurityList() {
        Log.i("clickSecurity", "has clickSecurity");

        context.startActivity(new Intent(context, HJSecurityListActivity.class));
    }
}
