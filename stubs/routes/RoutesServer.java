// Replacement for the routes (directions) server that kony.map.searchRoutes asks, which can't be had.
// On 127.0.0.1 it answers GET /routes?origin=lat,lon&destination=lat,lon with the one route it can
// compute without road data: the great-circle line between the two points, and its length in metres.
package routes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class RoutesServer {
    private final HttpServer server;

    /** Starts the server; port 0 picks a free one. */
    public RoutesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/routes", this::answer);
        server.start();
    }

    /** The address to give MapUtils' setting, animation.MapUtils.ROUTES_URL_PROPERTY. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/routes";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, double[]> points = new HashMap<>();
        String body;
        int status = 200;
        try {
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                String[] latLon = keyValue[1].split(",");
                points.put(keyValue[0], new double[] { Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]) });
            }
            double[] from = points.get("origin"), to = points.get("destination");
            body = "{\"routes\":[{\"distance\":" + metres(from, to) + ",\"locations\":[" + json(from) + ","
                    + json(to) + "]}]}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"origin and destination must be given as lat,lon\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(double[] point) {
        return "{\"lat\":" + point[0] + ",\"lon\":" + point[1] + "}";
    }

    private static double metres(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]), dLon = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
