// Part of the replacement server standing in for the vendor's account-and-device cloud, which
// cannot be had here. HTTP front end: start/stop, the main class, the envelope and the test paths.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement account-and-device server (PROTOCOL.md §10). Listens on 127.0.0.1 only.
 * <ul>
 * <li>{@code POST /umeye_api}: every function code, dispatched on {@code h.i};</li>
 * <li>{@code POST /api}: the cloud file functions (same dispatch);</li>
 * <li>{@code POST /api<path>}: cloud-v2 passthrough, answered {@code {"code":...,"msg":...,"data":...}};</li>
 * <li>{@code POST /test/<action>}: test hooks (outbox, state, reset, seed-alarm, device-state);</li>
 * <li>optionally ({@link #startWebSocket}) the older client's port, 8888: {@code POST /umeye_api} and the
 * websocket {@code ws://127.0.0.1:8888/umeye_ws_api} on that one port.</li>
 * </ul>
 * The address and port named in discovery replies come from the constructor, or from the system
 * properties {@code stubserver.host} and {@code stubserver.port}; they default to 127.0.0.1 and
 * the port the server listens on. {@code stubserver.ust.port} sets {@code ust_port} alone.
 */
public class ReplacementServer {
    public static final int DISCOVERY_PORT = 6201;

    private final ServerState state = new ServerState();
    private final String advertisedHost;
    private final int advertisedPort;
    private final int advertisedUstPort;
    private HttpServer http;
    private ExecutorService pool;
    private WebSocketEndpoint webSocket;
    private SharedPort sharedPort;
    private int port;

    /** Discovery replies name the host and port given by the system properties, else 127.0.0.1 and its own port. */
    public ReplacementServer() {
        this(System.getProperty("stubserver.host", "127.0.0.1"), Integer.getInteger("stubserver.port", 0));
    }

    /** @param advertisedPort port named in discovery replies; 0 = the port the server listens on */
    public ReplacementServer(String advertisedHost, int advertisedPort) {
        this.advertisedHost = advertisedHost == null || advertisedHost.isEmpty() ? "127.0.0.1" : advertisedHost;
        this.advertisedPort = advertisedPort;
        this.advertisedUstPort = Integer.getInteger("stubserver.ust.port", 0);
    }

    /** Starts listening on 127.0.0.1:{@code port} (0 = any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started on port " + this.port);
        // Binds to the loopback address only, so only clients on the same machine can reach it,
        // unlike the vendor's cloud, which clients reach over the network.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        http = server;
        this.port = server.getAddress().getPort();
        return this.port;
    }

    /**
     * Also answers the same requests on 127.0.0.1:{@code port} over HTTP and over a websocket, both
     * on that one port, as the older client expects of its port 8888. Call after {@link #start}.
     */
    public synchronized void startWebSocket(int port) throws IOException, InterruptedException {
        if (webSocket != null) throw new IllegalStateException("websocket already started");
        if (http == null) throw new IllegalStateException("start the HTTP server first");
        WebSocketEndpoint ws = new WebSocketEndpoint(this, 0);
        ws.start();
        ws.awaitStart();
        webSocket = ws;
        sharedPort = new SharedPort(port, this.port, ws.getPort());
    }

    public synchronized void stop() {
        if (webSocket != null) {
            try {
                sharedPort.close();
            } catch (IOException e) {
                // already closed
            }
            try {
                webSocket.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            webSocket = null;
        }
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** The port it listens on (after {@link #start}). */
    public int getPort() {
        return port;
    }

    /** The in-memory state and its test hooks. */
    public ServerState state() {
        return state;
    }

    String host() {
        return advertisedHost;
    }

    int advertisedPort() {
        return advertisedPort != 0 ? advertisedPort : port;
    }

    int ustPort() {
        return advertisedUstPort != 0 ? advertisedUstPort : advertisedPort();
    }

    /** {@code java stubserver.ReplacementServer [port [websocket-port]]}; port defaults to 6201. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DISCOVERY_PORT;
        ReplacementServer server = new ReplacementServer();
        int bound = server.start(port);
        System.out.println("Replacement server listening on http://127.0.0.1:" + bound
                + "/umeye_api (discovery names " + server.host() + ":" + server.advertisedPort() + ")");
        if (args.length > 1) {
            server.startWebSocket(Integer.parseInt(args[1]));
            System.out.println("Also on http://127.0.0.1:" + args[1] + "/umeye_api and ws://127.0.0.1:" + args[1] + "/umeye_ws_api");
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String text;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (path.startsWith("/test/")) {
                text = testHook(path.substring("/test/".length()), body);
            } else if (path.startsWith("/api") && !(path.matches("/api/?") && carriesFunction(body))) {
                text = toText(Services.cloudV2(state, path.substring("/api".length()), body, ip));
            } else if (path.matches("/(umeye_api|api)/?")) {
                text = answer(body, ip);
            } else {
                text = answer(null, ip);
            }
        } catch (RuntimeException e) {
            text = "{\"h\":{\"c\":1,\"count\":0,\"e\":500,\"i\":0,\"m\":1,\"s\":\"\",\"v\":4}}";
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** True when the text has a header with a function code (a cloud-v2 header has none). */
    private static boolean carriesFunction(String body) {
        try {
            JSONObject o = JSON.parseObject(body);
            return o != null && o.getJSONObject("h") != null && o.getJSONObject("h").containsKey("i");
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** Answers one request text; the reply always carries its status in h.e. */
    String answer(String requestText, String clientIp) {
        JSONObject request = null;
        try {
            if (requestText != null && !requestText.trim().isEmpty()) {
                Object parsed = JSON.parse(requestText, Feature.OrderedField);
                if (parsed instanceof JSONObject) request = (JSONObject) parsed;
            }
        } catch (RuntimeException ignored) {
            // not JSON (empty, malformed or RSA-encrypted): 400 below
        }
        Call call;
        if (request == null || !(request.get("h") instanceof JSONObject)) {
            call = new Call(null, null, clientIp);
            call.status = 400;
        } else {
            Object b = request.get("b");
            call = new Call(request.getJSONObject("h"), b instanceof JSONObject ? (JSONObject) b : null, clientIp);
            synchronized (state) {
                try {
                    Functions.dispatch(this, state, call);
                } catch (Call.Fail f) {
                    call.status = f.status;
                } catch (NumberFormatException | ClassCastException e) {
                    call.status = 400;
                }
            }
        }
        return toText(call.envelope());
    }

    /**
     * Writes a reply without the two characters {@code {}} (PROTOCOL.md §1.3): empty objects are
     * dropped, and a {@code {}} left inside a string value is written as <code>{&#92;u007d</code>.
     */
    static String toText(Object reply) {
        Object copy = JSON.parse(JSON.toJSONString(reply), Feature.OrderedField);
        String text = JSON.toJSONString(prune(copy));
        return text.replace("{}", "{\\u007d");
    }

    /** Removes empty objects (and nulls) from maps, and turns empty objects inside arrays into null. */
    private static Object prune(Object o) {
        if (o instanceof Map) {
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                Object v = prune(e.getValue());
                if (v == null || (v instanceof Map && ((Map<?, ?>) v).isEmpty())) it.remove();
            }
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                Object v = prune(a.get(i));
                if (v instanceof Map && ((Map<?, ?>) v).isEmpty()) a.set(i, null);
            }
        }
        return o;
    }

    // ------------------------------------------------------------------ test paths (§10.6)

    private String testHook(String action, String body) {
        JSONObject in = body == null || body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        JSONObject out = new JSONObject(true);
        switch (action) {
            case "outbox":
                out.put("outbox", state.outbox());
                break;
            case "state":
                out = state.snapshot();
                break;
            case "reset":
                state.reset();
                out.put("reset", true);
                break;
            case "seed-alarm":
                out.put("alarm_id", state.seedAlarm(in.getString("dev_id"), in.getIntValue("alarm_event"),
                        in.getString("alarm_time"), in.getString("alarm_info"), in.getString("image_url")));
                break;
            case "device-state":
                state.setDeviceState(in.getString("dev_id"), in.getIntValue("state"), in.getIntValue("arm_state"));
                out.put("dev_id", in.getString("dev_id"));
                break;
            default:
                out.put("error", "unknown test action " + action);
        }
        return toText(out);
    }
}
