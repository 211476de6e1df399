package com.gartanex.qtconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.utis.Encryption;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.service.MqttTransport;
import app.wire.packet.SequencePacket;
import backend.BackendRule;
import backend.NaCl;
import backend.Pki;
import tools.Device;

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

    @After
    public void stopService() {
        if (Device.service() != null) {
            Device.service().onDestroy();
        }
    }

    /**
     * Device.waitFor with the looper clock moving on as time passes, so delayed tasks (the MQTT
     * retries) come due.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        Device.waitFor(what, () -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Read once: the transport's thread sets its client to null while it builds the next one (no transport yet: not connected). */
    static boolean connected(MqttTransport mqtt) {
        org.eclipse.paho.client.mqttv3.MqttAsyncClient client = mqtt == null ? null : mqtt.mqttClient;
        return client != null && client.isConnected();
    }

    /** Logs in through the screens, which start the service as Android does; it comes online on the broker. */
    private static QTConnectService online(String id) {
        Device.login(RULE, id);
        return Device.service();
    }

    @Test
    public void startedServiceConnectsWithTheClientCertificateAndSubscribesItsChannels() throws Exception {
        QTConnectService service = online("3000000901");

        MqttTransport mqtt = service.mqttConnection;
        assertTrue(mqtt.mqttClient.isConnected());
        String channel = RULE.backend.accounts.get("3000000901").privateChannel;
        assertEquals(Arrays.asList(channel), Arrays.asList(mqtt.subscriptions[0]));
        assertTrue(Arrays.asList(mqtt.subscriptions[1]).containsAll(Arrays.asList("push", "M" + channel)));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    /** Another client holding its own certificate from the stand-in's CA. */
    private static MqttClient otherClient(String name) throws Exception {
        MqttClient client = new MqttClient(RULE.backend.broker.url(), name, new MemoryPersistence());
        client.connect(RULE.backend.broker.clientOptions(name));
        return client;
    }

    @Test
    public void aProbeSentToThePrivateChannelByAnotherClientReachesTheContactStatusHandler() throws Exception {
        QTConnectService service = online("3000000902");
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
    private static void networkChanges(boolean connected) {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.pump();
    }

    @Test
    public void afterTheNetworkIsLostAndReturnsTheServiceReconnects() throws Exception {
        QTConnectService service = online("3000000903");
        MqttTransport mqtt = service.mqttConnection;
        int generation = mqtt.getGeneration();

        networkChanges(false);
        waitFor("MQTT closed", () -> !connected(mqtt));
        assertEquals(Account.State.NO_INTERNET, Account.instance.status);

        networkChanges(true);
        waitFor("MQTT online again", () -> Account.instance.status == Account.State.ONLINE && connected(mqtt));
        assertTrue(mqtt.getGeneration() > generation);
        assertEquals(mqtt, service.mqttConnection);
    }

    /** The connection closed while the device dozed (closed as the service closes it when the network goes); leaving doze connects again. */
    @Test
    public void leavingDozeReconnectsAClosedConnection() throws Exception {
        QTConnectService service = online("3000000907");
        MqttTransport mqtt = service.mqttConnection;
        int generation = mqtt.getGeneration();
        mqtt.stopped = true;
        mqtt.handler.post(mqtt::closeClient);
        waitFor("MQTT closed", () -> !connected(mqtt));

        ApplicationProvider.getApplicationContext().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        waitFor("MQTT online again", () -> connected(mqtt) && mqtt.getGeneration() > generation);
        assertEquals(mqtt, service.mqttConnection);
    }

    @Test
    public void aSignedUpdateAvailableCommandRaisesTheUpdateFlagAndTheMainScreenAsksWhileABadSignatureIsIgnored() throws Exception {
        QTConnectService service = online("3000000904");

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
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("update notification", () -> shadowOf(notifications).getNotification(3500) != null);
        Notification update = shadowOf(notifications).getNotification(3500);
        assertEquals("New QTConnect update available", update.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the main screen shown again asks
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.update_available), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aClientCertificateNotFromTheCaIsRefusedByTheBrokerAndTheServiceRetries() throws Exception {
        QTConnectService service = online("3000000905");
        // The stored certificate is replaced by one for the same key from another CA
        AccessCredentials access = new Select(new IProperty[0]).from(AccessCredentials.class).querySingle();
        String issued = access.clientCert;
        PublicKey key = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(AppUtils.decodeBase64(issued))).getPublicKey();
        access.clientCert = AppUtils.encodeBase64(new Pki().issueClient("CN=3000000905", key.getEncoded()).getEncoded());
        assertTrue(access.save());

        // the client is built again from the stored details when the network returns
        networkChanges(false);
        networkChanges(true);
        // each refused attempt shows ERROR until the next one starts, so the state is waited for
        waitFor("a second attempt, refused", () -> service.mqttConnection.reconnectAttempts >= 2 && Account.instance.status == Account.State.ERROR);
        assertFalse(service.mqttConnection.mqttClient.isConnected());

        // With the issued certificate back, the main screen shown again starts the service and it connects
        access.clientCert = issued;
        assertTrue(access.save());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("MQTT online", () -> Account.instance.status == Account.State.ONLINE && connected(service.mqttConnection));
    }

    @Test
    public void theOtherSignedCommandsEachAct() throws Exception {
        QTConnectService service = online("3000000906");
        backend.Backend.Account standIn = RULE.backend.accounts.get("3000000906");
        String clientCert = new Select(new IProperty[0]).from(AccessCredentials.class).querySingle().clientCert;
        int keySets = standIn.certificates.size();
        byte[] groupKey = Encryption.generateRandomKey();
        GroupDetail group = new GroupDetail(2, AppUtils.encodeUrlSafeBase64(groupKey), "group-topic-906", new byte[32], "Team", "");
        assertTrue(group.save());

        while (shadowOf(QTConnectApp.instance).getNextStartedActivity() != null) {
            // screens the login opened are passed over
        }

        RULE.backend.broker.publishCommand("manifesto_update", "R", AppUtils.bytesToHex(groupKey), "V", "7");
        RULE.backend.broker.publishCommand("update_info");
        RULE.backend.broker.publishCommand("update_key");
        RULE.backend.broker.publishCommand("enable_debug");
        RULE.backend.broker.publishCommand("restart_app");

        // info.json again: a new client certificate is stored
        waitFor("new credentials", () -> !clientCert.equals(new Select(new IProperty[0]).from(AccessCredentials.class).querySingle().clientCert));
        // update_credentials.json: the next key set is uploaded
        waitFor("next key set", () -> standIn.certificates.size() == keySets + 1 && Account.instance.nextKeySet.keyVersion == keySets + 1);
        // a newer version of a known group: the hint is kept and its metadata fetched
        waitFor("boarding hint", () -> service.groupStore.getGroupDetail(group.groupIdentityKey).boardingVersionHint == 6);
        assertTrue(AppConfig.useCache);
        Intent restart = shadowOf(QTConnectApp.instance).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), restart.getComponent().getClassName());
        Intent relaunch = restart.<Intent>getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
