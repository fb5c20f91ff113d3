// Stand-in for the IPTV panel server the app streams from: the real panels are remote services
// that cannot be reached here; this serves stream files from a folder and the EPG text of a
// channel from a JSON data file, on 127.0.0.1.
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP panel: /live|movie|series/USER/PASS/NAME serve mediaDir/NAME, and
 * /server/get_epg_info answers the named channel's programmes from epgFile as
 * starttime=/stoptime=/title=/description= lines.
 */
public class PanelServer {
    public final File mediaDir;
    public final File epgFile;
    public final String user;
    public final String password;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public PanelServer(File mediaDir, File epgFile, String user, String password) {
        this.mediaDir = mediaDir;
        this.epgFile = epgFile;
        this.user = user;
        this.password = password;
    }

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths (with queries) requested so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // Percent-decoding only: a '+' stays a '+', as the app sends names unencoded.
    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String[] parts = path.split("/");
        try {
            if (path.equals("/server/get_epg_info")) {
                Map<String, String> params = new HashMap<>();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                    }
                }
                send(exchange, 200, "text/plain; charset=utf-8", epgText(params.get("ch_name")));
            } else if (parts.length == 5 && (parts[1].equals("live") || parts[1].equals("movie")
                    || parts[1].equals("series"))) {
                File file = new File(mediaDir, decode(parts[4]));
                // The app form-encodes the credentials (a space is "+"), as panels expect.
                if (!URLDecoder.decode(parts[2], StandardCharsets.UTF_8).equals(user)
                        || !URLDecoder.decode(parts[3], StandardCharsets.UTF_8).equals(password)) {
                    send(exchange, 403, "text/plain", new byte[0]);
                } else if (!file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] epgText(String channel) throws Exception {
        JSONObject epg = new JSONObject(new String(Files.readAllBytes(epgFile.toPath()), StandardCharsets.UTF_8));
        JSONArray programmes = channel == null ? null : epg.optJSONArray(channel);
        StringBuilder text = new StringBuilder();
        for (int i = 0; programmes != null && i < programmes.length(); i++) {
            JSONObject p = programmes.getJSONObject(i);
            text.append("starttime=").append(p.getString("start")).append('\n')
                    .append("stoptime=").append(p.getString("stop")).append('\n')
                    .append("title=").append(p.getString("title")).append('\n')
                    .append("description=").append(p.optString("description")).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String contentType(String name) {
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
