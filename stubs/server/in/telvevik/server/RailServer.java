/*
 * The replacement server (stubs/server): a stand-in for the app's web services, which cannot be
 * had. It is not the real service. It answers every call the app makes (the notes' protocol.md),
 * computing each answer from its data set (the app's station database and railserver-data.json)
 * and from what earlier requests stored. Plain Java, com.sun.net.httpserver, on 127.0.0.1.
 */
package in.telvevik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import in.telvevik.Utils.MCrypt;
import in.telvevik.Utils.MCryptR;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start in-process with {@code RailServer.start(0)} (a free port) and stop with {@link #stop()};
 * {@link #url()} is the address for the app's {@code server} setting. From the command line:
 * {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=in.telvevik.server.RailServer -Drailserver.port=8123}
 * (not -Dexec.args, which would also reach the build's own exec step).
 *
 * <p>Routing: a body with {@code data1} is envelope A (MCrypt), told apart by {@code data.request},
 * at any path (the app sends these to the root); {@code maindata} at {@code stv3.php} is envelope R
 * (MCryptR); other calls go by the last segment of the path, whatever the host was.
 */
public final class RailServer {

    /** The server's clock; tests may hand the server another one. */
    public interface Clock {
        LocalDateTime now();
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final TrainDesk trains;
    private final Community community;

    private RailServer(HttpServer http, RailData data, Clock clock) throws JSONException {
        this.http = http;
        this.trains = new TrainDesk(data, clock);
        this.community = new Community(data, clock);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "rail-server");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts on 127.0.0.1 at that port (0: a free one), data read below the working directory. */
    public static RailServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("railserver.home", System.getProperty("user.dir"))), LocalDateTime::now);
    }

    /** Starts with the project folder that holds src/main/assets and stubs/server, and a clock. */
    public static RailServer start(int port, Path projectDir, Clock clock) throws IOException {
        RailData data = RailData.load(projectDir.resolve("src/main/assets/databases/stationsdb.sqlite"),
                projectDir.resolve("stubs/server/railserver-data.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        RailServer server;
        try {
            server = new RailServer(http, data, clock);
        } catch (JSONException e) {
            throw new IOException("Bad server data: " + e.getMessage(), e);
        }
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8123 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Runs until stopped (Ctrl-C). The port is the first argument, else the system property
     * railserver.port, else 8123; 0 picks a free one.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("railserver.port", "8123"));
        RailServer server = start(port);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("Replacement server running at " + server.url() + " (Ctrl-C stops it)");
        stopped.await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Form form = Form.parse(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
            String segment = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/fr/attachment/")) {
                byte[] file = community.attachment(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            String device = exchange.getRequestHeaders().getFirst("dev_id");
            if (device != null && form.get("dev_id") == null) {
                form.put("dev_id", device);
            }
            String user = exchange.getRequestHeaders().getFirst("userid");
            if (user != null && form.get("userid") == null) {
                form.put("userid", user);
            }
            Object reply;
            if (form.get("data1") != null) {
                reply = envelopeA(form.get("data1"));
            } else if (form.get("maindata") != null) {
                reply = envelopeR(form.get("maindata"));
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                reply = plain(segment, form, host == null ? "127.0.0.1:" + port() : host);
            }
            if (reply == null) {
                send(exchange, 404, "application/json", json(TrainDesk.error("Unknown call " + path)));
            } else if (reply instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (Exception e) {
            byte[] body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            send(exchange, 500, "application/json", body);
        }
    }

    /** data1 = hex:iv of {"data":{…,"request":…}} (MCrypt); the reply is {"data":"hex:iv"}. */
    private Object envelopeA(String field) throws Exception {
        JSONObject d = new JSONObject(decryptA(field)).getJSONObject("data");
        String request = d.optString("request", "");
        String text;
        if (request.equals("getuserhistory")) {
            text = trains.historyText(d);
        } else if (request.equals("avdirect")) {
            text = ascii(trains.availabilityDirect(d).toString());
        } else {
            Object answer = trains.answerA(d);
            if (answer == null) {
                answer = community.answerA(d);
            }
            if (answer == null) {
                answer = TrainDesk.error("Unknown request " + request);
            }
            text = ascii(answer.toString());
        }
        MCrypt mcrypt = new MCrypt();
        JSONObject reply = new JSONObject();
        reply.put("data", MCrypt.bytesToHex(mcrypt.encrypt(text)) + ":" + MCrypt.iv);
        return reply;
    }

    /** maindata = hex:iv of {"subdata":{…}} (MCryptR); the reply is {"returndata":"hex:iv"}. */
    private Object envelopeR(String field) throws Exception {
        String[] parts = field.split(":");
        MCryptR mcrypt = new MCryptR();
        String text = new String(mcrypt.decrypt(parts[0], parts[1]), StandardCharsets.UTF_8).trim();
        JSONObject sub = new JSONObject(text).getJSONObject("subdata");
        String answer = ascii(trains.answerR(sub).toString());
        JSONObject reply = new JSONObject();
        reply.put("returndata", MCryptR.bytesToHex(mcrypt.encrypt(answer)) + ":" + MCryptR.iv);
        return reply;
    }

    private static String decryptA(String field) throws Exception {
        String[] parts = field.split(":");
        return new String(new MCrypt().decrypt(parts[0], parts[1]), StandardCharsets.UTF_8).trim();
    }

    /** The calls with plain form fields, by the last segment of their path. */
    private Object plain(String segment, Form form, String host) throws JSONException {
        switch (segment) {
            case "rate.php":
                return trains.rate(form);
            case "avcal.php":
                return trains.calendar(form);
            default:
                return community.answer(segment, form, host);
        }
    }

    /** JSON text with every non-ASCII character escaped, so no charset can garble it. */
    static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    private static byte[] json(Object reply) {
        String text = reply instanceof JSONArray || reply instanceof JSONObject ? reply.toString() : String.valueOf(reply);
        return ascii(text).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
