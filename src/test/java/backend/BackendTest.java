/*
 * Talks to the backend in RULE through OkHttp, Paho MQTT and HttpsURLConnection. A device links
 * with a plain JSON POST and gets the server component, an auth signature and the server's public
 * key. Later calls are sent NaCl-boxed with an HMAC and an auth token built from those values.
 * Other tests check the signed key chain from keys.json and request info.json, which returns a
 * client certificate and server lists. They then use that certificate for MQTT between two clients
 * and for a resumable media upload. Every test links a different pin because all of them share one
 * backend through the class rule.
 */
package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The stand-in through the libraries the app's own code uses (OkHttp, Paho, HttpsURLConnection),
 * until ApiClient, SecureChannel, MqttTransport and MediaTransfer are in the build.
 */
public class BackendTest {
    /**
     * Started once for the class, so state stored by one test's pin stays visible to later tests.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * A root key that must not verify the served chain.
     */
    private static final String GIVEN_ROOT_KEY = "yAF7zyuNeaWusu/8qHDwKPGsDqJ+SqPpETTZGnUk/28=";
    private final OkHttpClient http = new OkHttpClient();

    /** A linked device: what the app keeps in Account after link. */
    private static final class Device {
        final String pin;
        /**
         * The box key pair the device registers at link and uses for sealed calls.
         */
        final NaCl.BoxKey box = new NaCl.BoxKey();
        /**
         * 64 random bytes sent at link and mixed into both the token and the HMAC key.
         */
        final byte[] reLinkCode = NaCl.random(64);
        byte[] serverComponent;
        byte[] authIdentitySign;
        byte[] serverPublicKey;

        Device(String pin) {
            this.pin = pin;
        }

        /**
         * The token is sha256(sha256(reLinkCode) || sha256(serverComponent)), 32 bytes, followed
         * by the 64-byte authIdentitySign. That makes 96 bytes, or 128 Base64 characters. It needs
         * link() to have filled serverComponent first.
         */
        String token() {
            byte[] hash = NaCl.sha256(NaCl.concat(NaCl.sha256(reLinkCode), NaCl.sha256(serverComponent)));
            return Base64.getEncoder().encodeToString(NaCl.concat(hash, authIdentitySign));
        }

        /**
         * The HMAC key hashes reLinkCode and serverComponent together directly, unlike the nested
         * hashes in token().
         */
        byte[] hmacKey() {
            return NaCl.sha256(NaCl.concat(reLinkCode, serverComponent));
        }
    }

