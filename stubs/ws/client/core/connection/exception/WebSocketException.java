// Stand-in for the RTC SDK's WebSocket client exception (ws.client.core): thrown by connect for a
// bad URL or a connection already open.
package ws.client.core.connection.exception;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
