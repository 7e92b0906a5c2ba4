// Stand-in for the exception of the websocket client library the SDK was written against (that
// library cannot be had here): thrown by WebSocket.connect when no connection can be started.
package com.tool.websocket;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
