// Stand-in for the SMS verification SDK (cn.smssdk.SMSSDK). No SMS service can be reached here,
// so getVerificationCode issues a random 4-digit code for the phone and keeps it (read it with
// getIssuedCode); submitVerificationCode succeeds only with that code, which is then used up.
// Each outcome goes to every registered EventHandler on the main thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final Map<String, String> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String appKey;

    public static synchronized void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        if (!ready()) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalStateException("SMSSDK not initialised"));
        } else if (phone == null || phone.isEmpty()) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("no phone number"));
        } else {
            synchronized (SMSSDK.class) {
                CODES.put(key(country, phone), String.format("%04d", RANDOM.nextInt(10000)));
            }
            report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        }
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        boolean matched;
        synchronized (SMSSDK.class) {
            String issued = CODES.get(key(country, phone));
            matched = issued != null && issued.equals(code);
            if (matched) {
                CODES.remove(key(country, phone));
            }
        }
        if (matched) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("wrong verification code"));
        }
    }

    // The code issued for this phone and not yet used, or null.
    public static synchronized String getIssuedCode(String country, String phone) {
        return CODES.get(key(country, phone));
    }

    private static synchronized boolean ready() {
        return appKey != null;
    }

    private static String key(String country, String phone) {
        return country + ":" + phone;
    }

    private static void report(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : HANDLERS) {
                    handler.onEvent(event, result, data);
                }
            }
        });
    }
}
