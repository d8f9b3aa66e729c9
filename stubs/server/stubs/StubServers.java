/*
 * Stand-in for the two remote hosts the app talks to: the shared part of the in-process servers
 * SiteServer (www.pricecompare.example) and VendorServer (www.appvendor.example), each on port 80 of
 * the loopback address that the hosts file (stubs/hosts, -Djdk.net.hosts.file) gives its name. start() is the one entry point
 * for tests and the start class. The bound HttpServer objects are kept in System.getProperties(),
 * because Robolectric loads this class again in every sandbox while port 80 stays bound.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public abstract class StubServers implements HttpHandler {

    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static SiteServer site;
    private static VendorServer vendor;

    private final String host;
    private final File file;
    private HttpServer server;
    private ExecutorService executor;
    private JSONObject data;
    private String stamp;

    StubServers(String host, String file) {
        this.host = host;
        this.file = new File(file);
    }

    /** Starts both servers, or takes them over from another class loader; does nothing if running. */
    public static synchronized void start() {
        if (site == null) {
            System.setProperty("java.awt.headless", "true");
            site = new SiteServer();
            vendor = new VendorServer();
        }
        site.bind();
        vendor.bind();
    }

    public static SiteServer site() {
        return site;
    }

    public static VendorServer vendor() {
        return vendor;
    }

    /** Every request URL both servers got, e.g. "http://www.pricecompare.example/kereses/?search=...". */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    /** Forgets the request log and the records, rereads the data files and starts a stopped server. */
    public static synchronized void reset() {
        start();
        REQUESTS.clear();
        site.clear();
        vendor.clear();
    }

    /** Binds this server on port 80 unless it is the one bound already. */
    public synchronized void bind() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object running = properties.get(key());
            if (server != null && running == server) {
                return;
            }
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
            } catch (IOException e) {
                throw new IllegalStateException("Can not bind " + host + ":80", e);
            }
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, host);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            server.createContext("/", this);
            server.setExecutor(executor);
            server.start();
            properties.put(key(), server);
        }
    }

    /** Stops this server (so that its host cannot be reached) if it is the one bound. */
    public synchronized void stop() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            if (server != null && properties.get(key()) == server) {
                server.stop(0);
                executor.shutdown();
                properties.remove(key());
            }
            server = null;
        }
    }

    private String key() {
        return "stubs.server." + host;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        REQUESTS.add("http://" + host + uri);
        try {
            serve(exchange, uri.getPath(), params(uri.getRawQuery()));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    protected abstract void serve(HttpExchange exchange, String path, Map<String, String> params) throws Exception;

    /** The data file, read again whenever it changed on disk. */
    protected synchronized JSONObject data() throws Exception {
        String now = file.lastModified() + ":" + file.length();
        if (data == null || !now.equals(stamp)) {
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            stamp = now;
        }
        return data;
    }

    protected synchronized void clear() {
        data = null;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
