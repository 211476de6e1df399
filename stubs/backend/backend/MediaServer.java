/*
 * Backend stand-in (test class path): the media server, https with a client certificate from the
 * stand-in's CA. Resumable upload: POST / with Upload-Length creates an upload (201, Location:
 * /<name>); HEAD /<name> gives Upload-Offset; PATCH /<name> (or POST with
 * X-HTTP-Method-Override: PATCH) with Upload-Offset and application/offset+octet-stream appends
 * and answers the new Upload-Offset; GET /<name> returns the bytes. Content is kept in memory.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

public final class MediaServer implements Closeable {
    private final HttpsServer server;
    /** Uploads by name: bytes received so far and the announced length (-1 when not given). */
    public final Map<String, ByteArrayOutputStream> files = new ConcurrentHashMap<>();
    private final Map<String, Long> lengths = new ConcurrentHashMap<>();

    MediaServer(Pki pki, Executor pool) throws IOException {
        server = pki.clientAuthServer(this::handle, pool);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null) {
            method = override.toUpperCase();
        }
        byte[] body = Backend.readAll(ex.getRequestBody());
        ByteArrayOutputStream file = files.get(name);
        int status;
        byte[] out = new byte[0];
        ex.getResponseHeaders().set("Tus-Resumable", "1.0.0");
        if ("POST".equals(method) && name.isEmpty()) {
            String length = ex.getRequestHeaders().getFirst("Upload-Length");
            String created = UUID.randomUUID().toString().replace("-", "");
            files.put(created, new ByteArrayOutputStream());
            lengths.put(created, length == null ? -1L : Long.parseLong(length));
            ex.getResponseHeaders().set("Location", "/" + created);
            status = 201;
        } else if (file == null) {
            status = 404;
        } else if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Upload-Offset", String.valueOf(file.size()));
            ex.getResponseHeaders().set("Upload-Length", String.valueOf(lengths.get(name)));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        } else if ("PATCH".equals(method)) {
            synchronized (file) {
                String offset = ex.getRequestHeaders().getFirst("Upload-Offset");
                long limit = lengths.get(name);
                if (offset == null || Long.parseLong(offset) != file.size()) {
                    status = 409;
                } else if (limit >= 0 && file.size() + body.length > limit) {
                    status = 413;
                } else {
                    file.writeBytes(body);
                    status = 204;
                }
                ex.getResponseHeaders().set("Upload-Offset", String.valueOf(file.size()));
            }
        } else if ("GET".equals(method)) {
            out = file.toByteArray();
            status = 200;
        } else {
            status = 405;
        }
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
