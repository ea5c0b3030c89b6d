/*
 * Drives the account flows against NetworkApi and mirrors each server reply into two stores:
 * AppPrefs, which lasts across starts, and the in-memory AppSession. Login and registration both
 * go through saveLogin, which stores the token and business list before any later step reads them.
 * Login then chains straight into loadUserInfo, so its caller's callback fires only after the
 * profile is stored as well. autoGetPersonInfo picks the start-up path from what AppPrefs holds.
 * The two verify methods differ only in how the gateway address is found, and they pass the
 * caller's callback through unchanged.
 */
package com.calrezo.common;

import android.app.Activity;
import android.content.Context;

import com.calrezo.service.networkservice.NetworkApi;
import com.calrezo.service.networkservice.httpmodel.GetPersonalInfoResponse;
import com.calrezo.service.networkservice.httpmodel.HJVerifyResponse;
import com.calrezo.service.networkservice.httpmodel.TokenUserIDResponse;
import com.calrezo.service.networkservice.httpmodel.UserTokenVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.exception.HttpException;

import org.codehaus.jackson.type.TypeReference;

/**
 * 登录状态初始化。Logs in, registers and refreshes the user, and keeps what the server returns in
 * AppPrefs (stored across starts) and AppSession (in memory).
 */
public class AppInitializer {

    /**
     * Shared singletons read once at class load; every method here writes through these same prefs
     * and session instances.
     */
    private static final AppPrefs prefs = AppPrefs.getInstance();
    private static final AppSession session = AppSession.getInstance();
    private static final NetworkApi networkApi = NetworkApi.getInstance();

    /**
     * 启动时刷新用户信息。With relogin the stored account logs in again; otherwise the stored
     * token fetches the profile. AppSession.networkBusy is set once this is done, whatever the
     * outcome, so the splash stops waiting.
     */
    public static void autoGetPersonInfo(final Activity activity, boolean relogin) {
        final Context context = activity.getApplicationContext();
        // Whichever way the start-up path ends, this callback only raises the flag; on success the
        // profile has already been stored by loadUserInfo before onSuccess2 is reached.
        NetworkApi.ResultCallback<GetPersonalInfoResponse> done = new NetworkApi.ResultCallback<GetPersonalInfoResponse>() {
            @Override
            public void onSuccess2(String method, GetPersonalInfoResponse response) {
                AppSession.networkBusy = true;
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                AppSession.networkBusy = true;
            }
        };
        UserTokenVO token = prefs.getUserToken(context);
        String userName = prefs.getUserName(context);
        String password = prefs.getPassWord(context);
        // Relogin needs both stored credentials; if either is null the stored token is used
        // instead, and with neither the flag is raised at once so the splash does not wait on a
        // request that was never sent.
        if (relogin && userName != null && password != null) {
            login(userName, password, AppUtils.getDeviceId(context), context, true, done);
        } else if (token != null) {
            loadUserInfo(token.getUserId(), token.getToken(), context, done);
        } else {
            AppSession.networkBusy = true;
        }
    }

    /**
     * 登录。The password arrives encoded; with remember it is kept for the next automatic login.
     */
    public static void login(final String phone, final String password, String deviceId, final Context context,
                             final boolean remember, final NetworkApi.ResultCallback<GetPersonalInfoResponse> callback) {
        // The TypeReference tells NetworkApi which response type to parse the reply into.
        networkApi.login(phone, password, deviceId, new TypeReference<TokenUserIDResponse>() {
        }, new NetworkApi.ResultCallback<TokenUserIDResponse>() {
            @Override
            public void onSuccess2(String method, TokenUserIDResponse response) {
                // saveLogin runs before the credentials are kept and the profile is requested, so
                // the token is in AppPrefs and AppSession even if the profile fetch then fails.
                saveLogin(response, context);
                if (remember) {
                    prefs.setUserName(phone, context);
                    prefs.setPassWord(password, context);
                }
                // The profile is fetched with the token just received and the caller's callback is
                // handed on, so on this path the caller hears only the profile result, never the
                // login response itself.
                UserTokenVO token = response.getBody().getUserTokenVo();
                loadUserInfo(token.getUserId(), token.getToken(), context, callback);
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                callback.onFailure2(error, msg);
            }
        });
    }

    /**
     * 注册。A new account is logged in at once.
     */
    public static void register(String phone, String password, String smsCode, final Context context,
                                final NetworkApi.ResultCallback<TokenUserIDResponse> callback) {
        networkApi.register(phone, password, smsCode, new TypeReference<TokenUserIDResponse>() {
        }, new NetworkApi.ResultCallback<TokenUserIDResponse>() {
            @Override
            public void onSuccess2(String method, TokenUserIDResponse response) {
                // Unlike login, registration stores the token but neither keeps the credentials
                // nor fetches the profile; the caller gets the raw token response.
                saveLogin(response, context);
                callback.onSuccess2(method, response);
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                callback.onFailure2(error, msg);
            }
        });
    }

    /**
     * 获取用户信息
     */
    public static void loadUserInfo(String userId, String token, final Context context,
                                    final NetworkApi.ResultCallback<GetPersonalInfoResponse> callback) {
        networkApi.getPersonalInfo(userId, token, new TypeReference<GetPersonalInfoResponse>() {
        }, new NetworkApi.ResultCallback<GetPersonalInfoResponse>() {
            @Override
            public void onSuccess2(String method, GetPersonalInfoResponse response) {
                // Stored in both places before the caller is told, so the callback can already
                // read the profile from AppSession.
                prefs.saveUserInfo(response.getBody(), context);
                session.setUserInfo(response.getBody());
                callback.onSuccess2(method, response);
            }

            @Override
            public void onFailure2(HttpException error, String msg) {
                callback.onFailure2(error, msg);
            }
        });
    }

    /**
     * 官方热点校验：the box at the Wi-Fi gateway signs the timestamp.
     */
    public static void verify(Context context, String timestamp, String macId,
                              NetworkApi.ResultCallback<HJVerifyResponse> callback) {
        // The gateway address comes from the current Wi-Fi connection; verifySecurity below is the
        // variant for a gateway the caller already knows.
        networkApi.verify(timestamp, macId, AppUtils.getWifiGateway(context).getAddress(),
                new TypeReference<HJVerifyResponse>() {
                }, callback);
    }

    /**
     * 安全检测时的热点校验，直接指定网关地址。
     */
    public static void verifySecurity(Context context, String timestamp, String gateway,
                                      NetworkApi.ResultCallback<HJVerifyResponse> callback) {
        // No MAC id is sent on this path, only the timestamp and the given gateway.
        networkApi.verify(timestamp, null, gateway, new TypeReference<HJVerifyResponse>() {
        }, callback);
    }

    /**
     * Shared by login and register: writes the token and the business list first to AppPrefs, then
     * to AppSession.
     */
    private static void saveLogin(TokenUserIDResponse response, Context context) {
        UserTokenVO token = response.getBody().getUserTokenVo();
        prefs.saveUserToken(token, context);
        prefs.saveBusinessVOs(response.getBody().getUserBusinessVOs(), context);
        session.setUserToken(token);
        session.setBusinesses(response.getBody().getUserBusinessVOs());
    }
}
