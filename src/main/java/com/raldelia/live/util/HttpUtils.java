/*
 * Sends HTTP requests over HttpURLConnection and turns every outcome, failures included, into a
 * ResultMsg instead of an exception. The public methods build the URL or body and pass it to
 * exchange, which connects, writes, reads and sorts the reply. requestFromUrl and postHttp2 go
 * through runBlocking, which runs exchange directly off the main thread, or on a new thread that
 * the caller waits for when called on it. requestNetwork always uses its own thread and only logs.
 * Only postHttp2 asks for timeouts to come back as successful results whose content is a
 * status-like text.
 */
package com.raldelia.live.util;

import android.os.Looper;

import com.raldelia.live.Comm.ErrCode;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.bean.ResultMsg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Plain HTTP client. requestFromUrl and postHttp2 block until the reply is in; when called on the
 * main thread the exchange runs on a worker thread that the caller waits for.
 */
public class HttpUtils {
    private static final String TAG = "Hello.HttpUtils";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /** GET url (params, if any, appended as a query); content = response body text. */
    public static ResultMsg requestFromUrl(String url, Map<String, String> params) {
        String query = getRequestData(params).toString();
        final String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return runBlocking(() -> exchange("GET", fullUrl, null, null, null, false));
    }

    /** Form POST of params in the background; the result is only logged. */
    public static void requestNetwork(final String url, final Map<String, String> headers, final Map<String, String> params) {
        new Thread(() -> {
            byte[] body = getRequestData(params).toString().getBytes(StandardCharsets.UTF_8);
            ResultMsg result = exchange("POST", url, headers, body, "application/x-www-form-urlencoded", false);
            MyLog.d(TAG, "requestNetwork " + url + ": " + result.success + " " + result.msg);
        }).start();
    }

    /**
     * POST the binary request frame; content = response body text. A connect timeout gives the
     * content "500" and a read timeout "504", as RequestConnectionUtil expects.
     */
    public static ResultMsg postHttp2(final String url, final byte[] data) {
        return runBlocking(() -> exchange("POST", url, null, data, "application/octet-stream", true));
    }

    /** k=v&k=v, keys and values URL-encoded, null values sent as empty. */
    public static StringBuffer getRequestData(Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        if (params == null) {
            return sb;
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getRequestData: " + e.getMessage());
        }
        return sb;
    }

    private static ResultMsg runBlocking(Callable<ResultMsg> call) {
        try {
            // Off the main thread the call runs inline. On the main thread the network I/O moves
            // to a new thread, since Android rejects network access on the main thread, but
            // task.get() still holds the caller until the reply or a failure arrives.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return call.call();
            }
            FutureTask<ResultMsg> task = new FutureTask<>(call);
            new Thread(task).start();
            return task.get();
        } catch (Exception e) {
            // Any exception from the call or from the wait becomes a failed ResultMsg with
            // ErrCode.sys.
            return new ResultMsg(false, ErrCode.sys, "网络请求失败：" + e.getMessage());
        }
    }

    private static ResultMsg exchange(String method, String url, Map<String, String> headers, byte[] body,
                                      String contentType, boolean timeoutAsContent) {
        if (url == null || url.isEmpty()) {
            return new ResultMsg(false, ErrCode.sys, "请求地址为空");
        }
        HttpURLConnection conn = null;
        try {
            // Method, timeouts, headers and streaming mode must all be set before connect(),
            // because the connection rejects them afterwards.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // Sends a Content-Length header and streams the body as it is written instead of
                // buffering it.
                conn.setFixedLengthStreamingMode(body.length);
            }
            try {
                conn.connect();
            } catch (SocketTimeoutException e) {
                // Only postHttp2 sets timeoutAsContent, so it gets a success whose content is
                // "500"; other callers get a failure with code 500.
                return timeoutAsContent ? new ResultMsg(true, 0, "", "500") : new ResultMsg(false, 500, "服务器连接超时");
            }
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status;
            String text;
            try {
                status = conn.getResponseCode();
                // A status of 400 or above carries its body on the error stream, which can be
                // null; readAll then gives "".
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                text = readAll(in);
            } catch (SocketTimeoutException e) {
                return timeoutAsContent ? new ResultMsg(true, 0, "", "504") : new ResultMsg(false, 504, "接收数据超时");
            }
            if (status < 200 || status >= 300) {
                // Any status outside 200-299, such as 404, returns a failure with the status as
                // its code and the body kept as content.
                return new ResultMsg(false, status, "服务器返回错误：" + status, text);
            }
            return new ResultMsg(true, 0, "", text);
        } catch (Exception e) {
            MyLog.e(TAG, method + " " + url + ": " + e.getMessage());
            return new ResultMsg(false, ErrCode.sys, "网络请求失败：" + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every return path, timeouts included.
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // Decodes as UTF-8 whatever charset the server declares; the try block closes the
            // stream.
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
