/*
 * Performs one blocking HTTP request with a string body and returns the response text, recording
 * failure details on the instance instead of throwing. The constructor fixes the method, URL and
 * body, and setContentType is meant to be called before send. send opens an HttpURLConnection,
 * optionally gzips a POST body, and then reads either the success stream or the error stream. When
 * send returns null, getErrorMessage holds the reason.
 */
package com.qiniu.droid.rtplayer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

public class HttpSender {
    private final String method;
    private final String url;
    private final String body;
    /**
     * When null, send falls back to text/plain with UTF-8.
     */
    private String contentType;
    private String contentEncoding;
    /**
     * Set to 0 after a 200 reply, to the HTTP status for any other reply, and to -1 after an I/O
     * failure.
     */
    private int responseCode;
    private String errorMessage;

    public HttpSender(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the body only for HTTP 200; any other status, a timeout or an IOException yields
     * null.
     */
    public String send(boolean isGzip) {
        String response = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            // Starts empty, so a null body sends no bytes and the fixed-length mode below gets a
            // length of 0.
            byte[] data = new byte[0];
            if (body != null) {
                data = body.getBytes("UTF-8");
            }
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            // Both connecting and reading time out after 3 × 1000 = 3000 ms, which surfaces as
            // SocketTimeoutException.
            conn.setConnectTimeout(3 * 1000);
            conn.setReadTimeout(3 * 1000);
            boolean canOutput = false;
            if (method.equals("POST")) {
                conn.setDoOutput(true);
                // The length is fixed only for plain bodies, because the gzipped size is not yet
                // known here; gzip requests use the connection's default buffered output.
                if (!isGzip) {
                    conn.setFixedLengthStreamingMode(data.length);
                }
                canOutput = true;
            }

            if (contentType == null) {
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                conn.setRequestProperty("Content-Type", contentType);
            }

            if (contentEncoding != null) {
                conn.setRequestProperty("Content-Encoding", contentEncoding);
            }

            // A POST with an empty body writes nothing, and non-POST methods never open the output
            // stream.
            if (canOutput && data.length > 0) {
                OutputStream outStream = conn.getOutputStream();

                if (isGzip) {
                    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                    GZIPOutputStream gzipOut = new GZIPOutputStream(bytesOut);
                    gzipOut.write(data);
                    // Closing the gzip stream writes its trailer, so the buffered bytes form a
                    // complete gzip stream before they are sent.
                    gzipOut.close();
                    outStream.write(bytesOut.toByteArray());
                } else {
                    outStream.write(data);
                }

                outStream.flush();
                outStream.close();
            }
            int responseCode = conn.getResponseCode();

            // Any status other than 200, including other 2xx codes, takes the error branch.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                this.responseCode = 0;

                InputStream is = conn.getInputStream();
                response = readStream(is);
                is.close();
            } else {
                // getErrorStream can return null when there is no error body, so a placeholder
                // message naming the URL is stored instead.
                InputStream is = conn.getErrorStream();
                String responseText;

                if (is != null) {
                    responseText = readStream(is);
                    is.close();
                } else {
                    responseText = "NO ERROR RESPONSE FOR " + this.url;
                }

                this.responseCode = responseCode;
                this.errorMessage = responseText;
                PlayerLog.error("sendHttpMessage: response code = " + responseCode + ", response = " + responseText);
            }

            conn.disconnect();
        } catch (SocketTimeoutException ex) {
            this.responseCode = -1;
            this.errorMessage = ex.getMessage();
            PlayerLog.error("SocketTimeoutException: " + ex.getMessage());
        } catch (IOException ex) {
            this.responseCode = -1;
            this.errorMessage = ex.getMessage();
            PlayerLog.error("IOException: " + ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
