// Stand-in for the RTC SDK's WebSocket client callback class (ws.client.core): override what is needed.
package ws.client.core.connection;

public class WebSocketHandler {
    public void onOpen() {
    }

    /** code is one of the WebSocket.CLOSE_* values. */
    public void onClose(int code, String reason) {
    }

    public void onMessage(String payload) {
    }
}
