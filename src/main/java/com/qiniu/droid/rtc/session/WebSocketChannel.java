/*
 * Carries signalling over a text WebSocket, driven from one Handler thread. The state moves from
 * NEW to CONNECTED when the socket opens, then to AUTHORIZED when onAuthorized is called, and to
 * CLOSED or ERROR on shutdown or failure. Messages sent before authorization are queued and
 * flushed at that point. Socket callbacks are reposted to the handler before reaching the
 * WebSocketObserver. A lock-guarded closeReceived flag lets disconnect wait briefly for the close
 * and drops duplicate close events.
 */
package com.qiniu.droid.rtc.session;

import ws.client.core.connection.WebSocket;
import ws.client.core.connection.WebSocketConnection;
import ws.client.core.connection.WebSocketHandler;
import ws.client.core.connection.exception.WebSocketException;

import android.os.Handler;

import java.util.LinkedList;

import org.webrtc.Logging;

public class WebSocketChannel extends WebSocketHandler {
    private final Handler handler;
    private WebSocket.Connection socket;
    /**
     * Messages queued by send while the state is NEW or CONNECTED, kept in send order.
     */
    private final LinkedList<String> pendingMessages;
    private WebSocketObserver observer;
    private ConnectionState state;
    private String connectUrl;
    /**
     * Set by the first onClose after each connect and read by the wait in disconnect; always
     * accessed under lock.
     */
    private boolean closeReceived;
    private final Object lock = new Object();

    public WebSocketChannel(Handler handler, WebSocketObserver observer) {
        this.handler = handler;
        this.observer = observer;
        this.socket = new WebSocketConnection();
        this.pendingMessages = new LinkedList<>();
        this.state = WebSocketChannel.ConnectionState.NEW;
    }

    public WebSocketChannel.ConnectionState getState() {
        return this.state;
    }

    /**
     * Runs only from NEW or CLOSED; in any other state the call just logs. Resetting closeReceived
     * lets the next close be reported. A failing connect is reported through reportError rather
     * than thrown.
     */
    public void connect(String wsUrl, boolean isSsl) {
        this.checkOnValidThread();
        if (this.state != WebSocketChannel.ConnectionState.NEW && this.state != WebSocketChannel.ConnectionState.CLOSED) {
            Logging.e("WebSocketChannel", "WebSocket is already connected.");
        } else {
            this.connectUrl = wsUrl;
            synchronized (lock) {
                this.closeReceived = false;
            }
            Logging.d("WebSocketChannel", "Connecting WebSocket");

            try {
                this.socket.connect(this.connectUrl, this, isSsl);
            } catch (WebSocketException e) {
                this.reportError("WebSocket connection error: " + e.getMessage());
            }

        }
    }

    /**
     * The state switches before the queue is flushed, so any later send call goes straight out.
     */
    public void onAuthorized() {

        this.state = WebSocketChannel.ConnectionState.AUTHORIZED;

        for (String msg : pendingMessages) {
            this.sendMessageNow(msg);
        }

        pendingMessages.clear();
    }

