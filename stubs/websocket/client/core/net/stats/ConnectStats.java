// Stand-in for the RTC SDK's WebSocket connect statistics (websocket.client.core): DNS time, TCP
// connect time and result, and the address connected to, measured on one connect.
package websocket.client.core.net.stats;

public class ConnectStats {
    private final long happyDnsResolveTime;
    private final boolean happyDnsTakeEffect;
    private final long socketConnectTime;
    private final boolean socketConnectSuccess;
    private final String socketNodeInfo;

    public ConnectStats(long happyDnsResolveTime, boolean happyDnsTakeEffect, long socketConnectTime,
                        boolean socketConnectSuccess, String socketNodeInfo) {
        this.happyDnsResolveTime = happyDnsResolveTime;
        this.happyDnsTakeEffect = happyDnsTakeEffect;
        this.socketConnectTime = socketConnectTime;
        this.socketConnectSuccess = socketConnectSuccess;
        this.socketNodeInfo = socketNodeInfo;
    }

    /** Milliseconds spent resolving the host. */
    public long getHappyDnsResolveTime() {
        return happyDnsResolveTime;
    }

    /** Whether the host was resolved through happy-dns; this client uses the system resolver. */
    public boolean isHappyDnsTakeEffect() {
        return happyDnsTakeEffect;
    }

    /** Milliseconds the TCP connect took. */
    public long getSocketConnectTime() {
        return socketConnectTime;
    }

    public boolean isSocketConnectSuccess() {
        return socketConnectSuccess;
    }

    /** "address:port" connected to, or null when no address was tried. */
    public String getSocketNodeInfo() {
        return socketNodeInfo;
    }
}
