// Stand-in for xUtils 2: HTTP requests and file downloads over HttpURLConnection on background
// threads, with callbacks delivered on the main thread. A non-2xx status is a failure whose
// HttpException code is the status and whose message is the error body (or the reason phrase
// if the body is empty); failures without a response have code 0.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final long PROGRESS_INTERVAL_NS = 200000000L;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // T must be String: the result is the response body as text.
    @SuppressWarnings("unchecked")
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        deliver(handler, callBack::onStart);
        // This stub makes one attempt per request and never calls onLoading for send; xUtils
        // retries a failed request, three times by default, and reports progress through onLoading
        // while the body is read.
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = open(method, url, params, null);
                try {
                    int status = checkStatus(conn);
                    String body = new ResponseStream(conn.getInputStream(), charsetOf(conn)).readString();
                    ResponseInfo<T> info = new ResponseInfo<T>((T) body, status);
                    deliver(handler, () -> callBack.onSuccess(info));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    // Blocks the calling thread; do not call it on the main thread.
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            HttpURLConnection conn = open(method, url, params, null);
            checkStatus(conn);
            return new ResponseStream(conn.getInputStream(), charsetOf(conn));
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(e);
        }
    }

    // With autoResume, an existing target file is continued with a Range request (and started
    // over if the server ignores or refuses the range). With autoRename, the finished file is
    // renamed to the name from Content-Disposition or the URL path.
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
            final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        deliver(handler, callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                File file = new File(target);
                long existing = autoResume && file.isFile() ? file.length() : 0;
                HttpURLConnection conn = open(HttpRequest.HttpMethod.GET, url, null,
                        existing > 0 ? "bytes=" + existing + "-" : null);
                if (existing > 0 && conn.getResponseCode() == 416) {
                    conn.disconnect();
                    existing = 0;
                    conn = open(HttpRequest.HttpMethod.GET, url, null, null);
                }
                try {
                    int status = checkStatus(conn);
                    boolean append = existing > 0 && status == 206;
                    long current = append ? existing : 0;
                    long length = parseLength(conn.getHeaderField("Content-Length"));
                    final long total = length < 0 ? -1 : current + length;
                    File parent = file.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long lastReport = 0;
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (handler.isCancelled()) {
                                return;
                            }
                            out.write(buffer, 0, n);
                            current += n;
                            long now = System.nanoTime();
                            if (now - lastReport >= PROGRESS_INTERVAL_NS) {
                                lastReport = now;
                                final long loaded = current;
                                deliver(handler, () -> callBack.onLoading(total, loaded, false));
                            }
                        }
                    }
                    final long loaded = current;
                    deliver(handler, () -> callBack.onLoading(total, loaded, false));
                    File result = autoRename ? rename(file, conn.getHeaderField("Content-Disposition"), url) : file;
                    ResponseInfo<File> info = new ResponseInfo<File>(result, status);
                    deliver(handler, () -> callBack.onSuccess(info));
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                fail(handler, callBack, e);
            }
        });
        return handler;
    }

    private void deliver(final HttpHandler<?> handler, final Runnable callback) {
        mainHandler.post(() -> {
            if (!handler.isCancelled()) {
                callback.run();
            }
        });
    }

    private void fail(HttpHandler<?> handler, final RequestCallBack<?> callBack, Exception e) {
        final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
        deliver(handler, () -> callBack.onFailure(error, error.getMessage()));
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params,
            String range) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        HttpEntity entity = null;
        if (params != null) {
            for (Header header : params.getHeaders()) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            entity = params.getEntity();
        }
        if (entity != null && method == HttpRequest.HttpMethod.POST) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            long length = entity.getContentLength();
            if (length >= 0 && length <= Integer.MAX_VALUE) {
                conn.setFixedLengthStreamingMode((int) length);
            }
            try (OutputStream out = conn.getOutputStream()) {
                entity.writeTo(out);
            }
        }
        return conn;
    }

    private static int checkStatus(HttpURLConnection conn) throws Exception {
        int status = conn.getResponseCode();
        if (status / 100 != 2) {
            String message = new ResponseStream(conn.getErrorStream(), charsetOf(conn)).readString();
            if (message.length() == 0) {
                message = conn.getResponseMessage();
            }
            conn.disconnect();
            throw new HttpException(status, message);
        }
        return status;
    }

    private static String charsetOf(HttpURLConnection conn) {
        String contentType = conn.getContentType();
        int index = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (index < 0) {
            return "UTF-8";
        }
        String charset = contentType.substring(index + "charset=".length()).split(";")[0];
        return charset.replace("\"", "").trim();
    }

    private static long parseLength(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static File rename(File file, String disposition, String url) throws Exception {
        String name;
        int index = disposition == null ? -1 : disposition.indexOf("filename=");
        if (index >= 0) {
            name = disposition.substring(index + "filename=".length()).split(";")[0].replace("\"", "").trim();
        } else {
            String path = new URL(url).getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        File renamed = new File(file.getAbsoluteFile().getParentFile(), new File(name).getName());
        if (name.length() == 0 || renamed.equals(file.getAbsoluteFile()) || !file.renameTo(renamed)) {
            return file;
        }
        return renamed;
    }
}
