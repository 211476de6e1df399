/*
 * Backend stand-in (test class path): the group API, kept minimal until GroupDataService is
 * written. https with a client certificate from the stand-in's CA; PUT or POST stores the body
 * under its path (group metadata, membership cards, admin invites, blobs), GET returns what was
 * stored there last (404 when nothing was), DELETE removes it.
 */
package backend;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLParameters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public final class GroupApi implements Closeable {
    private final HttpsServer server;
    public final Map<String, byte[]> documents = new ConcurrentHashMap<>();

    GroupApi(Backend backend, Executor pool) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(Backend.HOST, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(backend.pki.serverContext()) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = Backend.readAll(ex.getRequestBody());
        byte[] out = new byte[0];
        int status = 200;
        switch (ex.getRequestMethod()) {
            case "PUT":
            case "POST":
                documents.put(path, body);
                status = 201;
                break;
            case "GET":
                out = documents.get(path);
                if (out == null) {
                    out = new byte[0];
                    status = 404;
                }
                break;
            case "DELETE":
                status = documents.remove(path) == null ? 404 : 200;
                break;
            default:
                status = 405;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
