package com.gartanex.qtconnect.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.utis.Encryption;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.eventbus.AppUtils;
import app.service.CallManager;
import app.voice.VoiceCall;
import app.wire.packet.KeyValueBlock;
import backend.BackendRule;
import tools.Device;

/** Voice calls as a user makes them: dial, ring, answer or decline, hang up, call log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class CallTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The call screen the app opened from its own context, built and resumed. */
    public static CallActivity callScreen() {
        Device.waitFor("the call screen is started", () -> {
            for (Intent next; (next = shadowOf(app()).peekNextStartedActivity()) != null; shadowOf(app()).getNextStartedActivity()) {
                if (CallActivity.class.getName().equals(next.getComponent().getClassName())) return true;
            }
            return false;
        });
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        Device.pump();
        return screen;
    }

    @Test
    public void dialingAStoredContactOpensTheCallScreenAndSendsTheCallRequest() throws Exception {
        MainActivity main = Device.login(RULE, "3000000401");
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A contact stored on the device, reachable on its private channel
        Contact contact = new Contact();
        contact.qtPin = "3000000402";
        contact.contactName = "Bea";
        contact.status = 5;
        contact.privateChannel = "bea-channel";
        w.c.a.e.a beaKeys = Encryption.createKeyPair(AppUtils.randomBytes(32));
        contact.commonKey = beaKeys.b().a_4;
        contact.amigoSigningSeed = AppUtils.randomBytes(32);
        contact.peerAmigoToken = new byte[32];
        contact.currentPeerSignatureCert = new KeyValueBlock();
        contact.currentPeerSignatureCert.timestamp = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() - 60_000).array();
        contact.currentPeerSignatureCert.checksum = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() + 86_400_000L).array();
        assertTrue(contact.d());
        BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        MqttClient bea = new MqttClient(RULE.backend.broker.url(), "bea", new MemoryPersistence());
        bea.connect(RULE.backend.broker.clientOptions("bea"));
        bea.subscribe("bea-channel", 0, (topic, message) -> sent.add(message.getPayload()));
        Device.waitFor("MQTT online", () -> Account.instance.status == Account.State.ONLINE);

        main.showContactDetails(contact);
        CallActivity screen = callScreen();

        assertEquals("Bea", screen.tvContactName.getText().toString());
        VoiceCall call = Device.service().storage.currentCall();
        Device.waitFor("the call waits for the answer", () -> call.getCallState() == VoiceCall.CallState.WAITING_FOR_CALL_ALLOWANCE);
        assertEquals("the relay's address is offered", "127.0.0.1", call.localRecord.toSocketAddress().getAddress().getHostAddress());
        assertEquals(screen.getString(R.string.call_state_connecting), screen.tvCurrentState.getText().toString());
        byte[] request = sent.poll(20, TimeUnit.SECONDS);
        bea.disconnect();
        assertNotNull("the call request is published to the contact", request);
        // sealed to the contact: padding length, padding, then the packet's header (type 12 modulo 127)
        byte[] open = Encryption.decryptWithIdentityKey(beaKeys, java.util.Arrays.copyOfRange(request, 1, request.length));
        assertEquals(12, (ByteBuffer.wrap(open, 1 + (open[0] & 0xff), 2).getShort() & 0xffff) % 127);

        // Hanging up before an answer leaves an outgoing call without duration in the calls tab
        screen.hangUpButton.performClick();
        Device.waitFor("the call ends", () -> call.getCallState() == VoiceCall.CallState.DEAD);
        Device.pump();
        assertEquals(screen.getString(R.string.call_state_ending), screen.tvCurrentState.getText().toString());
        List<String> rows = texts(main.callsFragment.recyclerView);
        assertEquals("Bea", rows.get(0));
        assertEquals(1, main.callsFragment.recyclerView.getAdapter().getItemCount());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof RecyclerView) {
            view.measure(0, 0);
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
