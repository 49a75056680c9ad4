// Replaces the sync server that the binary-data download manager fetches blobs from, which can't
// be had here. It serves, on 127.0.0.1, the bytes that a test or example gave it for
// GET <URL><ScopeName>/<TableName>/binary?type=bytes&<pk>=<value>...
package com.wellato.binarysyncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BinarySyncServer {
	private static final String CONTEXT = "/syncservice/";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

	private final HttpServer server;
	private final Map<String, byte[]> binaries = new ConcurrentHashMap<String, byte[]>();
	/** Whether ranged answers carry Content-Range; off, it acts as a server that leaves it out. */
	public volatile boolean sendsContentRange = true;
	/** Whether binary answers carry Content-Type; off, it acts as a server that leaves it out. */
	public volatile boolean sendsContentType = true;

	public BinarySyncServer() throws IOException {
		// Headers and body go out at once, without waiting for the client's delayed acknowledgement.
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(CONTEXT, this::handle);
		server.start();
	}

	/** The URL to give the download manager as its "URL". */
	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
	}

	public void putBinary(String scopeName, String tableName, Map<String, String> primaryKeys, byte[] data) {
		binaries.put(key(scopeName + "/" + tableName, primaryKeys), data);
	}

	public void stop() {
		server.stop(0);
	}

	private static String key(String scopeAndTable, Map<String, String> primaryKeys) {
		return scopeAndTable + new TreeMap<String, String>(primaryKeys);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> primaryKeys = new TreeMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] nameValue = pair.split("=", 2);
			String name = URLDecoder.decode(nameValue[0], "UTF-8");
			if (!name.equals("type") && !name.equals("clientid") && !name.equals("konysyncsessionid"))
				primaryKeys.put(name, nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
		}
		byte[] data = path.endsWith("/binary") ? binaries.get(key(path.substring(0, path.length() - 7), primaryKeys)) : null;
		if (data == null) {
			String error = "{\"d\":{\"error\":true,\"mfcode\":\"NotFound\",\"msg\":\"No binary for " + path + " "
					+ primaryKeys + "\"}}";
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			send(exchange, 200, error.getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (sendsContentType)
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher matcher = range == null ? null : RANGE.matcher(range);
		if (matcher == null || !matcher.matches()) {
			send(exchange, 200, data);
			return;
		}
		int from = (int) Math.min(Long.parseLong(matcher.group(1)), data.length);
		int to = (int) Math.max(from, Math.min(Long.parseLong(matcher.group(2)) + 1, data.length));
		if (sendsContentRange)
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + data.length);
		send(exchange, 206, Arrays.copyOfRange(data, from, to));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
