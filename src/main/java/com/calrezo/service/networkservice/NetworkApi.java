/*
 * Each endpoint method builds an ordered parameter map with params and a URL with serviceUrl, or
 * with boxUrl for the Wi-Fi box, and hands both to post. post sends them asynchronously through
 * xUtils. Replies go to deliver, which lets ServerErrorHandler judge the reply and show errors on
 * the screen set through setContext, then parses the reply for the callback. The instance is a
 * singleton made on first use, and its context and key are shared by all requests, so each request
 * captures them when it is sent.
 */
package com.calrezo.service.networkservice;

import android.content.Context;

import com.calrezo.common.AppSession;
import com.calrezo.main.util.ServerErrorHandler;
import com.calrezo.service.networkservice.httpmodel.EditPersonalInfoRequest;
import com.calrezo.service.networkservice.httpmodel.UploadFileRequest;
import com.calrezo.tools.Logger;
import com.calrezo.tools.http.NetworkService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口。Every request is a JSON POST of its named parameters to
 * http://{apiHost}/hj.server/services/{area}/{method}; the reply is the envelope
 * {errorCode, errorMsg, body}. Code "1" is success and goes to onSuccess2 with the reply parsed
 * into the requested type (a String or Object reply is the envelope's body itself); any other
 * code is shown through ServerErrorHandler and goes to onFailure2 with the code as the message.
 * A check whose answer is the code itself (validatePhoneNumber, isSimilarBusiness, verifyBCouponCode) hands every reply to onSuccess2.
 */
public class NetworkApi {

    private static final String TAG = "HJNetworkService";

    /** 服务器地址 */
    public static String apiHost = "appapi.example";
    public static String testApiHost = "testapi.example";
    /** 分享页面地址 */
    public static String h5Host = "appapi.example";
    /** 盒子命令端口 */
    public static int boxPort = 80;

    /**
     * Made on the first getInstance, which is synchronized so that two threads cannot each make
     * one.
     */
    private static NetworkApi instance;

    /**
     * One HttpUtils sends every request, both the asynchronous posts and the synchronous one in
     * recordUserInfo.
     */
    private final HttpUtils httpUtils = new HttpUtils();
    private final NetworkService jsonService = new NetworkService();
    /**
     * Screen and key for error display, set by setContext and read by post at send time.
     */
    private Context context;
    private String key;

    public static synchronized NetworkApi getInstance() {
        if (instance == null) {
            instance = new NetworkApi();
        }
        return instance;
    }

    /**
     * 请求结果回调
     */
    public interface ResultCallback<T> {
        /**
         * method is the endpoint name given to post, so one callback can serve several requests.
         */
        void onSuccess2(String method, T response);

        void onFailure2(HttpException error, String msg);
    }

    /**
     * True when onFailure2 reports a failed connection (an exception or an HTTP error status),
     * false for a refusal, whose message ServerErrorHandler has already shown.
     */
    public static boolean isConnectionFailure(HttpException error) {
        // A connection failure from xUtils carries a cause or a status code; the refusals made in
        // deliver are built from the code string alone, with no cause.
        return error.getCause() != null || error.getExceptionCode() != 0;
    }

    /**
     * The screen on top: error messages of the following replies are shown on it.
     */
    public void setContext(Context context, String key) {
        // Applies only to requests sent from now on; requests already sent keep the screen they
        // captured.
        this.context = context;
        this.key = key;
    }

    private static Map<String, Object> params(Object... pairs) {
        // LinkedHashMap keeps the argument order in the map. Arguments alternate name and value,
        // so params("a", 1, "b", 2) gives {a=1, b=2}. An odd count reads past the end of the array
        // and throws.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String serviceUrl(String area, String method) {
        // For area "user" and method "login" the path is /hj.server/services/user/login on
        // apiHost, which is read anew on every call.
        return "http://" + apiHost + "/hj.server/services/" + area + "/" + method;
    }

    private RequestParams buildRequest(Map<String, Object> params) {
        // The JSON text and the session's city names go to buildParamsWithCookies, and the header
        // then marks the body as UTF-8 JSON.
        RequestParams request = jsonService.buildParamsWithCookies(jsonService.toJson(params),
                AppSession.getInstance().getCityNames());
        request.addHeader("Content-Type", "application/json; charset=UTF-8");
        return request;
    }

    /** The Wi-Fi box answers its commands at the phone's Wi-Fi gateway on this port. */
    private static String boxUrl(String gateway, String method) {
        // For gateway G and method "verify" the URL is G, then boxPort, then /verify, so the box
        // is reached on the local network and not through apiHost.
        return "http://" + gateway + ":" + boxPort + "/" + method;
    }

    private <T> void post(String url, final String method, Map<String, Object> params, final boolean answerInCode,
                          final TypeReference<T> type, final ResultCallback<T> callback) {
        // Copied now because the callback runs later, when setContext may already point to another
        // screen.
        final Context requestContext = context;
        final String requestKey = key;
        Logger.log(TAG, "request " + method);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, buildRequest(params),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Code-answered checks skip ServerErrorHandler: no error is shown, and the
                        // whole envelope is parsed into the requested type so the caller can read
                        // its code. With no callback, the reply goes to deliver, which still shows
                        // errors.
                        if (answerInCode && callback != null) {
                            callback.onSuccess2(method, jsonService.fromJson(responseInfo.result, type));
                        } else {
                            deliver(responseInfo.result, method, requestContext, requestKey, type, callback);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures are only logged here; the callback decides what to
                        // show, for example by using isConnectionFailure.
                        Logger.log(TAG, method + " failed: " + msg);
                        if (callback != null) {
                            callback.onFailure2(error, msg);
                        }
                    }
                });
    }

    private <T> void deliver(String json, String method, Context requestContext, String requestKey,
                             TypeReference<T> type, ResultCallback<T> callback) {
        // Runs before the callback check, so errors are shown even when no one waits for the
        // reply.
        boolean success = ServerErrorHandler.handleResponse(json, requestContext, requestKey);
        if (callback == null) {
            return;
        }
        if (success) {
            callback.onSuccess2(method, parse(json, type));
        } else {
            // A refusal reaches onFailure2 with the code both as the exception's message and as
            // msg; unreadable JSON gives null for both.
            String code = errorCode(json);
            callback.onFailure2(new HttpException(code), code);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T parse(String json, TypeReference<T> type) {
        Type target = type.getType();
        // String and Object replies get the envelope's body as text, or "" when it has none; with
        // body "ok" the callback receives "ok". Any other type is parsed from the whole envelope.
        if (target == String.class || target == Object.class) {
            try {
                return (T) new JSONObject(json).optString("body");
            } catch (JSONException e) {
                return null;
            }
        }
        return jsonService.fromJson(json, type);
    }

    private static String errorCode(String json) {
        try {
            // getString throws when the key is missing, so a missing code also gives null.
            return new JSONObject(json).getString("errorCode");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 上传用户浏览记录。Runs on the caller's thread and waits for the reply.
     */
    public boolean recordUserInfo(String userId, String deviceModel, HashMap<String, Object> records,
                                  String deviceId, TypeReference<String> type, ResultCallback<String> callback) {
        // Blocks until the reply arrives, so it must run off the main thread, where Android
        // refuses network calls. It returns true only when the envelope's code is "1"; any other
        // reply and any exception give false, and nothing is shown.
        try {
            String json = httpUtils.sendSync(HttpRequest.HttpMethod.POST, serviceUrl("app", "recordUserInfo"),
                    buildRequest(params("userId", userId, "deviceModel", deviceModel, "records", records,
                            "deviceId", deviceId))).readString();
            return "1".equals(errorCode(json));
        } catch (Exception e) {
            Logger.log(TAG, "recordUserInfo failed: " + e.getMessage());
            return false;
        }
    }


    /**
     * Takes no parameters, so params() gives an empty map; as with every call where answerInCode
     * is false, the reply goes through deliver.
     */
    public <T> void findNewsCategories(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findNewsCategories"), "findNewsCategories", params(), false, replyType, callback);
    }

    /**
     * Posts code, phone and password, in that order, to user/resetPasswordV1_0_2; a refusal
     * reaches onFailure2 with its error code.
     */
    public <T> void resetPasswordV1_0_2(String code, String phone, String password, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "resetPasswordV1_0_2"), "resetPasswordV1_0_2", params("code", code, "phone", phone, "password", password), false, replyType, callback);
    }

    /**
     * type is an int and is boxed into the map; the six values go to user/changeUserPhoneV1_0_2 in
     * argument order.
     */
    public <T> void changeUserPhoneV1_0_2(String userId, String phone, String token, String smsCode, String clientId, int type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "changeUserPhoneV1_0_2"), "changeUserPhoneV1_0_2", params("userId", userId, "phone", phone, "token", token, "smsCode", smsCode, "clientId", clientId, "type", type), false, replyType, callback);
    }

    /**
     * Sends status and isFake as ints beside the address, both MAC values and the remark, to
     * security/securityCheck.
     */
    public <T> void securityCheck(String userId, String address, String macId, String hMacId, int status, String remark, int isFake, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "securityCheck"), "securityCheck", params("userId", userId, "address", address, "macId", macId, "hMacId", hMacId, "status", status, "remark", remark, "isFake", isFake), false, replyType, callback);
    }

    /**
     * Twenty-seven named values go to business/registerBusinessV2_2; each name must stay directly
     * before its value, or the pairs shift and names turn into values.
     */
    public <T> void registerBusinessV2_2(String userId, String token, int storeType, String link, String category, String businessName, String phoneNumber, String address, String provinceCode, String cityCode, String countyCode, String licenseCode, String storeImg, String licenseImg, Integer tables, Integer floors, Integer rooms, String area, String headBusinessId, String deviceModel, String hardware, String linkImg, Integer positionId, String longitude, String latitude, String streetImg, String contact, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "registerBusinessV2_2"), "registerBusinessV2_2", params("userId", userId, "token", token, "storeType", storeType, "link", link, "category", category, "businessName", businessName, "phoneNumber", phoneNumber, "address", address, "provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode, "licenseCode", licenseCode, "storeImg", storeImg, "licenseImg", licenseImg, "tables", tables, "floors", floors, "rooms", rooms, "area", area, "headBusinessId", headBusinessId, "deviceModel", deviceModel, "hardware", hardware, "linkImg", linkImg, "positionId", positionId, "longitude", longitude, "latitude", latitude, "streetImg", streetImg, "contact", contact), false, replyType, callback);
    }

    /**
     * Sends businessId with userId and token to business/findBusinessDetailV2_1.
     */
    public <T> void findBusinessDetailV2_1(String userId, String token, String businessId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findBusinessDetailV2_1"), "findBusinessDetailV2_1", params("userId", userId, "token", token, "businessId", businessId), false, replyType, callback);
    }

    /**
     * Has the same fields as registerBusinessV2_2 without storeType, headBusinessId, deviceModel,
     * hardware and linkImg, adds businessId, and sends area as an Integer instead of a String.
     */
    public <T> void updateBusiness(String userId, String token, String businessId, String link, String category, String businessName, String phoneNumber, String address, String licenseCode, String storeImg, String licenseImg, Integer tables, Integer floors, Integer rooms, Integer area, String provinceCode, String cityCode, String countyCode, Integer positionId, String longitude, String latitude, String streetImg, String contact, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "updateBusiness"), "updateBusiness", params("userId", userId, "token", token, "businessId", businessId, "link", link, "category", category, "businessName", businessName, "phoneNumber", phoneNumber, "address", address, "licenseCode", licenseCode, "storeImg", storeImg, "licenseImg", licenseImg, "tables", tables, "floors", floors, "rooms", rooms, "area", area, "provinceCode", provinceCode, "cityCode", cityCode, "countyCode", countyCode, "positionId", positionId, "longitude", longitude, "latitude", latitude, "streetImg", streetImg, "contact", contact), false, replyType, callback);
    }

    /**
     * Answered in its code: answerInCode is true, so the whole envelope is parsed into replyType
     * and no error is shown, which leaves the caller to read errorCode.
     */
    public <T> void isSimilarBusiness(String businessId, String userId, String token, String category, String businessName, String phoneNumber, int positionId, String longitude, String latitude, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "isSimilarBusiness"), "isSimilarBusiness", params("businessId", businessId, "userId", userId, "token", token, "category", category, "businessName", businessName, "phoneNumber", phoneNumber, "positionId", positionId, "longitude", longitude, "latitude", latitude), true, replyType, callback);
    }

    /**
     * Sends the applicant's name, leaveMsg and licenseCode with the business details to
     * business/submitBussiness.
     */
    public <T> void submitBussiness(String userId, String businessId, String token, String deviceId, String name, String category, String businessName, String phoneNumber, String leaveMsg, String licenseCode, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "submitBussiness"), "submitBussiness", params("userId", userId, "businessId", businessId, "token", token, "deviceId", deviceId, "name", name, "category", category, "businessName", businessName, "phoneNumber", phoneNumber, "leaveMsg", leaveMsg, "licenseCode", licenseCode), false, replyType, callback);
    }

    /**
     * Sends clientInfo and appVersion with the business id to box/findPluginsByBid on apiHost.
     */
    public <T> void findPluginsByBid(String userId, String token, String businessId, String clientInfo, String appVersion, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("box", "findPluginsByBid"), "findPluginsByBid", params("userId", userId, "token", token, "businessId", businessId, "clientInfo", clientInfo, "appVersion", appVersion), false, replyType, callback);
    }

    /**
     * Looks up one box by macId through box/findBoxManageInfo.
     */
    public <T> void findBoxManageInfo(String userId, String token, String macId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("box", "findBoxManageInfo"), "findBoxManageInfo", params("userId", userId, "token", token, "macId", macId), false, replyType, callback);
    }

    /**
     * command is one of the maps made by the build methods below; it is nested as a single value
     * of the request map.
     */
    public <T> void redirectCommand(String userId, String businessId, String token, String macId, Map<String, Object> command, String timestamp, String deviceId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("box", "redirectCommand"), "redirectCommand", params("userId", userId, "businessId", businessId, "token", token, "macId", macId, "command", command, "timestamp", timestamp, "deviceId", deviceId), false, replyType, callback);
    }

    /**
     * Sent straight to the box at gateway through boxUrl, not to apiHost, and gateway is also
     * repeated in the body; single goes into the map as a boolean.
     */
    public <T> void requestTypeInfo(String token, String type, String gateway, boolean single, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(boxUrl(gateway, "requestTypeInfo"), "requestTypeInfo", params("token", token, "type", type, "gateway", gateway, "single", single), false, replyType, callback);
    }

    /**
     * A box call on the local gateway; ip, account and password are the same fields that
     * buildSetIpParams puts into a relayed command.
     */
    public <T> void setIp(String token, String type, String ip, String account, String password, String gateway, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(boxUrl(gateway, "setIp"), "setIp", params("token", token, "type", type, "ip", ip, "account", account, "password", password, "gateway", gateway), false, replyType, callback);
    }

    /**
     * A box call that sends only token and gateway.
     */
    public <T> void getNetInformation(String token, String gateway, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(boxUrl(gateway, "getNetInformation"), "getNetInformation", params("token", token, "gateway", gateway), false, replyType, callback);
    }

    /**
     * A box call with the same two parameters as getNetInformation, at the path getClients.
     */
    public <T> void getClients(String token, String gateway, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(boxUrl(gateway, "getClients"), "getClients", params("token", token, "gateway", gateway), false, replyType, callback);
    }

    /**
     * Signs in with phone, password and deviceId at user/login; unlike most calls it carries no
     * token.
     */
    public <T> void login(String phone, String password, String deviceId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "login"), "login", params("phone", phone, "password", password, "deviceId", deviceId), false, replyType, callback);
    }

    /**
     * Sends smsCode with phone and password to user/register.
     */
    public <T> void register(String phone, String password, String smsCode, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "register"), "register", params("phone", phone, "password", password, "smsCode", smsCode), false, replyType, callback);
    }

    /**
     * Sends only userId and token; with a String or Object replyType the callback gets just the
     * envelope's body.
     */
    public <T> void getPersonalInfo(String userId, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "getPersonalInfo"), "getPersonalInfo", params("userId", userId, "token", token), false, replyType, callback);
    }

    /**
     * A box call at gateway sending timestamp and macId; if the box does not answer, the call ends
     * in onFailure2 with the xUtils exception.
     */
    public <T> void verify(String timestamp, String macId, String gateway, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(boxUrl(gateway, "verify"), "verify", params("timestamp", timestamp, "macId", macId, "gateway", gateway), false, replyType, callback);
    }

    /**
     * Used by the claim form: the ID card sides and the comma-joined attachments are Base64
     * strings, and amount is a Long.
     */
    public <T> void submitClaim(String userId, String token, Long amount, String account, String reason, String idCardFront, String idCardBack, String attachement, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "submitClaim"), "submitClaim", params("userId", userId, "token", token, "amount", amount, "account", account, "reason", reason, "idCardFront", idCardFront, "idCardBack", idCardBack, "attachement", attachement), false, replyType, callback);
    }

    /**
     * tagIds is a list nested as one value of the map.
     */
    public <T> void addNewCustomer(String userId, String businessId, List<Long> tagIds, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "addNewCustomer"), "addNewCustomer", params("userId", userId, "businessId", businessId, "tagIds", tagIds), false, replyType, callback);
    }

    /**
     * Sends twelve fields to promotion/addPromotion; fatherFlag and promotionId are boxed types,
     * so the map can hold null for them.
     */
    public <T> void addPromotion(Integer fatherFlag, Long promotionId, String userId, String businessId, String title, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, String image, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "addPromotion"), "addPromotion", params("fatherFlag", fatherFlag, "promotionId", promotionId, "userId", userId, "businessId", businessId, "title", title, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel, "image", image), false, replyType, callback);
    }

    /**
     * Has the same fields as addPromotion plus cardType and totalCount, sent to
     * promotion/addTicket.
     */
    public <T> void addTicket(Integer fatherFlag, Long promotionId, String userId, String businessId, String title, int cardType, Integer totalCount, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, String image, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "addTicket"), "addTicket", params("fatherFlag", fatherFlag, "promotionId", promotionId, "userId", userId, "businessId", businessId, "title", title, "cardType", cardType, "totalCount", totalCount, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel, "image", image), false, replyType, callback);
    }

    /**
     * Posts businessId, token, userId and macId to app/awakenWeixin.
     */
    public <T> void awakenWeixin(String businessId, String token, String userId, String macId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "awakenWeixin"), "awakenWeixin", params("businessId", businessId, "token", token, "userId", userId, "macId", macId), false, replyType, callback);
    }

    /**
     * Sends routerId with userName and password to user/bindUidWithUser; no token is sent.
     */
    public <T> void bindUidWithUser(String routerId, String userName, String password, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "bindUidWithUser"), "bindUidWithUser", params("routerId", routerId, "userName", userName, "password", password), false, replyType, callback);
    }

    /**
     * Sends oldPassword and newPassword together with userId and token.
     */
    public <T> void changePassword(String userId, String oldPassword, String newPassword, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "changePassword"), "changePassword", params("userId", userId, "oldPassword", oldPassword, "newPassword", newPassword, "token", token), false, replyType, callback);
    }

    /**
     * Sends phone, ipAddress and macAddress with the business and user to
     * business/changeSuperAdmin.
     */
    public <T> void changeSuperAdmin(String userId, String businessId, String token, String phone, String ipAddress, String macAddress, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "changeSuperAdmin"), "changeSuperAdmin", params("userId", userId, "businessId", businessId, "token", token, "phone", phone, "ipAddress", ipAddress, "macAddress", macAddress), false, replyType, callback);
    }

    /**
     * promotionId is a Long and category an int; when replyType is String, the reply's body text
     * reaches onSuccess2.
     */
    public <T> void deletePromotion(Long promotionId, int category, String businessId, String userId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "deletePromotion"), "deletePromotion", params("promotionId", promotionId, "category", category, "businessId", businessId, "userId", userId), false, replyType, callback);
    }

    /**
     * Sends ticketId and time to promotion/deleteUserTicket.
     */
    public <T> void deleteUserTicket(String userId, String token, Long ticketId, String time, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "deleteUserTicket"), "deleteUserTicket", params("userId", userId, "token", token, "ticketId", ticketId, "time", time), false, replyType, callback);
    }

    /**
     * The whole request object is a single value under the key "request", so its fields are nested
     * rather than flat as in the other calls.
     */
    public <T> void editPersonalInfo(EditPersonalInfoRequest request, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "editPersonalInfo"), "editPersonalInfo", params("request", request), false, replyType, callback);
    }

    /**
     * Sends a single page value to app/fetchMallPage.
     */
    public <T> void fetchMallPage(String page, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "fetchMallPage"), "fetchMallPage", params("page", page), false, replyType, callback);
    }

    /**
     * Sends deviceModel and deviceInfo with userId and token to business/findAllCategories.
     */
    public <T> void findAllCategories(String userId, String token, String deviceModel, String deviceInfo, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findAllCategories"), "findAllCategories", params("userId", userId, "token", token, "deviceModel", deviceModel, "deviceInfo", deviceInfo), false, replyType, callback);
    }

    /**
     * Sends only userId and token, to business/findAllPositionType.
     */
    public <T> void findAllPositionType(String userId, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findAllPositionType"), "findAllPositionType", params("userId", userId, "token", token), false, replyType, callback);
    }

    /**
     * Takes no parameters and posts an empty map to statistics/findAllTags.
     */
    public <T> void findAllTags(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findAllTags"), "findAllTags", params(), false, replyType, callback);
    }

    /**
     * Sends areaId alone to statistics/findAreaTagByArea.
     */
    public <T> void findAreaTagByArea(String areaId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findAreaTagByArea"), "findAreaTagByArea", params("areaId", areaId), false, replyType, callback);
    }

    /**
     * Looks a business up by link instead of businessId, at business/findBusinessDetailByLink.
     */
    public <T> void findBusinessDetailByLink(String userId, String token, String link, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findBusinessDetailByLink"), "findBusinessDetailByLink", params("userId", userId, "token", token, "link", link), false, replyType, callback);
    }

    /**
     * Sends query as given to business/findBusinessList.
     */
    public <T> void findBusinessList(String userId, String token, String query, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findBusinessList"), "findBusinessList", params("userId", userId, "token", token, "query", query), false, replyType, callback);
    }

    /**
     * promotionId is a primitive long here, unlike the Long of the promotion editors, so a number
     * is always sent.
     */
    public <T> void findBusinessPromotionDetail(String userId, String token, String businessId, long promotionId, int type, String timestamp, String deviceId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findBusinessPromotionDetail"), "findBusinessPromotionDetail", params("userId", userId, "token", token, "businessId", businessId, "promotionId", promotionId, "type", type, "timestamp", timestamp, "deviceId", deviceId), false, replyType, callback);
    }

    /**
     * Sends the two cursors promotionCursor and otherCursor with pageSize, and the position as
     * Strings.
     */
    public <T> void findBusinessPromotionList(String userId, String token, String businessId, long promotionCursor, long otherCursor, int pageSize, String longitude, String latitude, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findBusinessPromotionList"), "findBusinessPromotionList", params("userId", userId, "token", token, "businessId", businessId, "promotionCursor", promotionCursor, "otherCursor", otherCursor, "pageSize", pageSize, "longitude", longitude, "latitude", latitude), false, replyType, callback);
    }

    /**
     * Sends oldestId and pageSize with userId and deviceInfo to security/findCheckHistory.
     */
    public <T> void findCheckHistory(String userId, String deviceInfo, long oldestId, int pageSize, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "findCheckHistory"), "findCheckHistory", params("userId", userId, "deviceInfo", deviceInfo, "oldestId", oldestId, "pageSize", pageSize), false, replyType, callback);
    }

    /**
     * Sends userId and token to security/findClaim.
     */
    public <T> void findClaim(String userId, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "findClaim"), "findClaim", params("userId", userId, "token", token), false, replyType, callback);
    }

    /**
     * Sends eleven values to promotion/findConversionCodeList; pageSize and pageIndex are ints and
     * the rest are Strings.
     */
    public <T> void findConversionCodeList(String userId, String codeType, String status, String date, String keyword, String businessId, int pageSize, int pageIndex, String startTime, String endTime, String promotionId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findConversionCodeList"), "findConversionCodeList", params("userId", userId, "codeType", codeType, "status", status, "date", date, "keyword", keyword, "businessId", businessId, "pageSize", pageSize, "pageIndex", pageIndex, "startTime", startTime, "endTime", endTime, "promotionId", promotionId), false, replyType, callback);
    }

    /**
     * date is passed as a String here, not as the Date that findJokes sends.
     */
    public <T> void findEffectiveDate(String userId, String token, String date, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "findEffectiveDate"), "findEffectiveDate", params("userId", userId, "token", token, "date", date), false, replyType, callback);
    }

    /**
     * Sends mode, pageSize, cursor and oldestId with the device and screen info to
     * news/findFunnyAnswerList.
     */
    public <T> void findFunnyAnswerList(String token, String userId, String deviceInfo, String screenInfo, int mode, int pageSize, long cursor, long oldestId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findFunnyAnswerList"), "findFunnyAnswerList", params("token", token, "userId", userId, "deviceInfo", deviceInfo, "screenInfo", screenInfo, "mode", mode, "pageSize", pageSize, "cursor", cursor, "oldestId", oldestId), false, replyType, callback);
    }

    /**
     * Sends category with the device details to business/findHeadBusiness.
     */
    public <T> void findHeadBusiness(String userId, String token, String category, String deviceModel, String deviceInfo, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findHeadBusiness"), "findHeadBusiness", params("userId", userId, "token", token, "category", category, "deviceModel", deviceModel, "deviceInfo", deviceInfo), false, replyType, callback);
    }

    /**
     * Takes no parameters and posts an empty map to app/findHomePage.
     */
    public <T> void findHomePage(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "findHomePage"), "findHomePage", params(), false, replyType, callback);
    }

    /**
     * photoId is a long; versionName and deviceId go along with it to news/findImageDetail.
     */
    public <T> void findImageDetail(String token, String userId, String deviceId, String versionName, long photoId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findImageDetail"), "findImageDetail", params("token", token, "userId", userId, "deviceId", deviceId, "versionName", versionName, "photoId", photoId), false, replyType, callback);
    }

    /**
     * Takes the same parameters in the same order as findFunnyAnswerList, at
     * news/findImageNewsList.
     */
    public <T> void findImageNewsList(String token, String userId, String deviceInfo, String screenInfo, int mode, int pageSize, long cursor, long oldestId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findImageNewsList"), "findImageNewsList", params("token", token, "userId", userId, "deviceInfo", deviceInfo, "screenInfo", screenInfo, "mode", mode, "pageSize", pageSize, "cursor", cursor, "oldestId", oldestId), false, replyType, callback);
    }

    /**
     * lastRefreshTime is a Date put into the map as it is; page and pageSize are Strings here.
     */
    public <T> void findJokes(String userId, String appKey, String appInfo, String page, String pageSize, Date lastRefreshTime, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findJokes"), "findJokes", params("userId", userId, "appKey", appKey, "appInfo", appInfo, "page", page, "pageSize", pageSize, "lastRefreshTime", lastRefreshTime), false, replyType, callback);
    }

    /**
     * promotionTypes is a list nested as one value; ten values in all go to
     * promotion/findMerchantPromotionList.
     */
    public <T> void findMerchantPromotionList(String userId, String keyword, String businessId, String status, String type, int channel, String category, List<Integer> promotionTypes, int pageSize, int pageIndex, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findMerchantPromotionList"), "findMerchantPromotionList", params("userId", userId, "keyword", keyword, "businessId", businessId, "status", status, "type", type, "channel", channel, "category", category, "promotionTypes", promotionTypes, "pageSize", pageSize, "pageIndex", pageIndex), false, replyType, callback);
    }

    /**
     * Sends the two cursors systemCursor and userCursor with msgType and the position to
     * user/findMessages.
     */
    public <T> void findMessages(String userId, String token, long systemCursor, int pageSize, int msgType, long userCursor, String longitude, String latitude, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "findMessages"), "findMessages", params("userId", userId, "token", token, "systemCursor", systemCursor, "pageSize", pageSize, "msgType", msgType, "userCursor", userCursor, "longitude", longitude, "latitude", latitude), false, replyType, callback);
    }

    /**
     * messageId is a long; posted to user/findMsgPrompt.
     */
    public <T> void findMsgPrompt(String userId, String token, long messageId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "findMsgPrompt"), "findMsgPrompt", params("userId", userId, "token", token, "messageId", messageId), false, replyType, callback);
    }

    /**
     * Has the same shape as findJokes plus channel and city, at news/findNews.
     */
    public <T> void findNews(String userId, String appKey, String appInfo, String channel, String city, String page, String pageSize, Date lastRefreshTime, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findNews"), "findNews", params("userId", userId, "appKey", appKey, "appInfo", appInfo, "channel", channel, "city", city, "page", page, "pageSize", pageSize, "lastRefreshTime", lastRefreshTime), false, replyType, callback);
    }

    /**
     * Sends nonce, deviceId and newsId to news/findNewsDetail, with no token.
     */
    public <T> void findNewsDetail(String userId, String nonce, String deviceId, String newsId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findNewsDetail"), "findNewsDetail", params("userId", userId, "nonce", nonce, "deviceId", deviceId, "newsId", newsId), false, replyType, callback);
    }

    /**
     * type and period are ints and the times are Strings; posted to
     * statistics/findPagedBusinessStatistics.
     */
    public <T> void findPagedBusinessStatistics(int type, String keyword, int pageSize, int pageIndex, String startTime, String endTime, int period, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findPagedBusinessStatistics"), "findPagedBusinessStatistics", params("type", type, "keyword", keyword, "pageSize", pageSize, "pageIndex", pageIndex, "startTime", startTime, "endTime", endTime, "period", period), false, replyType, callback);
    }

    /**
     * Sends tag with type and the paging values to statistics/findPagedByTag.
     */
    public <T> void findPagedByTag(int type, String tag, int pageSize, int pageIndex, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findPagedByTag"), "findPagedByTag", params("type", type, "tag", tag, "pageSize", pageSize, "pageIndex", pageIndex), false, replyType, callback);
    }

    /**
     * Sends nine values to statistics/findPagedStatisticsDetail.
     */
    public <T> void findPagedStatisticsDetail(int type, String keyword, String userId, String city, String channel, int pageSize, int pageIndex, String startTime, String endTime, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findPagedStatisticsDetail"), "findPagedStatisticsDetail", params("type", type, "keyword", keyword, "userId", userId, "city", city, "channel", channel, "pageSize", pageSize, "pageIndex", pageIndex, "startTime", startTime, "endTime", endTime), false, replyType, callback);
    }

    /**
     * promotionId is a String here, not a long; posted to promotion/findPromotionInfo.
     */
    public <T> void findPromotionInfo(String promotionId, int type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findPromotionInfo"), "findPromotionInfo", params("promotionId", promotionId, "type", type), false, replyType, callback);
    }

    /**
     * Sends the same two values as findPromotionInfo, at promotion/findPromotionSubBusiness.
     */
    public <T> void findPromotionSubBusiness(String promotionId, int type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findPromotionSubBusiness"), "findPromotionSubBusiness", params("promotionId", promotionId, "type", type), false, replyType, callback);
    }

    /**
     * redPointId is a long; posted to promotion/findRedPointPrompt.
     */
    public <T> void findRedPointPrompt(String userId, String token, long redPointId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findRedPointPrompt"), "findRedPointPrompt", params("userId", userId, "token", token, "redPointId", redPointId), false, replyType, callback);
    }

    /**
     * Sends businessId alone to business/findSubShops.
     */
    public <T> void findSubShops(String businessId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findSubShops"), "findSubShops", params("businessId", businessId), false, replyType, callback);
    }

    /**
     * Sends businessId alone to statistics/findTagGroupByBusiness.
     */
    public <T> void findTagGroupByBusiness(String businessId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("statistics", "findTagGroupByBusiness"), "findTagGroupByBusiness", params("businessId", businessId), false, replyType, callback);
    }

    /**
     * type is a String here, where findPromotionInfo sends an int.
     */
    public <T> void findTagsByPromotionId(String promotionId, String type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findTagsByPromotionId"), "findTagsByPromotionId", params("promotionId", promotionId, "type", type), false, replyType, callback);
    }

    /**
     * Sends oldestId and pageSize with the device info to promotion/findUPromotionList.
     */
    public <T> void findUPromotionList(String token, String userId, String deviceInfo, long oldestId, int pageSize, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findUPromotionList"), "findUPromotionList", params("token", token, "userId", userId, "deviceInfo", deviceInfo, "oldestId", oldestId, "pageSize", pageSize), false, replyType, callback);
    }

    /**
     * Sends longitude, oldestId, pageSize and type with userId and token to
     * promotion/findUTicketList.
     */
    public <T> void findUTicketList(String userId, String token, String longitude, long oldestId, int pageSize, int type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findUTicketList"), "findUTicketList", params("userId", userId, "token", token, "longitude", longitude, "oldestId", oldestId, "pageSize", pageSize, "type", type), false, replyType, callback);
    }

    /**
     * Sends the position and paging values as Strings plus a Date, to news/findVideos.
     */
    public <T> void findVideos(String userId, String longitude, String latitude, String page, String pageSize, Date lastRefreshTime, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("news", "findVideos"), "findVideos", params("userId", userId, "longitude", longitude, "latitude", latitude, "page", page, "pageSize", pageSize, "lastRefreshTime", lastRefreshTime), false, replyType, callback);
    }

    /**
     * Sends userId and token to app/getBannerPics.
     */
    public <T> void getBannerPics(String userId, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "getBannerPics"), "getBannerPics", params("userId", userId, "token", token), false, replyType, callback);
    }

    /**
     * One of the page-area calls, which all share this shape: an empty map posted to page/{name}.
     * With a String replyType, the callback receives only the body.
     */
    public <T> void getClaimsProcess(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getClaimsProcess"), "getClaimsProcess", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getClaimsScope.
     */
    public <T> void getClaimsScope(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getClaimsScope"), "getClaimsScope", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getCommonProblems.
     */
    public <T> void getCommonProblems(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getCommonProblems"), "getCommonProblems", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getIntroduceBox.
     */
    public <T> void getIntroduceBox(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getIntroduceBox"), "getIntroduceBox", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getIntroduceWiFi.
     */
    public <T> void getIntroduceWiFi(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getIntroduceWiFi"), "getIntroduceWiFi", params(), false, replyType, callback);
    }

    /**
     * Sends userId alone to app/getLatestVersion.
     */
    public <T> void getLatestVersion(String userId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "getLatestVersion"), "getLatestVersion", params("userId", userId), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getPrivacyPolicy.
     */
    public <T> void getPrivacyPolicy(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getPrivacyPolicy"), "getPrivacyPolicy", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getServiceAgreement.
     */
    public <T> void getServiceAgreement(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getServiceAgreement"), "getServiceAgreement", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getShopLocated.
     */
    public <T> void getShopLocated(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getShopLocated"), "getShopLocated", params(), false, replyType, callback);
    }

    /**
     * Sends categoryId with oldestId and a boxed pageSize to strategy/getStrategyList.
     */
    public <T> void getStrategyList(String userId, String token, String deviceInfo, String categoryId, long oldestId, Integer pageSize, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("strategy", "getStrategyList"), "getStrategyList", params("userId", userId, "token", token, "deviceInfo", deviceInfo, "categoryId", categoryId, "oldestId", oldestId, "pageSize", pageSize), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getUserGuide.
     */
    public <T> void getUserGuide(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getUserGuide"), "getUserGuide", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getUserRegister.
     */
    public <T> void getUserRegister(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getUserRegister"), "getUserRegister", params(), false, replyType, callback);
    }

    /**
     * Posts an empty map to page/getContactUs.
     */
    public <T> void getContactUs(TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("page", "getContactUs"), "getContactUs", params(), false, replyType, callback);
    }

    /**
     * Sends userId and version to app/initApp.
     */
    public <T> void initApp(String userId, String version, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "initApp"), "initApp", params("userId", userId, "version", version), false, replyType, callback);
    }

    /**
     * Has the same fields as addPromotion, but with promotionId after businessId; the map keeps
     * this order.
     */
    public <T> void savePromotion(Integer fatherFlag, String userId, String businessId, Long promotionId, String title, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, String image, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "savePromotion"), "savePromotion", params("fatherFlag", fatherFlag, "userId", userId, "businessId", businessId, "promotionId", promotionId, "title", title, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel, "image", image), false, replyType, callback);
    }

    /**
     * Like addTicket without image, at promotion/saveTicket.
     */
    public <T> void saveTicket(Integer fatherFlag, String userId, String businessId, Long promotionId, String title, int cardType, Integer totalCount, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "saveTicket"), "saveTicket", params("fatherFlag", fatherFlag, "userId", userId, "businessId", businessId, "promotionId", promotionId, "title", title, "cardType", cardType, "totalCount", totalCount, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel), false, replyType, callback);
    }

    /**
     * Goes to the box area on apiHost, not to the gateway; mode and modeValue are Strings.
     */
    public <T> void setSpeedLimit(String token, String mode, String modeValue, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("box", "setSpeedLimit"), "setSpeedLimit", params("token", token, "mode", mode, "modeValue", modeValue), false, replyType, callback);
    }

    /**
     * Sends routerId and businessName with token and businessId; no userId is sent.
     */
    public <T> void signBusinessContract(String token, String businessId, String routerId, String businessName, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "signBusinessContract"), "signBusinessContract", params("token", token, "businessId", businessId, "routerId", routerId, "businessName", businessName), false, replyType, callback);
    }

    /**
     * Has the same fields in the same order as addPromotion, at promotion/updatePromotion.
     */
    public <T> void updatePromotion(Integer fatherFlag, Long promotionId, String userId, String businessId, String title, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, String image, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "updatePromotion"), "updatePromotion", params("fatherFlag", fatherFlag, "promotionId", promotionId, "userId", userId, "businessId", businessId, "title", title, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel, "image", image), false, replyType, callback);
    }

    /**
     * Has the same fields in the same order as addTicket without image, at promotion/updateTicket.
     */
    public <T> void updateTicket(Integer fatherFlag, Long promotionId, String userId, String businessId, String title, int cardType, Integer totalCount, String beginDate, String endDate, String content, List<String> businessIds, List<Long> customerTypeIds, int channel, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "updateTicket"), "updateTicket", params("fatherFlag", fatherFlag, "promotionId", promotionId, "userId", userId, "businessId", businessId, "title", title, "cardType", cardType, "totalCount", totalCount, "beginDate", beginDate, "endDate", endDate, "content", content, "businessIds", businessIds, "customerTypeIds", customerTypeIds, "channel", channel), false, replyType, callback);
    }

    /**
     * As in editPersonalInfo, the request object is nested under "request".
     */
    public <T> void uploadFile(UploadFileRequest request, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "uploadFile"), "uploadFile", params("request", request), false, replyType, callback);
    }

    /**
     * Answered in its code: the whole envelope reaches onSuccess2 and no error is shown, even when
     * the server refuses.
     */
    public <T> void validatePhoneNumber(String phone, String type, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "validatePhoneNumber"), "validatePhoneNumber", params("phone", phone, "type", type), true, replyType, callback);
    }

    /**
     * Sends password with deviceId, userId and token; any code other than "1" arrives through
     * onFailure2.
     */
    public <T> void validateUserPassword(String userId, String token, String password, String deviceId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "validateUserPassword"), "validateUserPassword", params("userId", userId, "token", token, "password", password, "deviceId", deviceId), false, replyType, callback);
    }

    /**
     * Sends clientId, businessId and ticketId with token and userId to promotion/getCoupon.
     */
    public <T> void getCoupon(String token, String userId, String clientId, String businessId, String ticketId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "getCoupon"), "getCoupon", params("token", token, "userId", userId, "clientId", clientId, "businessId", businessId, "ticketId", ticketId), false, replyType, callback);
    }

    /**
     * Sends businessName, macId and address to app/reportPlugin.
     */
    public <T> void reportPlugin(String userId, String businessName, String macId, String address, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "reportPlugin"), "reportPlugin", params("userId", userId, "businessName", businessName, "macId", macId, "address", address), false, replyType, callback);
    }

    /**
     * Sends deviceId and macId to app/getConnectWifiPage.
     */
    public <T> void getConnectWifiPage(String userId, String deviceId, String macId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("app", "getConnectWifiPage"), "getConnectWifiPage", params("userId", userId, "deviceId", deviceId, "macId", macId), false, replyType, callback);
    }

    /**
     * Sends phone and clientId to user/getMsgCode.
     */
    public <T> void getMsgCode(String phone, String clientId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "getMsgCode"), "getMsgCode", params("phone", phone, "clientId", clientId), false, replyType, callback);
    }

    /**
     * Sends macId, qq and suggestion to user/sendFeedback.
     */
    public <T> void sendFeedback(String userId, String token, String macId, String qq, String suggestion, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("user", "sendFeedback"), "sendFeedback", params("userId", userId, "token", token, "macId", macId, "qq", qq, "suggestion", suggestion), false, replyType, callback);
    }

    /**
     * Sends userId and token to business/findPhoneById.
     */
    public <T> void findPhoneById(String userId, String token, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("business", "findPhoneById"), "findPhoneById", params("userId", userId, "token", token), false, replyType, callback);
    }

    /**
     * ticketId is a Long, sent with deviceId to promotion/findUTicketDetail.
     */
    public <T> void findUTicketDetail(String userId, String token, String deviceId, Long ticketId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "findUTicketDetail"), "findUTicketDetail", params("userId", userId, "token", token, "deviceId", deviceId, "ticketId", ticketId), false, replyType, callback);
    }

    /**
     * Sends appVersion with userId and token to strategy/getCarousel.
     */
    public <T> void getCarousel(String userId, String token, String appVersion, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("strategy", "getCarousel"), "getCarousel", params("userId", userId, "token", token, "appVersion", appVersion), false, replyType, callback);
    }

    /**
     * Sends strategyId and timestamp, with no token, to strategy/getStrategyDetail.
     */
    public <T> void getStrategyDetail(String userId, String strategyId, String timestamp, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("strategy", "getStrategyDetail"), "getStrategyDetail", params("userId", userId, "strategyId", strategyId, "timestamp", timestamp), false, replyType, callback);
    }

    /**
     * Sends six values to promotion/insertUserBlock.
     */
    public <T> void insertUserBlock(String userId, String token, String appVersion, String deviceId, String businessId, String categoryId, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "insertUserBlock"), "insertUserBlock", params("userId", userId, "token", token, "appVersion", appVersion, "deviceId", deviceId, "businessId", businessId, "categoryId", categoryId), false, replyType, callback);
    }

    /**
     * Sends name, idCard, address and phone with the user's id, token and device.
     */
    public <T> void uploadInsuranceInfo(String userId, String token, String deviceId, String name, String idCard, String address, String phone, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("security", "uploadInsuranceInfo"), "uploadInsuranceInfo", params("userId", userId, "token", token, "deviceId", deviceId, "name", name, "idCard", idCard, "address", address, "phone", phone), false, replyType, callback);
    }

    /**
     * Answered in its code like validatePhoneNumber, so the caller reads the envelope's code
     * itself.
     */
    public <T> void verifyBCouponCode(String userId, String businessId, String token, String timestamp, String code, TypeReference<T> replyType, ResultCallback<T> callback) {
        post(serviceUrl("promotion", "verifyBCouponCode"), "verifyBCouponCode", params("userId", userId, "businessId", businessId, "token", token, "timestamp", timestamp, "code", code), true, replyType, callback);
    }

    /** Box command relayed by redirectCommand: restart, reset or update (same as requestTypeInfo). */
    public Map<String, Object> buildTokenTypeParams(String token, String type) {
        // The "method" entry names the box call first; the other entries match requestTypeInfo's
        // fields without gateway and single.
        return params("method", "requestTypeInfo", "token", token, "type", type);
    }

    /** Box command relayed by redirectCommand: WAN settings (same as setIp). */
    public Map<String, Object> buildSetIpParams(String token, String type, String ip, String account, String password) {
        // Holds the method "setIp" plus setIp's fields without gateway.
        return params("method", "setIp", "token", token, "type", type, "ip", ip, "account", account, "password", password);
    }

    /** Box command relayed by redirectCommand: WAN state (same as getNetInformation). */
    public Map<String, Object> buildNetInformationParams(String token) {
        // Holds only the method name and the token.
        return params("method", "getNetInformation", "token", token);
    }

    /** Box command relayed by redirectCommand: connected clients (same as getClients). */
    public Map<String, Object> buildClientsParams(String token) {
        // Holds only the method name and the token, like buildNetInformationParams.
        return params("method", "getClients", "token", token);
    }

}
