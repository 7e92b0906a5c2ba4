// Stand-in for the connection class of the websocket client library the SDK was written against
// (that library cannot be had here). A small working client: it hands on to Java-WebSocket's
// org.java_websocket.client.WebSocketClient and reports its events to a WebSocketConnectionHandler.
package com.tool.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class WebSocketConnection implements WebSocket {

    // Close codes handed to WebSocketConnectionHandler.onClose.
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;

    /** How long isAvailable waits for the opening handshake. */
    private static final long AVAILABLE_TIMEOUT_MS = 5000;

    private volatile WebSocketClient client;

    @Override
    public void connect(String wsUri, final WebSocketConnectionHandler handler) throws WebSocketException {
        WebSocketClient current = client;
        if (current != null && current.isOpen()) {
            throw new WebSocketException("already connected");
        }
        URI uri = toUri(wsUri);
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.onOpen();
            }

            @Override
            public void onMessage(String message) {
                handler.onTextMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                handler.onBinaryMessage(payload);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                handler.onClose(toCloseCode(code), reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows with the code that tells the handler what happened.
            }
        };
        client.connect();
    }

    @Override
    public boolean isAvailable(String wsUri) {
        URI uri;
        try {
            uri = toUri(wsUri);
        } catch (WebSocketException e) {
            return false;
        }
        WebSocketClient probe = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        try {
            return probe.connectBlocking(AVAILABLE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            probe.close();
        }
    }

    @Override
    public void sendTextMessage(String payload) {
        WebSocketClient current = client;
        if (current != null) {
            current.send(payload);
        }
    }

    @Override
    public void disconnect() {
        WebSocketClient current = client;
        if (current != null) {
            current.close();
        }
    }

    private static URI toUri(String wsUri) throws WebSocketException {
        if (wsUri == null) {
            throw new WebSocketException("no websocket address");
        }
        try {
            URI uri = new URI(wsUri);
            String scheme = uri.getScheme();
            if (uri.getHost() == null || !("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))) {
                throw new WebSocketException("not a websocket address: " + wsUri);
            }
            return uri;
        } catch (URISyntaxException e) {
            throw new WebSocketException("bad websocket address: " + wsUri, e);
        }
    }

    private static int toCloseCode(int code) {
        if (code == CloseFrame.NORMAL) {
            return CLOSE_NORMAL;
        }
        if (code == CloseFrame.NEVER_CONNECTED) {
            return CLOSE_CANNOT_CONNECT;
        }
        return CLOSE_CONNECTION_LOST;
    }
}