    /**
     * Plain unsealed JSON; the reply must be a JSON object or parsing throws.
     */
    private JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://" + RULE.backend.host() + "/" + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        try (Response response = http.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private Device link(String pin) throws Exception {
        Device d = new Device(pin);
        JsonObject r = new JsonObject();
        r.addProperty("qt_pin", pin);
        r.addProperty("public_key", b64(d.box.publicKey));
        r.addProperty("relink_code", b64(d.reLinkCode));
        // The counter is 4 bytes of big-endian 7; linkingAgain expects these same bytes back as
        // link_salt.
        r.addProperty("counter", b64(ByteBuffer.allocate(4).putInt(7).array()));
        r.addProperty("relink_token", b64(NaCl.random(64)));
        r.addProperty("request_time", String.valueOf(System.currentTimeMillis()));
        JsonObject o = post("link", r.toString());
        // On failure the assertion message shows the whole reply.
        assertTrue(o.toString(), o.get("success").getAsBoolean());
        d.serverComponent = unb64(o.get("server_component").getAsString());
        d.authIdentitySign = unb64(o.get("auth_identity_sign").getAsString());
        d.serverPublicKey = unb64(o.get("server_public_key").getAsString());
        return d;
    }

    /** Sealed the way SecureChannel.encryptPayload seals; the reply opened as decryptPayload does. */
    private Response sealedCall(Device d, String path, String json) throws Exception {
        // The plaintext is 7 random bytes, the count 5, 5 random bytes, the count 4, the JSON and
        // 4 random bytes. sealed() reads the reply by the same layout.
        byte[] p = NaCl.concat(NaCl.random(7), new byte[]{5}, NaCl.random(5), new byte[]{4}, json.getBytes(StandardCharsets.UTF_8), NaCl.random(4));
        byte[] nonce = NaCl.random(24);
        // The body is a 24-byte nonce, the box, then a 32-byte HMAC-SHA512/256 of nonce and box
        // under hmacKey().
        byte[] boxed = NaCl.concat(nonce, NaCl.box(p, nonce, d.serverPublicKey, d.box.secretKey));
        byte[] body = NaCl.concat(boxed, NaCl.hmacSha512256(boxed, d.hmacKey()));
        Request request = new Request.Builder().url("https://" + RULE.backend.host() + "/" + path).header("X-AUTH-TOKEN", d.token())
                .post(RequestBody.create(MediaType.parse("application/chlorium-box"), body)).build();
        return http.newCall(request).execute();
    }

    /**
     * Returns the decoded JSON only for a 200 reply whose HMAC matches. The reply layout is nonce
     * (24) | box | HMAC (32), so n marks where the HMAC starts.
     */
    private JsonObject sealed(Device d, String path, String json) throws Exception {
        try (Response response = sealedCall(d, path, json)) {
            assertEquals(200, response.code());
            byte[] in = response.body().bytes();
            int n = in.length - 32;
            assertArrayEquals(NaCl.hmacSha512256(Arrays.copyOf(in, n), d.hmacKey()), Arrays.copyOfRange(in, n, in.length));
            byte[] p = NaCl.open(Arrays.copyOfRange(in, 24, n), Arrays.copyOf(in, 24), d.serverPublicKey, d.box.secretKey);
            // p[7] counts the random bytes after it, so the data starts at p[7] + 8. In rest, byte
            // 0 counts the trailing pad. For example, 20 bytes of JSON with pad counts 5 and 4
            // give p of 38 bytes, rest = p[13..38), and JSON = rest[1..21).
            byte[] rest = Arrays.copyOfRange(p, p[7] + 8, p.length);
            return JsonParser.parseString(new String(Arrays.copyOfRange(rest, 1, rest.length - rest[0]), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * A block is Base64 of a 64-byte signature followed by the signed bytes.
     */
    private static boolean signedBy(String block, byte[] key) {
        byte[] b = unb64(block);
        return NaCl.verify(Arrays.copyOfRange(b, 64, b.length), Arrays.copyOf(b, 64), key);
    }

    private static byte[] entry(String block, String name) {
        return KeyBlock.parseBase64(block).entries.get(name);
    }

    @Test
    public void keysJsonChainVerifiesWithTheStandInRootKeyOnly() throws Exception {
        // The bootstrap request with the app's platform query; the reply holds the server time and
        // the key chain.
        Request request = new Request.Builder().url("https://" + RULE.backend.host() + "/keys.json/?platform=android&version=189&flavor=playStore").build();
        JsonObject boot;
        try (Response response = http.newCall(request).execute()) {
            boot = JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
        // The server time must be within 5 minutes (300000 ms) of the local clock.
        assertTrue(Math.abs(Long.parseLong(boot.get("time").getAsString()) - System.currentTimeMillis()) < 300_000L);
        JsonObject chain = boot.getAsJsonObject("key_chain");
        String root = chain.get("root").getAsString();
        // The root block verifies with the backend's root key and not with GIVEN_ROOT_KEY.
        assertTrue(signedBy(root, unb64(RULE.backend.rootKeyBase64())));
        assertFalse(signedBy(root, unb64(GIVEN_ROOT_KEY)));
        // Each link is signed by the "V" entry of the block above it: root signs primary and
        // primary signs active.
        assertTrue(signedBy(chain.get("primary").getAsString(), entry(root, "V")));
        assertTrue(signedBy(chain.get("active").getAsString(), entry(chain.get("primary").getAsString(), "V")));
        assertTrue(KeyBlock.parseBase64(chain.get("active").getAsString()).isValidNow());
    }

    @Test
    public void sealedCallsNeedTheAuthTokenAndRoundTrip() throws Exception {
        Device d = link("1000000001");
        JsonObject store = new JsonObject();
        store.addProperty("key", "contactBackup");
        store.addProperty("value", "b3BhcXVl");
        // Store, then retrieve the same key through sealed calls; the value must come back and
        // is_empty must be false.
        assertTrue(sealed(d, "store.json", store.toString()).get("success").getAsBoolean());
        JsonObject retrieve = new JsonObject();
        retrieve.addProperty("key", "contactBackup");
        JsonObject back = sealed(d, "retrieve.json", retrieve.toString());
        assertEquals("b3BhcXVl", back.get("value").getAsString());
        assertFalse(back.get("is_empty").getAsBoolean());

        // A random authIdentitySign changes the token, and the server must refuse with 403.
        // sealedCall is used because that reply is not a sealed body.
        d.authIdentitySign = NaCl.random(64);
        try (Response response = sealedCall(d, "retrieve.json", retrieve.toString())) {
            assertEquals(403, response.code());
        }
    }

    @Test
    public void linkingAgainAsksForRelinkWithTheStoredCounter() throws Exception {
        // Linking the same pin again with new keys must be refused with require_relink, and
        // link_salt returns the 4-byte counter (7) from the first link.
        link("1000000002");
        JsonObject r = new JsonObject();
        r.addProperty("qt_pin", "1000000002");
        r.addProperty("public_key", b64(NaCl.random(32)));
        r.addProperty("relink_code", b64(NaCl.random(64)));
        r.addProperty("counter", b64(NaCl.random(4)));
        r.addProperty("relink_token", b64(NaCl.random(64)));
        JsonObject o = post("link", r.toString());
        assertFalse(o.get("success").getAsBoolean());
        assertEquals("require_relink", o.get("reason").getAsString());
        assertEquals(7, ByteBuffer.wrap(unb64(o.get("link_salt").getAsString())).getInt());
    }

    /** info.json for a device: a new RSA key, its certificate from the CA and the resources. */
    private static final class Issued {
        KeyPair keys;
        JsonObject info;

        /**
         * The client certificate arrives Base64-encoded in access_credentials and is paired with
         * the private key from info().
         */
        SSLContext tls() throws Exception {
            CertificateFactory f = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) f.generateCertificate(new ByteArrayInputStream(
                    unb64(info.getAsJsonObject("access_credentials").get("client_cert").getAsString())));
            return RULE.backend.pki.context(keys.getPrivate(), cert);
        }

        /**
         * Returns host:port of the first server of the given kind in resources.
         */
        String server(String kind) {
            JsonObject s = info.getAsJsonObject("resources").getAsJsonArray(kind).get(0).getAsJsonObject();
            return s.get("host").getAsString() + ":" + s.get("port").getAsInt();
        }
    }

    /**
     * Each call makes a fresh 2048-bit RSA pair and a fresh signing key, of which only the public
     * key is sent.
     */
    private Issued info(Device d) throws Exception {
        Issued i = new Issued();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        i.keys = g.generateKeyPair();
        JsonObject r = new JsonObject();
        r.addProperty("resources_access_key", b64(new NaCl.SignKey().publicKey));
        r.addProperty("public_key", b64(i.keys.getPublic().getEncoded()));
        i.info = sealed(d, "info.json", r.toString());
        return i;
    }

    @Test
    public void issuedCredentialsCarryMqttBetweenTwoClients() throws Exception {
        Issued a = info(link("1000000003"));
        Issued b = info(link("1000000004"));
        // B's private channel; A publishes to it below, so the broker must let A's certificate
        // publish there.
        String channel = b.info.getAsJsonObject("mqtt_credentials").get("private_channel").getAsString();
        // Capacity 4; add() throws if more messages arrive unread.
        BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(4);
        MqttClient receiver = connect(b, "Android_1000000004");
        receiver.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                received.add(message.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        // B subscribes to its channel at QoS 0 and to "push" at QoS 1.
        receiver.subscribe(new String[]{channel, "push"}, new int[]{0, 1});
        MqttClient sender = connect(a, "Android_1000000003");
        sender.publish(channel, new byte[]{1, 2, 3}, 0, false);
        // poll returns null after 10 seconds, which fails the compare.
        assertArrayEquals(new byte[]{1, 2, 3}, received.poll(10, TimeUnit.SECONDS));

        RULE.backend.broker.publishCommand("update_available", "M", "190", "C", "190");
        byte[] push = received.poll(10, TimeUnit.SECONDS);
        // A push starts with byte 6, and the command block starts after 2 bytes and must be signed
        // by the active key's "V" entry.
        assertEquals(6, push[0]);
        KeyBlock command = KeyBlock.parse(Arrays.copyOfRange(push, 2, push.length));
        assertTrue(command.verifiedBy(entry(RULE.backend.bootTrap().getAsJsonObject("key_chain").get("active").getAsString(), "V")));
        assertEquals("update_available", new String(command.entries.get("O"), StandardCharsets.UTF_8));
        sender.disconnect();
        receiver.disconnect();

        // A client with only the default SSL context, so no client certificate.
        MqttClient stranger = new MqttClient(RULE.backend.broker.url(), "stranger", new MemoryPersistence());
        MqttConnectOptions plain = new MqttConnectOptions();
        plain.setSocketFactory(SSLContext.getDefault().getSocketFactory());
        try {
            stranger.connect(plain);
            // Reached only if connect() did not throw.
            throw new AssertionError("connected without a client certificate");
        } catch (MqttException expected) {
            assertFalse(stranger.isConnected());
        }
    }

    private MqttClient connect(Issued i, String id) throws Exception {
        MqttClient c = new MqttClient("ssl://" + i.server("mqtt_servers"), id, new MemoryPersistence());
        MqttConnectOptions o = new MqttConnectOptions();
        o.setSocketFactory(i.tls().getSocketFactory());
        c.connect(o);
        return c;
    }

    @Test
    public void mediaUploadResumesAndDownloadsTheSameBytes() throws Exception {
        Issued i = info(link("1000000005"));
        SSLContext tls = i.tls();
        String base = "https://" + i.server("media_servers") + "/";
        byte[] content = NaCl.random(100_000);
        // Creates the upload with an empty body and its total length; the 201 reply's Location
        // minus its leading "/" names the file.
        HttpsURLConnection create = open(tls, base, "POST");
        create.setRequestProperty("Upload-Length", String.valueOf(content.length));
        create.setDoOutput(true);
        create.getOutputStream().close();
        assertEquals(201, create.getResponseCode());
        String name = create.getHeaderField("Location").substring(1);
        // Uploads in two parts, 60000 bytes and then 40000, and each reply's Upload-Offset is the
        // running total.
        assertEquals("60000", patch(tls, base + name, 0, Arrays.copyOf(content, 60_000)));
        assertEquals("100000", patch(tls, base + name, 60_000, Arrays.copyOfRange(content, 60_000, content.length)));
        HttpsURLConnection get = open(tls, base + name, "GET");
        assertEquals(200, get.getResponseCode());
        // The download must equal the random content byte for byte.
        assertArrayEquals(content, get.getInputStream().readAllBytes());
    }

    private static HttpsURLConnection open(SSLContext tls, String url, String method) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setRequestMethod(method);
        return c;
    }

    private static String patch(SSLContext tls, String url, long offset, byte[] chunk) throws Exception {
        // HttpURLConnection rejects PATCH as a request method, so it goes as a POST with the
        // method override header.
        HttpsURLConnection c = open(tls, url, "POST");
        c.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        c.setRequestProperty("Upload-Offset", String.valueOf(offset));
        c.setRequestProperty("Content-Type", "application/offset+octet-stream");
        c.setRequestProperty("Expect", "100-continue");
        c.setDoOutput(true);
        // Chunk length 0 selects the default chunk size, so the body is streamed without a
        // Content-Length.
        c.setChunkedStreamingMode(0);
        try (OutputStream out = c.getOutputStream()) {
            out.write(chunk);
        }
        // Each part must be accepted with 204, and the new offset comes back in a header.
        assertEquals(204, c.getResponseCode());
        return c.getHeaderField("Upload-Offset");
    }

    /**
     * Standard Base64 with padding, used for every field sent or read.
     */
    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static byte[] unb64(String s) {
        return Base64.getDecoder().decode(s);
    }
}
