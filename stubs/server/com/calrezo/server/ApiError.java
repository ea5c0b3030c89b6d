/*
 * Stand-in replacement for the app's backend server (test support, not part of the app).
 * A refused request: answered with its error code and Chinese message in the envelope.
 */
package com.calrezo.server;

/** A failure reply: errorCode other than "1" plus errorMsg. */
public class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Unknown or expired token. */
    public static final String BAD_TOKEN = "1001";
    /** Paged list: no more data. */
    public static final String NO_MORE_DATA = "1002";
    /** Input the server refuses (wrong password, wrong SMS code, phone taken...). */
    public static final String REFUSED = "1007";
    /** validatePhoneNumber: the phone already has an account (the code its callers test). */
    public static final String PHONE_REGISTERED = "1009";

    private final String code;

    public ApiError(String code, String message) {
        super(message);
        this.code = code;
    }

    public String code() {
        return code;
    }

    public static ApiError badToken() {
        return new ApiError(BAD_TOKEN, "登录已过期，请重新登录");
    }

    public static ApiError noMoreData() {
        return new ApiError(NO_MORE_DATA, "没有更多数据了");
    }

    public static ApiError refused(String message) {
        return new ApiError(REFUSED, message);
    }
}
