// Stand-in for the AppSite server: its discovery service, on this machine at the address of the
// system property appsite.discovery.url, which the app reads too.
package jp.co.velralio.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

public class AppSiteServer implements HttpHandler {

    public static final String TOP_SCOPE = "/web/appsite/top";

    private final HttpServer server;
    private final String base;

    public AppSiteServer() throws IOException {
        URI discovery = URI.create(System.getProperty("appsite.discovery.url"));
        base = "http://" + discovery.getHost() + ":" + discovery.getPort();
        server = HttpServer.create(new InetSocketAddress(discovery.getHost(), discovery.getPort()), 0);
        server.createContext(discovery.getPath(), this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (TOP_SCOPE.equals(query.get("scope"))) {
            String top = base + TOP_SCOPE + "?serial_id=" + query.get("serial_id")
                    + "&region=" + query.get("region") + "&dealer=" + query.get("dealer");
            answer.put(TOP_SCOPE, endpoints(top));
        }
        reply(exchange, answer.isEmpty() ? 404 : 200, answer);
    }

    private static Map<String, Object> endpoints(String endpoint) {
        Map<String, Object> scope = new HashMap<String, Object>();
        scope.put("endpoints", Arrays.asList(endpoint));
        return scope;
    }

    static void reply(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] body = JSON.encode(answer).getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
