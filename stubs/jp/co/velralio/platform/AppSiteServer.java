// Stand-in for the AppSite server: its discovery service and its API's services/updated call, on
// this machine at the address of the system property appsite.discovery.url, which the app reads
// too. The services it offers come from the catalogue stubs/appsite-catalogue.json.
package jp.co.velralio.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

@SuppressWarnings("unchecked")
public class AppSiteServer implements HttpHandler {

    public static final String TOP_SCOPE = "/web/appsite/top";
    public static final String API_SCOPE = "/api/appsite";

    private final HttpServer server;
    private final String base;
    private final List<Map<String, Object>> services;
    private final List<Integer> requestSizes = new ArrayList<Integer>();

    public AppSiteServer() throws IOException {
        URI discovery = URI.create(System.getProperty("appsite.discovery.url"));
        base = "http://" + discovery.getHost() + ":" + discovery.getPort();
        server = HttpServer.create(new InetSocketAddress(discovery.getHost(), discovery.getPort()), 0);
        server.createContext(discovery.getPath(), this);
        server.createContext(API_SCOPE + "/services/updated", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, updated(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
            }
        });
        Map<String, Object> catalogue = JSON.decode(new String(
                Files.readAllBytes(new File("stubs/appsite-catalogue.json").toPath()), "UTF-8"));
        services = (List<Map<String, Object>>) catalogue.get("services");
        server.start();
    }

    /** How many installed products each services/updated request carried, in order. */
    public synchronized List<Integer> getRequestSizes() {
        return new ArrayList<Integer>(requestSizes);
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
        } else if (API_SCOPE.equals(query.get("scope"))) {
            answer.put(API_SCOPE, endpoints(base + API_SCOPE + "/"));
        }
        reply(exchange, answer.isEmpty() ? 404 : 200, answer);
    }

    /**
     * Each catalogue service that is new is labelled recent_created with its products; one with a
     * product whose version is newer than the installed one is labelled recent_updated with those
     * products. Only labelled services are answered.
     */
    private synchronized Map<String, Object> updated(String body) {
        Map<String, String> installed = new HashMap<String, String>();
        List<Map<String, Object>> products = (List<Map<String, Object>>)
                ((Map<String, Object>) JSON.decode(body)).get("installed_products");
        for (Map<String, Object> product : products) {
            installed.put((String) product.get("product_id"), (String) product.get("version"));
        }
        requestSizes.add(products.size());

        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> service : services) {
            List<String> labels = new ArrayList<String>();
            List<Object> listed = new ArrayList<Object>();
            for (Map<String, Object> product : (List<Map<String, Object>>) service.get("products")) {
                String version = installed.get(product.get("product_id"));
                if (version != null && isNewer((String) product.get("version"), version)) {
                    labels.add("recent_updated");
                    listed.add(product);
                }
            }
            if (Boolean.TRUE.equals(service.get("new"))) {
                labels.add("recent_created");
                listed = (List<Object>) service.get("products");
            }
            if (!labels.isEmpty()) {
                Map<String, Object> result = new LinkedHashMap<String, Object>();
                result.put("service_name", service.get("service_name"));
                result.put("service_class", service.get("service_class"));
                result.put("labels", labels);
                result.put("products", listed);
                result.put("types", Arrays.asList(Collections.singletonMap("id", service.get("type"))));
                results.add(result);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("total_results", results.size());
        answer.put("page", 1);
        answer.put("item_per_page", results.size());
        answer.put("results", results);
        return answer;
    }

    /** Compares the first three dot-separated numbers; a missing or non-numeric part counts as 0. */
    private static boolean isNewer(String version, String than) {
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < 3; i++) {
            int x = number(a, i);
            int y = number(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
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
