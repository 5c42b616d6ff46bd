// Stand-in for the RTC SDK's WebSocket client (ws.client.core) on top of okhttp's WebSocket: text
// frames only. Failures reach the handler as onClose with CLOSE_CANNOT_CONNECT (never opened),
// CLOSE_CONNECTION_LOST (was open) or CLOSE_CERT_VERIFY_FAILED (TLS certificate refused); a close by
// either side gives CLOSE_NORMAL. Each connect gives one onClose at most.
package ws.client.core.connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import websocket.client.core.net.stats.ConnectStats;
import ws.client.core.connection.exception.WebSocketException;

/**
 * Opens a WebSocket through an okhttp client built for each connect call. A Measure object serves
 * as both its DNS resolver and socket factory, so each TCP connect on a socket it creates stores a
 * new ConnectStats carrying the latest lookup time. Listener turns okhttp callbacks into
 * WebSocketHandler calls, and through closeReported it reports at most one onClose for each
 * connect. connect sets the socket field; disconnect clears it, and so does dropIfCurrent when
 * that same socket closes or fails. connect throws while a socket is still held.
 */
public class WebSocketConnection implements WebSocket.Connection {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private volatile okhttp3.WebSocket socket;
    private volatile ConnectStats connectStats;

    @Override
    public synchronized void connect(String wsUri, WebSocketHandler handler, boolean skipVerify) throws WebSocketException {
        if (socket != null) {
            throw new WebSocketException("already connected");
        }
        String lower = wsUri == null ? "" : wsUri.toLowerCase();
        if (!lower.startsWith("ws://") && !lower.startsWith("wss://")) {
            throw new WebSocketException("unsupported scheme: " + wsUri);
        }
        Request request;
        try {
            request = new Request.Builder().url(wsUri).build();
        } catch (IllegalArgumentException e) {
            throw new WebSocketException("invalid url: " + wsUri);
        }
        Measure measure = new Measure();
        OkHttpClient.Builder builder = BASE_CLIENT.newBuilder().dns(measure).socketFactory(measure);
        if (skipVerify) {
            trustAll(builder);
        }
        socket = builder.build().newWebSocket(request, new Listener(handler));
    }

    @Override
    public synchronized void disconnect() {
        if (socket != null) {
            socket.close(1000, "disconnect");
            socket = null;
        }
    }

    @Override
    public void sendTextMessage(String payload) {
        okhttp3.WebSocket current = socket;
        if (current != null) {
            current.send(payload);
        }
    }

    /** Statistics of the latest connect attempt; null before the first one finishes connecting. */
    public ConnectStats getConnectStats() {
        return connectStats;
    }

    private synchronized void dropIfCurrent(okhttp3.WebSocket ws) {
        if (socket == ws) {
            socket = null;
        }
    }

    private static void trustAll(OkHttpClient.Builder builder) {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustAll}, null);
            builder.sslSocketFactory(context.getSocketFactory(), trustAll).hostnameVerifier((host, session) -> true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class Listener extends WebSocketListener {
        private final WebSocketHandler handler;
        private final AtomicBoolean closeReported = new AtomicBoolean();
        private volatile boolean opened;

        Listener(WebSocketHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            opened = true;
            handler.onOpen();
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            handler.onMessage(text);
        }

        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            dropIfCurrent(webSocket);
            if (closeReported.compareAndSet(false, true)) {
                handler.onClose(WebSocket.CLOSE_NORMAL, reason);
            }
        }

        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            dropIfCurrent(webSocket);
            int code = opened ? WebSocket.CLOSE_CONNECTION_LOST
                    : isCertificateFailure(t) ? WebSocket.CLOSE_CERT_VERIFY_FAILED : WebSocket.CLOSE_CANNOT_CONNECT;
            if (closeReported.compareAndSet(false, true)) {
                handler.onClose(code, String.valueOf(t.getMessage()));
            }
        }

        private boolean isCertificateFailure(Throwable t) {
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (c instanceof SSLPeerUnverifiedException || c instanceof CertificateException
                        || (c instanceof SSLHandshakeException && c.getCause() instanceof CertificateException)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Times the DNS lookup and the TCP connect of one connect call (okhttp's WebSocket has no event hooks). */
    private class Measure extends SocketFactory implements Dns {
        private volatile long dnsTime;

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            long start = System.currentTimeMillis();
            try {
                return Dns.SYSTEM.lookup(hostname);
            } finally {
                dnsTime = System.currentTimeMillis() - start;
            }
        }

        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress endpoint, int timeout) throws IOException {
                    long start = System.currentTimeMillis();
                    InetSocketAddress address = (InetSocketAddress) endpoint;
                    String node = address.getAddress().getHostAddress() + ":" + address.getPort();
                    try {
                        super.connect(endpoint, timeout);
                        connectStats = new ConnectStats(dnsTime, false, System.currentTimeMillis() - start, true, node);
                    } catch (IOException e) {
                        connectStats = new ConnectStats(dnsTime, false, System.currentTimeMillis() - start, false, node);
                        throw e;
                    }
                }
            };
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return SocketFactory.getDefault().createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return SocketFactory.getDefault().createSocket(address, port, localAddress, localPort);
        }
    }
}
