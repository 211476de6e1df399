/*
 * Backend stand-in (test class path): the group API GroupDataService calls, over https with a client
 * certificate from the stand-in's CA. POST create_group.json registers a group by its identity key
 * (hex); POST upload_group_meta.json stores the next sealed version of a group (only current + 1,
 * else 409 with the current version); POST get_group_meta.json returns, for each identity key asked,
 * the stored versions above the one given. The blobs stay opaque: the app seals and checks them.
 * Each stored version is announced to the devices as the server-signed "manifesto_update" command
 * on "push" (R = identity key hex, V = version), which makes members fetch it.
 */
package backend;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

public final class GroupApi implements Closeable {
    private final HttpsServer server;
    private final Backend backend;
    /** identity key (hex) -> version -> the uploaded version (blob, version, format_version) */
    public final Map<String, TreeMap<Integer, JsonObject>> groups = new ConcurrentHashMap<>();

    GroupApi(Backend backend, Executor pool) throws IOException {
        this.backend = backend;
        server = backend.pki.clientAuthServer(this::handle, pool);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject in = null;
        JsonObject out = new JsonObject();
        int status = 200;
        try {
            in = JsonParser.parseString(new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            status = 400;
        }
        if (in != null && !ex.getRequestMethod().equals("POST")) {
            status = 405;
        } else if (in != null) {
            synchronized (groups) {
                status = answer(name, in, out);
            }
        }
        out.addProperty("success", status == 200);
        if (status == 200 && name.equals("upload_group_meta.json") && backend.broker != null) {
            try {
                backend.broker.publishCommand("manifesto_update", "R", in.get("identity_key").getAsString(), "V", in.get("version").getAsString());
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private int answer(String name, JsonObject in, JsonObject out) {
        switch (name) {
            case "create_group.json": {
                String key = in.get("identity_key").getAsString();
                if (groups.containsKey(key)) {
                    out.addProperty("reason", "group_exists");
                    return 409;
                }
                groups.put(key, new TreeMap<>());
                return 200;
            }
            case "upload_group_meta.json": {
                TreeMap<Integer, JsonObject> versions = groups.get(in.get("identity_key").getAsString());
                if (versions == null) {
                    out.addProperty("reason", "unknown_group");
                    return 404;
                }
                int current = versions.isEmpty() ? 0 : versions.lastKey();
                int version = in.get("version").getAsInt();
                if (version != current + 1) {
                    out.addProperty("reason", "version_conflict");
                    out.addProperty("current_version", current);
                    return 409;
                }
                JsonObject stored = new JsonObject();
                stored.add("blob", in.get("blob"));
                stored.addProperty("version", version);
                stored.add("format_version", in.get("format_version"));
                versions.put(version, stored);
                return 200;
            }
            case "get_group_meta.json": {
                JsonArray manifestos = new JsonArray();
                for (JsonElement asked : in.getAsJsonArray("identity_keys")) {
                    String key = asked.getAsJsonObject().get("identity_key").getAsString();
                    TreeMap<Integer, JsonObject> versions = groups.get(key);
                    JsonObject manifesto = new JsonObject();
                    manifesto.addProperty("identity_key", key);
                    manifesto.addProperty("valid", versions != null);
                    manifesto.addProperty("has_more", false);
                    JsonArray data = new JsonArray();
                    if (versions != null) {
                        versions.tailMap(asked.getAsJsonObject().get("version").getAsInt(), false).values().forEach(data::add);
                    }
                    manifesto.add("manifestos", data);
                    manifestos.add(manifesto);
                }
                out.add("manifestos", manifestos);
                return 200;
            }
            default:
                return 404;
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
