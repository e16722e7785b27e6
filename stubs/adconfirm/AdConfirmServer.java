// Stand-in for the ad-confirm service that confirms a finished rewarded ad: a small HTTP server on
// loopback. POST /confirm with a form body naming channel, adUnitId, type and finishTime (ms); each
// finished ad is confirmed once: code 0 the first time, code 1 for a repeat, HTTP 400 and code 2
// when a field is missing or the finish time lies ahead. Run alone: java adconfirm.AdConfirmServer PORT
package adconfirm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdConfirmServer {
    private final HttpServer server;
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();

    public AdConfirmServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/confirm", this::confirm);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void confirm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String answer;
        long finish = -1;
        try {
            finish = Long.parseLong(form.get("finishTime"));
        } catch (NumberFormatException e) {
            // answered below as a bad request
        }
        if (!"POST".equals(ex.getRequestMethod()) || isEmpty(form.get("channel")) || isEmpty(form.get("adUnitId"))
                || finish <= 0 || finish > System.currentTimeMillis()) {
            status = 400;
            answer = "{\"code\":2,\"msg\":\"bad request\"}";
        } else if (confirmed.add(form.get("channel") + "/" + form.get("adUnitId") + "/" + finish)) {
            answer = "{\"code\":0,\"msg\":\"confirmed\"}";
        } else {
            answer = "{\"code\":1,\"msg\":\"already confirmed\"}";
        }
        System.out.println("[ad-confirm] " + body + " -> " + status + " " + answer);
        byte[] out = answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        AdConfirmServer s = new AdConfirmServer(Integer.parseInt(args[0]));
        System.out.println("[ad-confirm] listening on http://127.0.0.1:" + s.getPort() + "/confirm");
    }
}
