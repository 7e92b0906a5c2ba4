// Stand-in for the event-handler base class of the websocket client library the SDK was written
// against (that library cannot be had here). Every callback does nothing until overridden; they run
// on the connection's own thread.
package com.tool.websocket;

public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    /**
     * code is 1 for a normal close (either side closed with status 1000), 2 when no connection
     * could be made, and 3 for any other end; reason is the close reason as received.
     */
    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    /** Raw-text delivery; WebSocketConnection delivers text frames through onTextMessage only. */
    public void onRawTextMessage(byte[] payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
