// Stand-in for the RTC SDK's WebSocket client interface (ws.client.core): the Connection API and the
// close codes this stand-in reports to WebSocketHandler.onClose.
package ws.client.core.connection;

import ws.client.core.connection.exception.WebSocketException;

public interface WebSocket {
    /** Closed on purpose, by either side. */
    int CLOSE_NORMAL = 1;
    /** The connection could not be opened. */
    int CLOSE_CANNOT_CONNECT = 2;
    /** An open connection broke. */
    int CLOSE_CONNECTION_LOST = 3;
    /** The server's TLS certificate was not accepted; reconnect with certificate checks skipped. */
    int CLOSE_CERT_VERIFY_FAILED = 8;

    interface Connection {
        /** skipVerify (named isSsl by the SDK) turns off TLS certificate and host name checks. */
        void connect(String wsUri, WebSocketHandler handler, boolean skipVerify) throws WebSocketException;

        void disconnect();

        void sendTextMessage(String payload);
    }
}
