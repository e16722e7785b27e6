// Stand-in for the live API server (outside, can't be had here), HTTP on loopback. GET on the
// skin-info path with a numeric gameid answers the skin info kept for that game in skins as
// {"code":0,"data":{...,"gameid":N}}, or 204 with no body when the game has none; a missing or
// non-numeric gameid gets HTTP 400, any other method or path 404.
package server;

import com.netease.cc.constants.ApiConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveApiServer implements Closeable {
    /** Each game's skin info, by game id. */
    public final Map<Integer, JSONObject> skins = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LiveApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the setting cc.api.url takes. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String body = "";
        if ("GET".equals(exchange.getRequestMethod()) && ApiConstants.SKIN_INFO_URL.equals(exchange.getRequestURI().getPath())) {
            String gameId = param(exchange.getRequestURI().getRawQuery(), "gameid");
            if (gameId == null || !gameId.matches("-?\\d{1,9}")) {
                status = 400;
            } else {
                int id = Integer.parseInt(gameId);
                JSONObject skin = skins.get(id);
                status = skin == null ? 204 : 200;
                body = skin == null ? "" : skinInfo(skin, id);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String skinInfo(JSONObject skin, int gameId) {
        try {
            return new JSONObject().put("code", 0).put("data", new JSONObject(skin.toString()).put("gameid", gameId)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
