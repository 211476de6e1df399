/*
 * Runs the app's own client classes over HTTPS and MQTT against a backend that the class rule
 * starts once for the whole class. Each test opens the database first. Afterwards it puts back
 * AppConfig.bootTrapRootKey, because tests overwrite that static with the backend's root key. link
 * posts a link request and returns an Account filled from the answer, and info sends a sealed
 * info.json for that account and returns the MqttQueryModel that was stored. The MQTT test chains
 * both before it opens two transports. Callback results cross threads through blocking queues,
 * each polled with a 20-second limit.
 */
package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.gartanex.qtconnect.AppStartTest;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.utis.Encryption;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.listener.CountListener;
import app.network.ApiClient;
import app.server.BootTrapCallback;
import app.server.ServerUrlPresenter;
import app.server.ServerUrlView;
import app.service.KeyUpdater;
import app.service.MqttTransport;

/**
 * The app's own client code against the backend stand-in: the boot-trap key chain through ApiClient
 * and BootTrapCallback, a sealed info.json through SecureChannel and GetInfoCallback, and MQTT
 * between two MqttTransports holding the issued credentials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StandInClientTest {
    /**
     * Static and a ClassRule, so one backend serves every test in the class; the tests keep their
     * accounts apart by using distinct pins, such as 2000000001 and 2000000002.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * The root key AppConfig held before the test, kept so closeDatabase can restore it; otherwise
     * a test that installs the backend's key would leave it set for later tests, including the
     * first test's expected failure.
     */
    private String givenRootKey;

    /**
     * This class runs with a plain Application rather than the app's start, so the database is
     * opened here through AppStartTest.openDatabase, and the given root key is saved before any
     * test replaces it.
     */
    @Before
    public void openDatabase() {
        AppStartTest.openDatabase();
        givenRootKey = AppConfig.bootTrapRootKey;
        AppConfig.storageFileName = RULE.backend.host();
    }

    @After
    public void closeDatabase() {
        // Restoring the saved key makes the result independent of test order: BootTrapCallback in
        // the first test must see the app's own key, not one left by an earlier linking test.
        AppConfig.bootTrapRootKey = givenRootKey;
        FlowManager.b();
    }

    /** Records what BootTrapCallback tells the server-URL screen. */
    private static final class View implements ServerUrlView {
        /**
         * Holds at most 8 events; add throws IllegalStateException when the queue is full, but
         * each test polls after every request, so it stays nearly empty.
         */
        final BlockingQueue<String> events = new ArrayBlockingQueue<>(8);

        public void moveToNext() { events.add("next"); }
        /**
         * showError and showUrlError both record "error", so the test cannot tell them apart; the
         * dialog and toast methods record nothing.
         */
        public void showError(String message) { events.add("error"); }
        public void showErrorDialog(String message) { }
        public void showForceUpdate(boolean urgent) { events.add("update"); }
        public void showUrlError(String message) { events.add("error"); }
        public void showTextToastOnUiThread(String text, int loadTime) { }
        public void showResourceToastOnUiThread(int resourceId, int loadTime) { }
        public void showShortResourceToastOnUiThread(int resourceId) { }
    }

    /**
     * Sends the same keys.json request twice. With the app's given root key the chain fails, the
     * view gets "error" and the account's error code is 1001. With the backend's root key it
     * passes, the view moves on and the host is stored under "webservice_url".
     */
    @Test
    public void keyChainVerifiesWithTheStandInRootKeyAndNotWithTheGivenOne() throws Exception {
        new Account();
        View view = new View();
        ServerUrlPresenter presenter = new ServerUrlPresenter(view);
        // The default shared preferences, which is also the store read at the end to find
        // "webservice_url".
        presenter.prefsHelper = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()));
        String host = RULE.backend.host();
        String url = "https://" + host + "/keys.json/?platform=android&version=189&flavor=playStore";

        new ApiClient().get(url, new BootTrapCallback(presenter, host));
        // poll returns null if no event arrives within 20 seconds, so a callback that never
        // reaches the view fails here on null instead of hanging the run.
        assertEquals("error", view.events.poll(20, TimeUnit.SECONDS));
        assertEquals(1001, Account.Companion.getInstance().errorCode);

        // Only the key changes between the two calls; the URL is the same and the callback is new.
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        new ApiClient().get(url, new BootTrapCallback(presenter, host));
        assertEquals("next", view.events.poll(20, TimeUnit.SECONDS));
        assertEquals(host, presenter.prefsHelper.preferences.getString("webservice_url", null));
    }

    /** Links the singleton account (request as stubs/backend/README.md) and keeps what the link answer gives. */
    public static Account link(String pin) throws Exception {
        // The account keeps the seed and relink code it sends, and later the three values from the
        // answer; info and the MQTT test build on this account.
        Account account = new Account();
        account.qtPin = pin;
        account.deviceKeySeed = Encryption.generateRandomKey();
        account.reLinkCode = Encryption.randomBytes(64);
        // The public key sent is derived from the same seed the account keeps, so the backend's
        // record matches this account's key.
        byte[] publicKey = Encryption.createKeyPair(account.deviceKeySeed).b().a_4;
        JSONObject request = new JSONObject();
        request.put("qt_pin", pin);
        request.put("public_key", AppUtils.encodeBase64(publicKey));
        request.put("relink_code", AppUtils.encodeBase64(account.reLinkCode));
        // The counter is the int 1 as four bytes; ByteBuffer writes big-endian, giving 00 00 00 01
        // before base64 encoding.
        request.put("counter", AppUtils.encodeBase64(ByteBuffer.allocate(4).putInt(1).array()));
        // The relink token is 64 fresh random bytes that, unlike the relink code, the account does
        // not keep.
        request.put("relink_token", AppUtils.encodeBase64(Encryption.randomBytes(64)));
        // A one-slot queue carries the body text or the error text from the callback's thread to
        // this one.
        BlockingQueue<String> body = new ArrayBlockingQueue<>(1);
        ApiClient client = new ApiClient();
        client.postBytes(request.toString().getBytes(StandardCharsets.UTF_8), client.buildHttpsUrl("link"), new ApiClient.Callback() {
            public void onSuccess(okhttp3.Response response) {
                try {
                    body.add(response.body().string());
                } catch (java.io.IOException e) {
                    body.add(e.toString());
                }
            }

            public void onError(int code) {
                // Text such as "error 401" is not JSON, so the JSONObject constructor below throws
                // JSONException and the calling test fails there.
                body.add("error " + code);
            }
        }, "application/json");
        // The three answer fields arrive base64-encoded and are decoded straight into the account.
        JSONObject answer = new JSONObject(body.poll(20, TimeUnit.SECONDS));
        account.serverComponent = AppUtils.decodeBase64(answer.getString("server_component"));
        account.authIdentitySign = AppUtils.decodeBase64(answer.getString("auth_identity_sign"));
        account.serverPublicKey = AppUtils.decodeBase64(answer.getString("server_public_key"));
        return account;
    }

    /** info.json as KeyUpdater sends it; GetInfoCallback opens and stores the answer. */
    public static MqttQueryModel info(Account account) throws Exception {
        // A fresh 2048-bit RSA pair: its public key goes in the request, and the encoded private
        // key is passed to sendServerInfo beside the sealed payload.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        JSONObject request = new JSONObject();
        // A public key derived from a random key that is not kept.
        request.put("resources_access_key", AppUtils.encodeBase64(Encryption.derivePublicKey(Encryption.generateRandomKey())));
        request.put("public_key", AppUtils.encodeBase64(keys.getPublic().getEncoded()));
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        // The request JSON is sealed for the account by SecureChannel.encryptPayload before it is
        // sent.
        KeyUpdater.sendServerInfo(new KeyUpdater(), account, app.eventbus.SecureChannel.encryptPayload(account, request.toString().getBytes(StandardCharsets.UTF_8)),
                keys.getPrivate().getEncoded(), new CountListener() {
                    // onCountChanged records its code and onClear records 0, so the check below
                    // passes on onClear or on a code of 0, and fails on any other code or on a
                    // timeout (null).
                    public void onCountChanged(int code) { result.add(code); }
                    public void onClear() { result.add(0); }
                });
        assertEquals(Integer.valueOf(0), result.poll(20, TimeUnit.SECONDS));
        // The model is read back from MessageRepository, so the test sees what was stored rather
        // than the answer itself.
        return new MessageRepository().getMqttQueryModel();
    }

    @Test
    public void sealedInfoJsonRoundTripsAndStoresTheIssuedCredentials() throws Exception {
        // The backend's root key is installed before linking, as in the MQTT test; closeDatabase
        // puts the given key back.
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        Account account = link("2000000001");
        MqttQueryModel model = info(account);
        // The backend's own record for this pin is the reference, so a match shows the stored
        // model came from this account's answer.
        assertEquals(RULE.backend.accounts.get("2000000001").privateChannel, model.privateChannel);
        assertNotNull(model.clientCert);
        assertEquals(1, model.mqttServer.size());
        assertNotNull(account.activeServerCertificate);
    }

    @Test
    public void aPacketPublishedByOneTransportReachesTheOtherSubscribedOne() throws Exception {
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        Account account = link("2000000002");
        MqttQueryModel model = info(account);
        // connect() rebuilds the client with the account's id as client id: one id per transport
        MqttTransport sender = new MqttTransport(ApplicationProvider.getApplicationContext(), model);
        // The sender connects under the first pin. Changing qtPin afterwards gives the receiver a
        // different client id; an MQTT broker drops an existing session when a second client
        // connects with the same id.
        sender.connect(0, "test");
        account.qtPin = "2000000003";
        MqttTransport receiver = new MqttTransport(ApplicationProvider.getApplicationContext(), model);
        receiver.subscribeTopic(model.privateChannel, 0);
        receiver.connect(0, "test");
        byte[] packet = {1, 2, 3, 4};
        // Both transports share one model, so the sender publishes on the same private channel the
        // receiver subscribed to.
        sender.publishNow(packet, model.privateChannel, 0, false, null);
        // messageQueue holds (topic, message) pairs; poll returns null after 20 seconds, which
        // assertNotNull then reports.
        Pair<String, MqttMessage> arrived = receiver.messageQueue.poll(20, TimeUnit.SECONDS);
        assertNotNull(arrived);
        assertEquals(model.privateChannel, arrived.first);
        assertArrayEquals(packet, arrived.second.getPayload());
        assertFalse(receiver.stopped);
    }
}
