// Replacement for the file upload service that DownloadFile posts to, which can't be had. On 127.0.0.1
// it takes POST .../upload?fileId=ID with a multipart part "file", keeps the file's bytes under its fileId
// and answers 200 with a line of text; without a fileId or a "file" part it answers 400. While a test
// has set insertFails, the service's store refuses records: it keeps nothing and answers 200
// "Unable to insert record ...".
package uploadservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.MultipartStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadServer {
    /** The files received, by fileId. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Set by a test: the store refuses every record. */
    public volatile boolean insertFails;
    private final HttpServer server;

    /** Starts the server; port 0 picks a free one. */
    public UploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", this::answer);
        server.start();
    }

    /** The address to give DownloadFile's setting, DownloadFile.UPLOAD_URL_PROPERTY. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery(), fileId = null;
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("fileId=") && pair.length() > 7)
                fileId = URLDecoder.decode(pair.substring(7), "UTF-8");
        byte[] file = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            MultipartStream parts = new MultipartStream(exchange.getRequestBody(), boundary.getBytes(StandardCharsets.ISO_8859_1), 4096, null);
            for (boolean more = parts.skipPreamble(); more; more = parts.readBoundary()) {
                boolean isFile = parts.readHeaders().matches("(?s).*name=\"file\".*");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                parts.readBodyData(body);
                if (isFile)
                    file = body.toByteArray();
            }
        }
        int status = fileId != null && file != null ? 200 : 400;
        if (status == 200 && !insertFails)
            files.put(fileId, file);
        byte[] text = (status != 200 ? "A fileId and a multipart part \"file\" are needed"
                : insertFails ? "Unable to insert record " + fileId : "Stored " + file.length + " bytes as " + fileId)
                .concat("\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, text.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(text);
        }
    }
}
