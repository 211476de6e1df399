/*
 * Backend stand-in (test class path): the app's HTTP API on 127.0.0.1 over TLS, with its own
 * boot-trap key chain, the sealed "application/chlorium-box" channel, accounts and their data in
 * memory. It also starts the MQTT broker, the media server and the TCP and UDP relays that
 * info.json points at. Request fields are listed in stubs/backend/README.md.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.crypto.digests.Blake2bDigest;

public final class Backend implements Closeable {
    public static final String HOST = "127.0.0.1";
    static final long DAY = 86_400_000L;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An HTTP answer with a status other than 200. */
    static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the stand-in keeps for one linked device. */
    public static final class Account {
        public final String qtPin;
        public byte[] devicePublicKey;
        public byte[] reLinkCode;
        public byte[] serverComponent;
        public byte[] authHash;
        public byte[] authIdentitySign;
        public byte[] counter;
        public byte[] relinkToken;
        public byte[] resourcesAccessKey;
        public final String privateChannel = hex(NaCl.random(16));
        public String bio = "";
        /** What the enterprise allows this user: to edit the bio, to have a picture. */
        public boolean canEditBio = true;
        public boolean allowProfilePicture = true;
        public final List<KeyBlock> certificates = new ArrayList<>();
        public byte[] avatar;
        public long avatarUpdatedAt;
        public final Map<String, String[]> stored = new HashMap<>();

        Account(String qtPin) {
            this.qtPin = qtPin;
        }
    }

    public final Pki pki = new Pki();
    public final NaCl.SignKey rootKey = new NaCl.SignKey();
    private final NaCl.SignKey primaryKey = new NaCl.SignKey();
    private final NaCl.SignKey chainKey = new NaCl.SignKey();
    /** Signs server packets, contact authorizations and relay certificates ("V" of the active block). */
    public final NaCl.SignKey activeKey = new NaCl.SignKey();
    public final NaCl.BoxKey boxKey = new NaCl.BoxKey();
    private final byte[] identity = NaCl.random(32);
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> byAuthHash = new ConcurrentHashMap<>();
    private final Map<String, String> auxTopics = new ConcurrentHashMap<>();
    /** Certificates of desktop clients waiting to be linked (each shown in a QR once). */
    private final java.util.Set<String> desktopCerts = ConcurrentHashMap.newKeySet();
    public volatile boolean updatesAvailable;
    public volatile boolean forceUpdate;
    public volatile String notice = "";

    public final File dir;
    private final HttpsServer api;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    public final MediaServer media;
    public final Relays relays;
    public final GroupApi groups;
    public final Broker broker;

    private Backend(File dir, boolean withBroker) throws Exception {
        this.dir = dir;
        api = HttpsServer.create(new InetSocketAddress(HOST, 0), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(pki.serverContext()));
        api.createContext("/", this::handle);
        api.setExecutor(pool);
        api.start();
        media = new MediaServer(pki, pool);
        relays = new Relays(this);
        groups = new GroupApi(this, pool);
        broker = withBroker ? new Broker(this) : null;
    }

    /** Starts the stand-in on free ports; the broker needs Debian's mosquitto. */
    public static Backend start(File dir, boolean withBroker) throws Exception {
        dir.mkdirs();
        return new Backend(dir, withBroker);
    }

    public static Backend start() throws Exception {
        return start(Files.createTempDirectory("backend").toFile(), true);
    }

    /**
     * The README's start command: starts the stand-in and prints the host, the root key and the
     * trust store to hand to the app's JVM; runs until killed.
     */
    public static void main(String[] args) throws Exception {
        Backend b = start();
        File store = b.pki.writeTrustStore(new File(b.dir, "truststore.p12"));
        System.out.println("host " + b.host());
        System.out.println("root_key " + b.rootKeyBase64());
        System.out.println("trust_store " + store.getAbsolutePath() + " (PKCS12, password changeit)");
        System.out.println("mqtt " + (b.broker == null ? "-" : b.broker.url()));
        Runtime.getRuntime().addShutdownHook(new Thread(b::close));
        Thread.currentThread().join();
    }

    /** The QR a desktop client shows to be linked: its certificate, NUL, "<version> <client>". */
    public String desktopQr() {
        String cert = serverSigned(1, "V", NaCl.random(32)).toBase64();
        desktopCerts.add(cert);
        return cert + "\u0000189 desktop";
    }

    /** The host setting for the app: 127.0.0.1:port. */
    public String host() {
        return HOST + ":" + api.getAddress().getPort();
    }

    /** The boot-trap root key the app must be handed (base64 Ed25519 public key). */
    public String rootKeyBase64() {
        return b64(rootKey.publicKey);
    }

    @Override
    public void close() {
        if (broker != null) {
            broker.close();
        }
        relays.close();
        media.close();
        groups.close();
        api.stop(0);
        pool.shutdownNow();
    }

    // ---- key chain ----

    private KeyBlock block(String key, byte[] value, NaCl.SignKey signer) {
        long now = System.currentTimeMillis();
        return new KeyBlock(now - DAY, now + 30 * DAY).put(key, value).signWith(signer);
    }

    /** keys.json and info.json's server_credentials: root, primary and active blocks, each signed by the one above. */
    public JsonObject bootTrap() {
        long now = System.currentTimeMillis();
        KeyBlock root = new KeyBlock(now - DAY, now + 365 * DAY).put("V", primaryKey.publicKey).put("I", identity).signWith(rootKey);
        JsonObject chain = new JsonObject();
        chain.addProperty("root", root.toBase64());
        chain.addProperty("primary", block("V", chainKey.publicKey, primaryKey).toBase64());
        chain.addProperty("active", block("V", activeKey.publicKey, chainKey).toBase64());
        JsonObject o = new JsonObject();
        o.addProperty("time", String.valueOf(System.currentTimeMillis()));
        o.addProperty("updates_available", updatesAvailable);
        o.addProperty("force_update", forceUpdate);
        o.addProperty("notice", notice);
        o.add("key_chain", chain);
        return o;
    }

    /** A block signed with the active key, valid from a day ago for the given days. */
    public KeyBlock serverSigned(int days, Object... entries) {
        long now = System.currentTimeMillis();
        KeyBlock b = new KeyBlock(now - DAY, now + days * DAY);
        for (int i = 0; i < entries.length; i += 2) {
            Object v = entries[i + 1];
            b.put((String) entries[i], v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v);
        }
        return b.signWith(activeKey);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String name = path.split("[/?]", 2)[0];
            byte[] body = readAll(ex.getRequestBody());
            if (name.equals("dp")) {
                Account a = accounts.values().stream().filter(x -> path.endsWith("/" + x.privateChannel)).findFirst().orElse(null);
                if (a == null || a.avatar == null) {
                    throw new Status(404, "no picture");
                }
                out = a.avatar;
                type = "application/octet-stream";
            } else if (name.equals("keys.json")) {
                out = json(bootTrap());
            } else if (name.equals("link") || name.equals("relink")) {
                out = json(link(parse(body), name.equals("relink")));
            } else if (ex.getRequestHeaders().getFirst("X-AUTH-TOKEN") != null) {
                Account a = authorise(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
                JsonObject request = parse(open(a, body));
                out = seal(a, json(sealed(name, a, request)));
                type = "application/chlorium-box";
            } else {
                JsonObject request = parse(body);
                out = json(plain(name, ex.getRequestMethod(), request));
            }
        } catch (Status s) {
            status = s.code;
            out = s.getMessage().getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } catch (Exception e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject link(JsonObject r, boolean relink) {
        checkTime(r);
        String pin = pin(str(r, "qt_pin"));
        Account a = accounts.get(pin);
        JsonObject o = new JsonObject();
        if (a != null && a.relinkToken != null) {
            String old = r.has("old_relink_token") ? str(r, "old_relink_token") : null;
            if (old == null || !MessageDigest.isEqual(a.relinkToken, unb64(old))) {
                o.addProperty("success", false);
                if (relink) {
                    o.addProperty("reason", "invalid_relink_token");
                    o.addProperty("message", "The relink token does not match");
                } else {
                    o.addProperty("reason", "require_relink");
                    o.addProperty("link_salt", b64(a.counter));
                }
                return o;
            }
            byAuthHash.remove(b64(a.authHash));
        } else {
            a = new Account(pin);
        }
        a.devicePublicKey = unb64(str(r, "public_key"));
        a.reLinkCode = unb64(str(r, "relink_code"));
        a.counter = unb64(str(r, "counter"));
        a.relinkToken = unb64(str(r, "relink_token"));
        a.serverComponent = NaCl.random(32);
        a.authHash = NaCl.sha256(NaCl.concat(NaCl.sha256(a.reLinkCode), NaCl.sha256(a.serverComponent)));
        a.authIdentitySign = activeKey.sign(NaCl.concat(a.authHash, pin.getBytes(StandardCharsets.US_ASCII)));
        accounts.put(pin, a);
        byAuthHash.put(b64(a.authHash), a);
        o.addProperty("success", true);
        o.addProperty("server_component", b64(a.serverComponent));
        o.addProperty("auth_identity_sign", b64(a.authIdentitySign));
        o.addProperty("server_public_key", b64(boxKey.publicKey));
        o.addProperty("bio", a.bio);
        return o;
    }

    /** X-AUTH-TOKEN: sha256(sha256(reLinkCode) || sha256(serverComponent)) || authIdentitySign; 403 if unknown. */
    Account authorise(String token) {
        byte[] t;
        try {
            t = unb64(token);
        } catch (IllegalArgumentException e) {
            throw new Status(403, "bad token");
        }
        Account a = t.length == 96 ? byAuthHash.get(b64(Arrays.copyOf(t, 32))) : null;
        if (a == null || !MessageDigest.isEqual(a.authIdentitySign, Arrays.copyOfRange(t, 32, 96))) {
            throw new Status(403, "unauthorised");
        }
        return a;
    }

    /** Plain JSON requests carry qt_pin and auth_code (BLAKE2b-512 of sha512(reLinkCode) || sha512(serverComponent)). */
    Account authorise(JsonObject r) {
        checkTime(r);
        Account a = r.has("qt_pin") ? accounts.get(pin(str(r, "qt_pin"))) : null;
        if (a == null || !r.has("auth_code") || !MessageDigest.isEqual(authCode(a), unb64(str(r, "auth_code")))) {
            throw new Status(403, "unauthorised");
        }
        return a;
    }

    static byte[] authCode(Account a) {
        byte[] in = NaCl.concat(NaCl.sha512(a.reLinkCode), NaCl.sha512(a.serverComponent));
        Blake2bDigest d = new Blake2bDigest(512);
        d.update(in, 0, in.length);
        byte[] out = new byte[64];
        d.doFinal(out, 0);
        return out;
    }

    /** A request_time more than five minutes off the server clock is answered 409. */
    private static void checkTime(JsonObject r) {
        if (r.has("request_time") && Math.abs(Long.parseLong(str(r, "request_time")) - System.currentTimeMillis()) > 300_000L) {
            throw new Status(409, "clock out of sync");
        }
    }

    /** Opens a sealed body: nonce (24) || box || HMAC-SHA512/256 (32), padded inside. */
    byte[] open(Account a, byte[] body) {
        byte[] key = NaCl.sha256(NaCl.concat(a.reLinkCode, a.serverComponent));
        int n = body.length - 32;
        if (n < 24 + 16 || !MessageDigest.isEqual(NaCl.hmacSha512256(Arrays.copyOf(body, n), key), Arrays.copyOfRange(body, n, body.length))) {
            throw new Status(403, "hmac");
        }
        byte[] p = NaCl.open(Arrays.copyOfRange(body, 24, n), Arrays.copyOf(body, 24), a.devicePublicKey, boxKey.secretKey);
        int start = 8 + (p[7] & 0xff);
        int tail = p[start] & 0xff;
        return Arrays.copyOfRange(p, start + 1, p.length - tail);
    }

    /** Seals a reply the way the app seals its requests: 7 random bytes, padded payload, boxed, HMAC. */
    byte[] seal(Account a, byte[] payload) {
        int pad1 = 3 + NaCl.RANDOM.nextInt(32);
        int pad2 = 3 + NaCl.RANDOM.nextInt(26);
        byte[] p = NaCl.concat(NaCl.random(7), new byte[]{(byte) pad1}, NaCl.random(pad1), new byte[]{(byte) pad2}, payload, NaCl.random(pad2));
        byte[] nonce = NaCl.random(24);
        byte[] boxed = NaCl.concat(nonce, NaCl.box(p, nonce, a.devicePublicKey, boxKey.secretKey));
        return NaCl.concat(boxed, NaCl.hmacSha512256(boxed, NaCl.sha256(NaCl.concat(a.reLinkCode, a.serverComponent))));
    }

    private JsonObject sealed(String name, Account a, JsonObject r) {
        JsonObject o = new JsonObject();
        switch (name) {
            case "info.json":
                return info(a, r);
            case "update_credentials.json":
                return updateCredentials(a, r);
            case "authorize_amigo_request.json":
                return authorizeAmigo(a, pin(str(r, "peer_qt_pin")), unb64(str(r, "amigo_request_verify_key")));
            case "validate_amigo_request.json":
                return validateAmigo(a, r);
            case "get_key_chain.json": {
                Account peer = accounts.get(pin(str(r, "peer_qt_pin")));
                int from = r.has("version") ? Integer.parseInt(str(r, "version")) : 1;
                o.addProperty("success", peer != null);
                JsonArray chain = new JsonArray();
                if (peer != null) {
                    // From the requested version on (the first upload is version 1), oldest first
                    for (int i = Math.max(0, from - 1); i < peer.certificates.size(); i++) {
                        chain.add(peer.certificates.get(i).toBase64());
                    }
                } else {
                    o.addProperty("reason", "peer_not_found");
                }
                o.add("key_chain", chain);
                return o;
            }
            case "store.json":
                a.stored.put(str(r, "key"), new String[]{str(r, "value"), isoNow()});
                o.addProperty("success", true);
                return o;
            case "retrieve.json": {
                String[] v = a.stored.get(str(r, "key"));
                o.addProperty("success", true);
                o.addProperty("is_empty", v == null);
                if (v != null) {
                    o.addProperty("value", v[0]);
                    o.addProperty("updated_at", v[1]);
                }
                return o;
            }
            case "connect_aux.json": {
                String cert = str(r, "qr_cert");
                if (!desktopCerts.remove(cert)) {
                    o.addProperty("success", false);
                    o.addProperty("reason", "unknown_desktop");
                    return o;
                }
                String topic = "aux/" + hex(Arrays.copyOf(NaCl.sha256(NaCl.concat(cert.getBytes(StandardCharsets.UTF_8), NaCl.random(16))), 12));
                auxTopics.put(topic, a.qtPin);
                o.addProperty("success", true);
                o.addProperty("topic", topic);
                return o;
            }
            default:
                throw new Status(404, "no such endpoint " + name);
        }
    }

    private JsonObject plain(String name, String method, JsonObject r) {
        JsonObject o = new JsonObject();
        if (name.equals("bulk_authorize_amigo_request")) {
            Account a = authorise(r);
            JsonArray peers = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("peers_data")) {
                JsonObject p = e.getAsJsonObject();
                peers.add(authorizeAmigo(a, pin(str(p, "peer_qt_pin")), unb64(str(p, "amigo_request_verify_key"))));
            }
            o.addProperty("success", true);
            o.add("peers_data", peers);
            return o;
        }
        Account a = authorise(r);
        switch (name) {
            case "update_bio.json":
                if (!a.canEditBio) {
                    o.addProperty("success", false);
                    o.addProperty("reason", "not_allowed");
                    return o;
                }
                a.bio = str(r, "name") + "\n" + str(r, "organization");
                o.addProperty("success", true);
                o.addProperty("bio", a.bio);
                return o;
            case "upload_dp.json":
                a.avatar = unb64(str(r, "avatar"));
                a.avatarUpdatedAt = System.currentTimeMillis();
                o.addProperty("success", true);
                return o;
            case "remove_dp.json":
                a.avatar = null;
                a.avatarUpdatedAt = System.currentTimeMillis();
                o.addProperty("success", true);
                return o;
            case "get_dp_for.json": {
                JsonArray peers = new JsonArray();
                for (JsonElement e : r.getAsJsonArray("peer_ids")) {
                    JsonObject q = e.getAsJsonObject();
                    String channel = str(q, "peer_id");
                    long since = q.has("last_updated_at") ? q.get("last_updated_at").getAsLong() : 0L;
                    Account peer = accounts.values().stream().filter(x -> x.privateChannel.equals(channel)).findFirst().orElse(null);
                    JsonObject p = new JsonObject();
                    p.addProperty("peer_id", channel);
                    p.addProperty("success", peer != null && peer.avatar != null);
                    if (peer == null || peer.avatar == null) {
                        p.addProperty("reason", "peer_does_not_exist_or_no_dp");
                    } else {
                        p.addProperty("dp_changed", peer.avatarUpdatedAt > since);
                        p.addProperty("last_updated_at", peer.avatarUpdatedAt);
                        if (peer.avatar != null) {
                            p.addProperty("dp_normal_url", "https://" + host() + "/dp/" + peer.privateChannel);
                            p.addProperty("thumb", b64(peer.avatar));
                        }
                    }
                    peers.add(p);
                }
                o.addProperty("success", true);
                o.add("peers_data", peers);
                return o;
            }
            default:
                throw new Status(404, "no such endpoint " + name);
        }
    }

    private JsonObject info(Account a, JsonObject r) {
        KeyBlock latest = a.certificates.isEmpty() ? null : a.certificates.get(a.certificates.size() - 1);
        if (latest != null && latest.validTo < System.currentTimeMillis()) {
            throw new Status(428, "keys expired");
        }
        a.resourcesAccessKey = unb64(str(r, "resources_access_key"));
        byte[] clientKey = unb64(str(r, "public_key"));
        JsonObject access = new JsonObject();
        access.addProperty("relay_access_certificate", serverSigned(30, "I", pinBytes(a.qtPin), "V", a.resourcesAccessKey).toBase64());
        access.addProperty("ca_certificate", b64(der(pki.ca)));
        access.addProperty("client_cert", b64(der(pki.issueClient("CN=" + a.qtPin, clientKey))));
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("private_channel", a.privateChannel);
        JsonObject resources = new JsonObject();
        resources.add("tcp_relays", servers(relays.tcpPort()));
        resources.add("udp_relays", servers(relays.udpPort()));
        resources.add("mqtt_servers", broker == null ? new JsonArray() : servers(broker.port));
        resources.add("media_servers", servers(media.port()));
        resources.add("group_api_servers", servers(groups.port()));
        JsonObject o = new JsonObject();
        o.addProperty("error_code", 0);
        o.addProperty("bio", a.bio);
        o.addProperty("can_edit_bio", a.canEditBio);
        o.add("resources", resources);
        o.add("mqtt_credentials", mqtt);
        o.add("access_credentials", access);
        JsonObject enterprise = new JsonObject();
        enterprise.addProperty("allow_profile_picture", a.allowProfilePicture);
        o.add("enterprise_configurations", enterprise);
        o.add("server_credentials", bootTrap());
        return o;
    }

    private static JsonArray servers(int port) {
        JsonObject s = new JsonObject();
        s.addProperty("host", HOST);
        s.addProperty("port", port);
        JsonArray list = new JsonArray();
        list.add(s);
        return list;
    }

    private JsonObject updateCredentials(Account a, JsonObject r) {
        KeyBlock set = KeyBlock.parseBase64(str(r, "key_set"));
        if (set.validTo < System.currentTimeMillis()) {
            throw new Status(428, "key set expired");
        }
        JsonObject o = new JsonObject();
        KeyBlock latest = a.certificates.isEmpty() ? null : a.certificates.get(a.certificates.size() - 1);
        boolean duplicate = latest != null && Arrays.equals(latest.toBytes(), set.toBytes());
        if (!duplicate) {
            a.certificates.add(set);
        }
        o.addProperty("success", true);
        o.addProperty("duplicate", duplicate);
        o.addProperty("update_key_version", a.certificates.size());
        o.addProperty("latest_version", a.certificates.size());
        o.addProperty("current_version", a.certificates.size());
        o.addProperty("latest_certificate", set.toBase64());
        return o;
    }

    /** Authorises a contact request from a to the peer: a server-signed block (I = from, A = to, V = requester's key, B = from's bio). */
    private JsonObject authorizeAmigo(Account a, String peerPin, byte[] verifyKey) {
        Account peer = accounts.get(peerPin);
        JsonObject o = new JsonObject();
        o.addProperty("peer_qt_pin", peerPin);
        if (peer == null || peer == a) {
            o.addProperty("success", false);
            o.addProperty("reason", peer == null ? "peer_not_found" : "own_pin");
            return o;
        }
        return amigoAnswer(o, a, peer, verifyKey);
    }

    private JsonObject amigoAnswer(JsonObject o, Account a, Account peer, byte[] verifyKey) {
        o.addProperty("success", true);
        // B: the requester's bio (name, organisation), which the peer shows for it
        o.addProperty("amigo_request_authorization", serverSigned(7, "I", pinBytes(a.qtPin), "A", pinBytes(peer.qtPin), "V", verifyKey, "B", a.bio).toBase64());
        // Newest first: the app reverses the list, takes index 0 as the current certificate and 1 as the next
        JsonArray set = new JsonArray();
        for (int i = peer.certificates.size() - 1; i >= Math.max(0, peer.certificates.size() - 2); i--) {
            set.add(peer.certificates.get(i).toBase64());
        }
        o.add("key_set", set);
        JsonObject c = new JsonObject();
        c.addProperty("mqtt_private_channel", peer.privateChannel);
        o.add("connectivity", c);
        return o;
    }

    /** The receiver of a contact request checks the authorization the sender got; answers like authorize. */
    private JsonObject validateAmigo(Account a, JsonObject r) {
        KeyBlock auth = KeyBlock.parseBase64(str(r, "amigo_request_authorization"));
        JsonObject o = new JsonObject();
        Account from = accounts.get(pin(String.valueOf(ByteBuffer.wrap(auth.entries.getOrDefault("I", new byte[8])).getLong())));
        boolean ok = auth.verifiedBy(activeKey.publicKey) && auth.isValidNow() && from != null
                && Arrays.equals(auth.entries.get("A"), pinBytes(a.qtPin));
        o.addProperty("peer_qt_pin", from == null ? "" : from.qtPin);
        if (!ok) {
            o.addProperty("success", false);
            o.addProperty("reason", "invalid_authorization");
            return o;
        }
        return amigoAnswer(o, a, from, unb64(str(r, "amigo_request_verify_key")));
    }

    // ---- helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static JsonObject parse(byte[] body) {
        if (body.length == 0) {
            return new JsonObject();
        }
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static byte[] json(JsonObject o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return e.getAsString();
    }

    /** Ten digits, left padded with zeros. */
    static String pin(String pin) {
        String digits = String.valueOf(Long.parseLong(pin.trim()));
        return "0000000000".substring(Math.min(10, digits.length())) + digits;
    }

    static byte[] pinBytes(String pin) {
        return ByteBuffer.allocate(8).putLong(Long.parseLong(pin)).array();
    }

    static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    /** Standard or URL-safe base64, line breaks allowed. */
    static byte[] unb64(String s) {
        String t = s.replaceAll("\\s", "");
        return t.indexOf('-') >= 0 || t.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(t) : Base64.getDecoder().decode(t);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] der(java.security.cert.X509Certificate c) {
        try {
            return c.getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String isoNow() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