    /**
     * When authorized, waitMsg goes out first and the state drops to CONNECTED so that the close
     * below runs. In NEW or CLOSED the socket is left alone.
     */
    public void disconnect(String waitMsg, boolean wait) {
        this.checkOnValidThread();
        Logging.i("WebSocketChannel", "Disconnect WebSocket. State: " + this.state);
        if (this.state == WebSocketChannel.ConnectionState.AUTHORIZED) {
            this.send(waitMsg);
            this.state = WebSocketChannel.ConnectionState.CONNECTED;
        }

        if (this.state == WebSocketChannel.ConnectionState.CONNECTED || this.state == WebSocketChannel.ConnectionState.ERROR) {
            this.socket.disconnect();
            this.state = WebSocketChannel.ConnectionState.CLOSED;
            // The break ends the loop after one wait, so the caller blocks for at most about 500
            // ms. Only an interrupt makes it loop back and wait again.
            if (wait) {
                synchronized (lock) {
                    while (!closeReceived) {
                        try {
                            lock.wait(500);
                            break;
                        } catch (InterruptedException e) {
                            Logging.e("WebSocketChannel", "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }

        Logging.i("WebSocketChannel", "Disconnecting WebSocket done.");
    }

    /**
     * Performs the same close as disconnect, without the farewell message or the wait. An
     * AUTHORIZED channel is left open.
     */
    public void disconnectFast() {
        this.checkOnValidThread();
        Logging.i("WebSocketChannel", "Disconnect WebSocket. State: " + this.state);

        if (this.state == WebSocketChannel.ConnectionState.CONNECTED || this.state == WebSocketChannel.ConnectionState.ERROR) {
            this.socket.disconnect();
            this.state = WebSocketChannel.ConnectionState.CLOSED;
        }

        Logging.i("WebSocketChannel", "Disconnecting WebSocket done.");
    }

    /**
     * In CLOSED or ERROR the message is only logged and dropped.
     */
    public void send(String message) {
        this.checkOnValidThread();
        switch (this.state) {
            case AUTHORIZED:
                this.sendMessageNow(message);
                break;
            case CLOSED:
                Logging.e("WebSocketChannel", "WebSocket send() in error or closed. state : " + message);
                break;
            case NEW:
            case CONNECTED:
                this.pendingMessages.add(message);
                break;
            case ERROR:
                Logging.e("WebSocketChannel", "WebSocket send() in error or closed. state : " + message);
                break;
        }
    }

    /**
     * Bypasses the state check and the queue, writing straight to the socket.
     */
    public void sendMessageNow(String message) {
        this.socket.sendTextMessage(message);
    }

    /**
     * The state change runs on the handler thread. Only an error raised while not already in ERROR
     * reaches the observer.
     */
    private void reportError(final String errorMessage) {
        Logging.e("WebSocketChannel", errorMessage);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (WebSocketChannel.this.state != WebSocketChannel.ConnectionState.ERROR) {
                    WebSocketChannel.this.state = WebSocketChannel.ConnectionState.ERROR;
                    WebSocketChannel.this.observer.onError(errorMessage);
                }

            }
        });
    }

    /**
     * connect, disconnect, disconnectFast and send all call this, so each must be made from the
     * handler's looper thread or it throws.
     */
    private void checkOnValidThread() {
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    /**
     * The state change and the observer call are posted, so they both happen on the handler
     * thread.
     */
    @Override
    public void onOpen() {
        Logging.d("WebSocketChannel", "WebSocket connection opened");
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WebSocketChannel.this.state = WebSocketChannel.ConnectionState.CONNECTED;
                WebSocketChannel.this.observer.onOpen();
            }
        });
    }

    /**
     * Only the first close after a connect gets through, and notify wakes a disconnect waiting on
     * the lock. The state is set on the handler, just before the observer is called.
     */
    @Override
    public void onClose(final int code, final String reason) {
        Logging.d("WebSocketChannel", "WebSocket connection closed. Code: " + code + ". Reason: " + reason + ". State: " + this.state);
        synchronized (lock) {
            if (closeReceived) {
                Logging.d("WebSocketChannel", "WebSocket connection has closed, so discarded it");
                return;
            } else {
                closeReceived = true;
                lock.notify();
            }
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WebSocketChannel.this.state = WebSocketChannel.ConnectionState.CLOSED;
                WebSocketChannel.this.observer.onClose(code, reason);
            }
        });
    }

    /**
     * The state is checked when the posted task runs, so messages that arrive after a close or
     * error are dropped.
     */
    @Override
    public void onMessage(final String message) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == ConnectionState.CONNECTED || state == ConnectionState.AUTHORIZED) {
                    observer.onMessage(message);
                }

            }
        });
    }

    public static enum ConnectionState {
        NEW,
        CONNECTED,
        AUTHORIZED,
        CLOSED,
        ERROR;

        private ConnectionState() {
        }
    }
}
