// Stand-in for xUtils 2: the result of a successful request (body text or downloaded file) and
// the HTTP status code.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
