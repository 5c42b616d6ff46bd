/*
 * Sends one HTTP request with a UTF-8 body and returns the response text. send first runs the URL
 * through resolveUrl, which may append an ip query parameter taken from QNRTCEnv's DnsManager. It
 * then writes the body, which may be gzipped, and reads either the success body or the error body.
 * Each send overwrites errorCode and errorMessage, so getErrorMessage describes only the latest
 * call.
 */
package com.qiniu.droid.rtc.helper;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.droid.rtc.QNRTCEnv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Logging;

public class HttpConnection {
    private final String method;
    private final String url;
    private final String body;
    private String contentType;
    private String contentEncoding;
    private int errorCode;
    private String errorMessage;

    /**
     * The method is compared with "POST" case-sensitively, so only exactly "POST" sends a body.
     * The body may be null.
     */
    public HttpConnection(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String type) {
        this.contentType = type;
    }

    /**
     * Returns text only for HTTP 200; every other outcome returns null and sets errorMessage.
     */
    public String send(boolean encodeGzip) {
        String responseText = null;
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(resolveUrl(url));
            connection = (HttpURLConnection) realUrl.openConnection();

            // A null body becomes an empty array, so nothing is written.
            byte[] postData = new byte[0];
            if (body != null) {
                postData = body.getBytes("UTF-8");
            }

            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Connecting and reading each time out after 3000 ms.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            boolean doOutput = false;
            if (method.equals("POST")) {
                doOutput = true;
                connection.setDoOutput(true);
                // Fixed-length mode is used only without gzip, because the compressed length is
                // not known until the body has been compressed.
                if (!encodeGzip) {
                    connection.setFixedLengthStreamingMode(postData.length);
                }
            }
            // When no content type has been set, the request is labelled as UTF-8 plain text.
            if (contentType == null) {
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (contentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", contentEncoding);
            }

            // Only a POST with a non-empty body opens the output stream; a GET never writes.
            if (doOutput && postData.length > 0) {
                OutputStream outStream = connection.getOutputStream();
                if (encodeGzip) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    GZIPOutputStream gos = new GZIPOutputStream(bos);
                    gos.write(postData);
                    // Closing the gzip stream writes its trailer, so this must happen before bos
                    // is read.
                    gos.close();
                    outStream.write(bos.toByteArray());
                } else {
                    outStream.write(postData);
                }
                outStream.flush();
                outStream.close();
            }

            // This call sends the request and waits for the status. Any code other than exactly
            // 200, including 204, takes the error branch.
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                errorCode = 0;
                InputStream responseStream = connection.getInputStream();
                responseText = readStream(responseStream);
                responseStream.close();
            } else {
                String response = null;
                // The error stream can be null when the server sent no error body, so a
                // placeholder message is used.
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    response = readStream(errorStream);
                    errorStream.close();
                } else {
                    response = "NO ERROR RESPONSE FOR " + url;
                }
                errorCode = 20107;
                errorMessage = response;
                Logging.e("HttpConnection", "sendHttpMessage: response code = " + responseCode + ", response = " + response);
            }
            connection.disconnect();
        } catch (SocketTimeoutException e) {
            errorCode = 20105;
            errorMessage = e.getMessage() + " to " + url;
            Logging.e("HttpConnection", "SocketTimeoutException: " + e.getMessage() + " to " + url);
        } catch (IOException e) {
            errorCode = 20106;
            errorMessage = e.getMessage();
            Logging.e("HttpConnection", "IOException: " + e.getMessage());
        } finally {
            // Disconnects on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseText;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The "\\A" delimiter makes the whole stream one token, so it reads everything at once. An
     * empty stream gives "". Decoding uses the platform default charset.
     */
    private String readStream(InputStream is) {
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Changes the URL only when a DnsManager exists and the host is not already an IP literal. On
     * any parse or lookup failure the URL is returned unchanged.
     */
    private String resolveUrl(String httpUrl) {
        try {
            URI url = new URI(httpUrl);
            if (QNRTCEnv.getDnsManager() != null && !DnsManager.validIP(url.getHost())) {
                try {
                    InetAddress[] inetAddresses = QNRTCEnv.getDnsManager().queryInetAdress(new Domain(url.getHost()));
                    if (inetAddresses.length > 0) {
                        // append the first resolved address as an "ip" query parameter
                        httpUrl += (url.getQuery() == null ? "?ip=" : "&ip=") + inetAddresses[0].toString().substring(1);
                    }
                } catch (IOException e) {
                    Logging.w("HttpConnection", "DnsManager query inet address failed");
                }
            }
        } catch (URISyntaxException e) {
            Logging.w("HttpConnection", "DnsManager query inet address failed");
        }

        return httpUrl;
    }
}
