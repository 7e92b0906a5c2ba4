// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. The older client's port, which carries both its HTTP posts and its websocket.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Listens on 127.0.0.1:{@code port} and hands each connection on by its request head: a websocket
 * upgrade to the websocket endpoint, anything else to the HTTP server. Both answer from the same
 * state, as the older client expects of {@code http://<ip>:8888/umeye_api} and
 * {@code ws://<ip>:8888/umeye_ws_api}.
 */
final class SharedPort {
    private static final int MAX_HEAD = 16 * 1024;

    private final ServerSocket listener = new ServerSocket();
    private final InetAddress loopback = InetAddress.getByName("127.0.0.1");
    private final int httpPort;
    private final int wsPort;

    SharedPort(int port, int httpPort, int wsPort) throws IOException {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(loopback, port), 64);
        daemon(this::accept, "replacement-server-port-" + port);
    }

    void close() throws IOException {
        listener.close();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket client = listener.accept();
                daemon(() -> serve(client), "replacement-server-conn");
            } catch (IOException e) {
                // closed: the loop ends
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while (head.size() < MAX_HEAD && (b = in.read()) >= 0) {
                head.write(b);
                if (b == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);
            int target = text.matches("(?s).*\r\nupgrade:\\s*websocket\\s*\r\n.*") ? wsPort : httpPort;
            try (Socket backend = new Socket(loopback, target)) {
                backend.getOutputStream().write(head.toByteArray());
                Thread back = daemon(() -> pump(backend, c), "replacement-server-conn");
                pump(c, backend);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ends
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }
}
