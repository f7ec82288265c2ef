/*
 * Builds URLs and form bodies from string maps and runs requests on a shared daemon thread pool.
 * get() and post() both lead to request(), which checks the URL and then, on a pool thread, opens
 * one connection per attempt and writes any body. A 2xx body is posted to onSuccess through the
 * main-looper handler; otherwise request() retries or stops, and posts the last error to
 * onFailure. Each request gives a callback at most one of the two answers, and a null callback
 * drops them.
 */
package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP requests on background threads (named "DHHttp-n"). The answer body goes to the callback's
 * onSuccess on the main thread; a non-2xx status or a failed connection goes to onFailure.
 */
public class DHHttpUtils {

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A cached pool starts threads as needed and reuses idle ones; as daemon threads they do not
     * keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter numbers threads DHHttp-1, DHHttp-2 and so on across the whole pool.
            Thread thread = new Thread(r, "DHHttp-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack) {
        get(context, url, params, callBack, 0, 0);
    }

    /**
     * A failed request (no answer or a 5xx status) is sent again up to retries more times,
     * retryDelaySeconds apart.
     */
    public static void get(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack,
                           int retries, int retryDelaySeconds) {
        // Params go into the query string, so a GET carries no body.
        request("GET", getUrlWithQueryString(url, params), null, callBack, retries, retryDelaySeconds);
    }

    /**
     * The params are sent as a form (application/x-www-form-urlencoded) body.
     */
    public static void post(Context context, String url, Map<String, String> params, DHHttpCallBack<?> callBack) {
        // A POST never retries; the params become the body and the URL is sent unchanged.
        request("POST", url, buildQuery(params), callBack, 0, 0);
    }

    /**
     * url?k=v&k2=v2 with keys and values URL-encoded as UTF-8; the url alone when there are no params.
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params) {
        String query = buildQuery(params);
        // A null URL comes back null, and request() then reports "empty url".
        if (url == null || query.length() == 0) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null keys are dropped; a null value encodes to "", giving "k=".
                if (entry.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Spaces become "+" and '&' becomes "%26", so "a b&c" becomes "a+b%26c" and a value
            // cannot split the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw fallback is not
            // reached in practice.
            return value;
        }
    }

    private static void request(final String method, final String url, final String body,
                                final DHHttpCallBack<?> callBack, final int retries, final int retryDelaySeconds) {
        // An empty URL fails at once with errorNo 0, without using a pool thread.
        if (DHTextUtils.isEmpty(url)) {
            deliverFailure(callBack, new IllegalArgumentException("empty url"), 0, "empty url");
            return;
        }
        // Only the part before '?' is logged, so parameter values stay out of the log.
        final String logUrl = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
        Log.d("http " + method + " " + logUrl);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                int code = 0;
                String message = null;
                // With retries 2, attempts 0, 1 and 2 run, three tries in all; a negative count
                // acts as 0.
                for (int attempt = 0; attempt <= Math.max(retries, 0); attempt++) {
                    if (attempt > 0) {
                        Log.d("http retry " + attempt + " " + logUrl);
                        if (retryDelaySeconds > 0) {
                            try {
                                // Multiplying by a long keeps a large delay from overflowing int.
                                Thread.sleep(retryDelaySeconds * 1000L);
                            } catch (InterruptedException e) {
                                // The interrupt flag is restored and retrying stops; the error
                                // from the last attempt is still delivered.
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    HttpURLConnection conn = null;
                    try {
                        // Each attempt opens a fresh connection, and finally disconnects it
                        // whatever the outcome.
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(TIMEOUT_MS);
                        conn.setReadTimeout(TIMEOUT_MS);
                        conn.setUseCaches(false);
                        conn.setRequestMethod(method);
                        if (body != null) {
                            byte[] bytes = body.getBytes("UTF-8");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                            // Fixed-length streaming sends a Content-Length header and streams the
                            // body instead of buffering it.
                            conn.setFixedLengthStreamingMode(bytes.length);
                            OutputStream out = conn.getOutputStream();
                            try {
                                out.write(bytes);
                            } finally {
                                out.close();
                            }
                        }
                        // This sends the request if it has not gone yet and waits for the status
                        // line.
                        code = conn.getResponseCode();
                        if (code >= 200 && code < 300) {
                            // Returning here skips the failure delivery after the loop; finally
                            // still disconnects.
                            deliverSuccess(callBack, read(conn.getInputStream()));
                            return;
                        }
                        // The server's error body, or "" when there is none, becomes the failure
                        // message.
                        message = read(conn.getErrorStream());
                        error = new IOException("HTTP " + code);
                        // Any non-2xx status below 500, such as 404, is final; only 5xx statuses
                        // go on to another attempt.
                        if (code < 500) {
                            break;
                        }
                    } catch (Exception e) {
                        // A thrown exception means no status was read, so errorNo goes back to 0
                        // even if an earlier attempt got a 5xx.
                        code = 0;
                        error = e;
                        message = e.getMessage() != null ? e.getMessage() : e.toString();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
                // With an empty error body the message falls back to the error's text, for example
                // "java.io.IOException: HTTP 503".
                if (DHTextUtils.isEmpty(message)) {
                    message = String.valueOf(error);
                }
                deliverFailure(callBack, error, code, message);
            }
        });
    }

    /**
     * Reads the whole stream and decodes it as UTF-8 whatever charset the response declares, then
     * closes the stream.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The raw type lets the String body be passed to onSuccess(T) whatever the callback's declared
     * T is.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverSuccess(final DHHttpCallBack callBack, final String body) {
        if (callBack == null) {
            return;
        }
        // Posting to the main looper runs the callback on the UI thread, after any work already
        // queued there.
        DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(body);
            }
        });
    }

    private static void deliverFailure(final DHHttpCallBack<?> callBack, final Throwable error,
                                       final int errorNo, final String message) {
        if (callBack == null) {
            return;
        }
        DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, errorNo, message);
            }
        });
    }
}
