// Stand-in for xUtils 2: handle of a running request. cancel() stops it; after that no callback
// of the request is delivered, and a download keeps the bytes written so far.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
