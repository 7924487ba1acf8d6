package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the restaurant backend (a server that can't be had here), on a port of this
 * machine. The app reaches it through its fixed URLs when the JVM's http.proxyHost and
 * http.proxyPort point here.
 * GET /printer/v1/node/register?android_id=X registers X and replies with the restaurant id;
 * POST /printer/v1/node/logout removes the registered devices and replies {"error":"0"}, or
 * {"error":"1"} when that android id was not registered; any other POST (the staff-session URL)
 * is kept and replies {"status":"200"}; any other GET serves a file from the folder.
 * Run: java -cp target/classes:... standin.BackendStandIn PORT RESTAURANT_ID FOLDER
 */
public class BackendStandIn implements HttpHandler {
    public final List<String> registered = new CopyOnWriteArrayList<>();
    public final List<String> posted = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String restaurantId;
    private final File folder;

    public BackendStandIn(int port, String restaurantId, File folder) throws IOException {
        this.restaurantId = restaurantId;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(read(exchange.getRequestBody()), "UTF-8");
            if (path.equals("/printer/v1/node/logout")) {
                boolean known = registered.contains(new JsonParser().parse(body).getAsJsonObject().get("android_id").getAsString());
                registered.clear();
                reply(exchange, 200, ("{\"error\":\"" + (known ? 0 : 1) + "\"}").getBytes("UTF-8"));
            } else {
                posted.add(body);
                reply(exchange, 200, "{\"status\":\"200\"}".getBytes("UTF-8"));
            }
        } else if (path.equals("/printer/v1/node/register") && query != null && query.startsWith("android_id=")) {
            registered.add(query.substring("android_id=".length()));
            reply(exchange, 200, restaurantId.getBytes("UTF-8"));
        } else {
            File file = new File(folder, path);
            if (file.isFile()) {
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, new byte[0]);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = new BackendStandIn(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("backend stand-in on port " + backend.getPort());
    }
}
