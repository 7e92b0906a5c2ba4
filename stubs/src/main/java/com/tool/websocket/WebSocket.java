// Stand-in for the client interface of the websocket client library the SDK was written against
// (that library cannot be had here). WebSocketConnection implements it over Java-WebSocket.
package com.tool.websocket;

public interface WebSocket {

    /** Starts connecting to wsUri; the handler's callbacks report open, messages and close. */
    void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

    /** Whether a websocket can be opened on wsUri now (the test connection is closed again). */
    boolean isAvailable(String wsUri);

    void sendTextMessage(String payload);

    void disconnect();
}
