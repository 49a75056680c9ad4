// Replacement for the sync server that takes the on-demand blob jobs' POSTs (the real one can't be had
// here). It listens on 127.0.0.1 and keeps one record of columns per request path: each form param that
// holds {"d":{"syncObjects":[...]}} writes its objects' fields into the record, an empty value removes
// the field, and the answer is {"d":{"error":false,"results":[<record>]}}. An answer set by failNext
// goes out once instead.
package com.wellato.syncserver;

import static com.wellato.binary.utility.OnDemandUtilityConstants.CLIENT_REQUEST_D;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_ERROR;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_RESPONSE_D;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS;
import static com.wellato.binary.utility.OnDemandUtilityConstants.SYNC_OBJECTS;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSyncServer {
    private final HttpServer server;
    private final Map<String, JSONObject> records = new HashMap<>();
    private int failStatus;
    private String failBody;
    private int requests;

    public JobSyncServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Stores value under column in the record of path, as an earlier upload would have. */
    public synchronized void put(String path, String column, String value) throws JSONException {
        record(path).put(column, value);
    }

    /** The record that requests to path have written. */
    public synchronized JSONObject record(String path) {
        return records.computeIfAbsent(path, p -> new JSONObject());
    }

    /** The next request is answered with this status and body instead. */
    public synchronized void failNext(int status, String body) {
        failStatus = status;
        failBody = body;
    }

    public synchronized int requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        synchronized (this) {
            requests++;
            if (failBody != null) {
                status = failStatus;
                answer = failBody;
                failBody = null;
            } else try {
                JSONObject record = record(exchange.getRequestURI().getPath());
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        write(record, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                JSONObject d = new JSONObject().put(SERVER_ERROR, false)
                        .put(SERVER_RESPONSE_RESULTS, new JSONArray().put(record));
                answer = new JSONObject().put(SERVER_RESPONSE_D, d).toString();
            } catch (JSONException e) {
                status = 500;
                answer = e.toString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void write(JSONObject record, String value) throws JSONException {
        JSONObject request = value.startsWith("{") ? new JSONObject(value) : null;
        JSONObject d = request == null ? null : request.optJSONObject(CLIENT_REQUEST_D);
        JSONArray objects = d == null ? null : d.optJSONArray(SYNC_OBJECTS);
        for (int i = 0; objects != null && i < objects.length(); i++) {
            JSONObject object = objects.getJSONObject(i);
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                if ("".equals(object.get(key)))
                    record.remove(key);
                else
                    record.put(key, object.get(key));
            }
        }
    }
}
