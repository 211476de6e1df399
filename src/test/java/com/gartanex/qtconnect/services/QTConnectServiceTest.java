package com.gartanex.qtconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.BootTrap;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.RetrieveResponseModel;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.utis.Encryption;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.SecureChannel;
import app.network.ApiClient;
import app.service.ContactBackup;
import app.service.KeyUpdater;
import app.service.LoginInteractor;
import app.service.MqttTransport;
import app.ui.login.LoginPresenter;
import app.wire.packet.KeyValueBlock;
import app.wire.packet.SequencePacket;
import backend.BackendRule;
import backend.NaCl;

/**
 * QTConnectService as Android starts it for a logged-in account, against the stand-in: MQTT
 * connect with the issued client certificate and the subscriptions, dispatch of incoming packets,
 * reconnect after the network returns, and the server-signed commands on "push".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class QTConnectServiceTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    private ServiceController<QTConnectService> controller;

    @Before
    public void pointAtStandIn() {
        AppConfig.storageFileName = RULE.backend.host();
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        Context context = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12d4b6a7");
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
    }

    @After
    public void stopService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Registration and login through LoginInteractor, as the login screen runs it. */
    static void login(String pin) throws Exception {
        BlockingQueue<String> events = new ArrayBlockingQueue<>(8);
        Account account = Account.instance;
        GsonBuilder gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
        BootTrap bootTrap = gson.create().fromJson(RULE.backend.bootTrap().toString(), BootTrap.class);
        assertEquals(100, SecureChannel.verifyBootTrap(bootTrap, account, true));
        ApiClient apiClient = new ApiClient();
        LoginInteractor interactor = new LoginInteractor(apiClient);
        interactor.api = new KeyUpdater();
        interactor.storage = new FeatureMask();
        interactor.sessionManager = new ContactBackup(apiClient, QTConnectApp.instance.appComponent.preferenceStore());
        interactor.keyStore = new MessageRepository();
        LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginView() {
            public void showRegistrationCode(String registrationCode) { events.add("code"); }
            public void showError(String errorMessage) { events.add("error " + errorMessage); }
            public void showServerMessage(String message) { events.add("message " + message); }
            public void onRestoreRequested(RetrieveResponseModel retrieveResponseModel) { events.add("restore"); }
            public void onLoginSuccess() { events.add("main"); }
        }, interactor);
        interactor.generateRegistrationCode(presenter.callback, 1100, 1, false);
        assertEquals("code", events.poll(20, TimeUnit.SECONDS));
        account.qtPin = pin;
        account.oldRelinkToken = null;
        interactor.requestRelink(account);
        assertEquals("main", events.poll(30, TimeUnit.SECONDS));
    }

    /** Idles the main looper and sleeps until the condition holds (30 s). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30_000; ; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    /** Logs in and starts the service as MainActivity does (action "ui"); waits for MQTT. */
    private QTConnectService startLoggedIn(String pin) throws Exception {
        login(pin);
        Intent ui = new Intent(QTConnectApp.instance, QTConnectService.class).setAction("ui");
        controller = Robolectric.buildService(QTConnectService.class, ui).create().startCommand(0, 1);
        QTConnectService service = controller.get();
        waitFor("MQTT online", () -> Account.instance.status == Account.State.ONLINE);
        return service;
    }

    @Test
    public void startedServiceConnectsWithTheClientCertificateAndSubscribesItsChannels() throws Exception {
        QTConnectService service = startLoggedIn("3000000901");

        MqttTransport mqtt = service.mqttConnection;
        assertTrue(mqtt.mqttClient.isConnected());
        String channel = RULE.backend.accounts.get("3000000901").privateChannel;
        assertEquals(Arrays.asList(channel), Arrays.asList(mqtt.subscriptions[0]));
        assertTrue(Arrays.asList(mqtt.subscriptions[1]).containsAll(Arrays.asList("push", "M" + channel)));
        assertTrue(shadowOf(service).isForegroundStopped() == false);
    }

    /** Another client holding its own certificate from the stand-in's CA. */
    private static MqttClient otherClient(String name) throws Exception {
        MqttClient client = new MqttClient(RULE.backend.broker.url(), name, new MemoryPersistence());
        client.connect(RULE.backend.broker.clientOptions(name));
        return client;
    }

    @Test
    public void aProbeSentToThePrivateChannelByAnotherClientReachesTheContactStatusHandler() throws Exception {
        QTConnectService service = startLoggedIn("3000000902");
        Account account = Account.instance;
        // A contact that has accepted our request and whose hello is due. Its keys mirror this
        // account's, so the probe it would send can be built here with the app's PacketFactory.
        Contact peer = new Contact();
        peer.qtPin = "3000000992";
        peer.contactName = "Peer";
        peer.status = 2;
        peer.privateChannel = "peer-channel-902";
        peer.inwardId = AppUtils.randomLong();
        peer.outwardId = peer.inwardId;
        peer.amigoSigningSeed = Encryption.generateRandomKey();
        peer.peerAmigoVerifier = Encryption.derivePublicKey(peer.amigoSigningSeed);
        peer.commonVerifier = Encryption.derivePublicKey(account.getSigningSeed());
        peer.commonKey = account.getEncryptionKey().b().a_4;
        peer.peerAmigoToken = new byte[32];
        peer.currentPeerSignatureCert = account.getSignatureCertificate();
        assertTrue(peer.d());
        byte[] probe = service.topicResolver.buildProbe(peer);

        MqttClient other = otherClient("peer-902");
        BlockingQueue<byte[]> answers = new ArrayBlockingQueue<>(4);
        other.subscribe(peer.privateChannel, 0, (topic, message) -> answers.add(message.getPayload()));
        other.publish(RULE.backend.accounts.get("3000000902").privateChannel, probe, 0, false);

        // ContactStatusHandler accepts the contact and answers with its own hello (type 6)
        byte[] answer = answers.poll(20, TimeUnit.SECONDS);
        other.disconnect();
        assertNotNull(answer);
        byte[] opened = new byte[answer.length - 1 - 48];
        assertTrue(Encryption.tryOpenSealedBox(account.getEncryptionKey(), Arrays.copyOfRange(answer, 1, answer.length), opened));
        assertEquals(6, new SequencePacket(service.packetRouter.stripHeader(opened), 6).typeId);
        assertEquals(5, account.roster.getContactByInwardId(peer.inwardId).status);
    }

    /** The network changes as the platform reports it: a broadcast, which the service is sent as its start action. */
    private void networkChanges(boolean connected) throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(QTConnectApp.instance).getNextStartedService();
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, started.getAction());
        controller.withIntent(started).startCommand(0, 2);
    }

    @Test
    public void afterTheNetworkIsLostAndReturnsTheServiceReconnects() throws Exception {
        QTConnectService service = startLoggedIn("3000000903");
        MqttTransport mqtt = service.mqttConnection;
        int generation = mqtt.getGeneration();

        networkChanges(false);
        waitFor("MQTT closed", () -> !mqtt.mqttClient.isConnected());
        assertEquals(Account.State.NO_INTERNET, Account.instance.status);

        networkChanges(true);
        waitFor("MQTT online again", () -> Account.instance.status == Account.State.ONLINE && mqtt.mqttClient.isConnected());
        assertTrue(mqtt.getGeneration() > generation);
        assertEquals(mqtt, service.mqttConnection);
    }

    @Test
    public void aSignedUpdateAvailableCommandRaisesTheUpdateFlagAndTheMainScreenAsksWhileABadSignatureIsIgnored() throws Exception {
        QTConnectService service = startLoggedIn("3000000904");

        // First a forced update signed with a key that is not the server's: it is ignored
        byte[] forged = RULE.backend.serverSigned(1, "O", "update_available", "M", "190", "C", "190")
                .signWith(new NaCl.SignKey()).toBytes();
        MqttClient other = otherClient("forger-904");
        other.publish("push", NaCl.concat(new byte[]{6, 0}, forged), 1, false);
        other.disconnect();
        // then the stand-in's own command: a newer version, not forced
        RULE.backend.broker.publishCommand("update_available", "M", "189", "C", "190");
        waitFor("update flag", () -> Account.instance.isUpdateFlagSet(1));
        assertFalse(Account.instance.isUpdateFlagSet(2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.update_available), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
