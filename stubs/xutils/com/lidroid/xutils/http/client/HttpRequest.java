// Stand-in for xUtils 2: holds only the HTTP method enum that HttpUtils.send and sendSync take.
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
