// Stands in for the HTTP-DNS service that SdkHttpdns asks (GET /d?dn=<name>): answers with the
// addresses this machine's resolver gives for the name, or says there are none.
package server.httpdns;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;

public class HttpDnsServer {
    /**
     * Starts the server on a free loopback port and points the client of this app at it: the
     * client's config file (netease_httpdns_config_file.txt in the external cache dir) lists it
     * for both areas.
     */
    public static HttpServer start(Context context) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/d", HttpDnsServer::answer);
        server.start();
        InetSocketAddress at = server.getAddress();
        JSONArray servers = new JSONArray().put(at.getAddress().getHostAddress() + ":" + at.getPort());
        String config = "{\"mainland\":" + servers + ",\"oversea\":" + servers + "}";
        try (OutputStream out = new FileOutputStream(new File(context.getExternalCacheDir(), "netease_httpdns_config_file.txt"))) {
            out.write(config.getBytes("UTF-8"));
        }
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("dn=")) {
                name = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        String body;
        int status = 200;
        try {
            JSONArray ips = new JSONArray();
            for (InetAddress address : InetAddress.getAllByName(name)) {
                ips.put(address.getHostAddress());
            }
            body = "{\"domain\":" + JSONObject.quote(name) + ",\"ips\":" + ips + "}";
        } catch (UnknownHostException e) {
            status = 404;
            body = "{\"domain\":" + JSONObject.quote(name) + ",\"error\":\"no address for this name\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
