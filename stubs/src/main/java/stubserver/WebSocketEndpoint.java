// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. The websocket endpoint of the older client (ws://127.0.0.1:<port>/umeye_ws_api),
// reached through SharedPort.
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/** Each text message is one request envelope; the reply goes back on the same connection. */
final class WebSocketEndpoint extends WebSocketServer {
    private final ReplacementServer server;
    private final CountDownLatch started = new CountDownLatch(1);

    WebSocketEndpoint(ReplacementServer server, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.server = server;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(server.answer(message, conn.getRemoteSocketAddress().getAddress().getHostAddress()));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) started.countDown(); // the server itself failed: stop waiting
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** Waits until it listens (start() binds on its own thread). */
    void awaitStart() throws InterruptedException {
        started.await();
    }
}
