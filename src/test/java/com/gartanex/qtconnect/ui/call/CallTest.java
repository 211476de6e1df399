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
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.utis.Encryption;
import com.gartanex.qtconnect.voiceCall.VoIPMediaButtonReceiver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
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
import tools.Peer;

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
                if (next.getComponent() != null && CallActivity.class.getName().equals(next.getComponent().getClassName())) return true;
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

    // ---- two devices: A is this JVM, B a peer ----

    private static Peer b;

    @BeforeClass
    public static void startB() {
        b = Peer.start(RULE, "3000000410");
    }

    @AfterClass
    public static void closeB() throws Exception {
        if (b != null) b.close();
    }

    /** A microphone as the platform gives one: a frame per frame time, a tone, zeros while muted. */
    public static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            boolean muted = ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute();
            for (int i = 0; i < sizeInBytes / 2; i++) {
                int sample = muted ? 0 : (int) (3000 * Math.sin(i * 2 * Math.PI / 20));
                audioData[offsetInBytes + 2 * i] = (byte) sample;
                audioData[offsetInBytes + 2 * i + 1] = (byte) (sample >> 8);
            }
            try {
                Thread.sleep(sizeInBytes / 16);  // 8 kHz, 16 bits: 16 bytes a millisecond
            } catch (InterruptedException e) {
                return 0;
            }
            return sizeInBytes;
        }
    };

    /** Frames with sound that reached this device's speaker. */
    public static final AtomicInteger HEARD = new AtomicInteger();

    private static final ShadowAudioTrack.OnAudioDataWrittenListener SPEAKER = (track, data, format) -> {
        for (int i = 0; i + 1 < data.length; i += 2) {
            if (Math.abs((short) ((data[i + 1] & 0xff) << 8 | data[i] & 0xff)) > 1000) {
                HEARD.incrementAndGet();
                return;
            }
        }
    };

    /** Readies this device for calls: its audio hardware, the microphone permission, MQTT online. */
    public static String ready(String[] args) {
        ShadowAudioRecord.setSource(MIC);
        ShadowAudioTrack.removeAudioDataListener(SPEAKER);
        ShadowAudioTrack.addAudioDataListener(SPEAKER);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Device.waitFor("MQTT online", () -> Account.instance.status == Account.State.ONLINE);
        return "ready";
    }

    private static MainActivity main;

    /** A's name on B: each test's A is a new user, and B refuses a name that another contact has. */
    private static String ann;

    /** A (this JVM) logs in as id and adds B as "Bob"; B confirms A as "Ann" and the id's last digit. Returns A's contact B. */
    private static Contact pairWithB(String id) {
        main = Device.login(RULE, id);
        ready(new String[0]);
        b.run(CallTest.class, "ready");
        ann = "Ann" + id.charAt(id.length() - 1);
        ContactsTest.becomeContacts(b, "Bob", ann);
        return Account.instance.roster.findContact(b.run(ContactsTest.class, "ownId"));
    }

    /** Swipes a call screen's answer (or decline) button across, as a finger does. */
    private static void swipe(View button, boolean fromRight) {
        float end = fromRight ? -2000 : 2000;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, end, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, end, 10, 0));
    }

    private static CallActivity screen;

    /** Pumps this device until B's answer to the step passes; returns it. */
    private static String untilB(String what, java.util.function.Predicate<String> ok, String method, String... args) {
        String[] last = {null};
        Device.waitFor(what + " (B: " + last[0] + ")", () -> ok.test(last[0] = b.run(CallTest.class, method, args)));
        return last[0];
    }

    /** B: the call screen once the app has opened it, and the name and state it shows. */
    public static String ringing(String[] args) {
        Device.pump();
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && CallActivity.class.getName().equals(next.getComponent().getClassName())) {
                screen = Robolectric.buildActivity(CallActivity.class, next).setup().get();
                Device.pump();
            }
        }
        return screen == null || screen.isFinishing() ? "" : screen.tvContactName.getText() + ": " + screen.tvCurrentState.getText();
    }

    public static String answer(String[] args) {
        swipe(screen.acceptButton, false);
        return "";
    }

    public static String decline(String[] args) {
        swipe(screen.declineButton, true);
        return "";
    }

    public static String hangUp(String[] args) {
        screen.hangUpButton.performClick();
        return "";
    }

    /** The call's state; once connected with its timer shown, the timer after 5 s more on this device's clock. */
    public static String state(String[] args) {
        Device.pump();
        VoiceCall call = screen.call;
        if (call.getCallState() != VoiceCall.CallState.CALL_ACTIVE || screen.tvChronometer.getVisibility() != View.VISIBLE) {
            return call.getCallState().name();
        }
        if (args.length == 0) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            Device.pump();
        }
        // what the timer shows: the time since its base, the call's connect time
        return android.text.format.DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - screen.tvChronometer.getBase()) / 1000);
    }

    /** Waits until n frames with sound more than now have been heard; returns how many. */
    public static String hears(String[] args) throws InterruptedException {
        int from = HEARD.get();
        for (int i = 0; i < 200 && HEARD.get() < from + Integer.parseInt(args[0]); i++) Thread.sleep(25);
        return String.valueOf(HEARD.get() - from);
    }

    /** The calls tab of the main screen: name and time text of the latest call. */
    public static String callLog(String[] args) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitFor("the call is logged", () -> main.callsFragment.recyclerView.getAdapter().getItemCount() > 0);
        List<String> rows = texts(main.callsFragment.recyclerView);
        return rows.get(0) + " | " + rows.get(1);
    }

    /** B leaves the call unanswered for 31 s on its clock. */
    public static String unanswered(String[] args) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        return "";
    }

    /** B: the missed-call notification's text, once shown. */
    public static String missed(String[] args) {
        Device.pump();
        Notification missed = missedNotification();
        return missed == null ? "" : missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Notification missedNotification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7000);
    }

    /** B: a headset's call key pressed and released, as the platform broadcasts it. */
    public static String headsetKey(String[] args) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), VoIPMediaButtonReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        Device.pump();
        return "";
    }

    /** B: the ongoing call notification's title and text. */
    public static String callNotification(String[] args) {
        Notification call = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6000);
        return call == null ? "" : call.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + call.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** A calls B and waits until B's call screen rings; returns A's call screen. */
    private static CallActivity callB(Contact bob) {
        main.showContactDetails(bob);
        CallActivity ours = callScreen();
        assertEquals(ann + ": " + ours.getString(R.string.call_state_incoming),
                untilB("B's call screen rings", text -> text.endsWith(ours.getString(R.string.call_state_incoming)), "ringing"));
        return ours;
    }

    /** A calls B, who answers: both connected with a running timer and each other's voice; A mutes and turns the speaker on; B hangs up; both logs hold the call with its duration. */
    @Test
    public void anAnsweredCallConnectsBothWaysUntilHangUpAndIsLoggedWithItsDuration() throws Exception {
        screen = callB(pairWithB("3000000411"));
        Device.waitFor("A hears it ringing", () -> screen.tvCurrentState.getText().toString().equals(screen.getString(R.string.call_state_ringing)));
        assertEquals(ann + ": Incoming call", b.run(CallTest.class, "callNotification"));

        b.run(CallTest.class, "answer");
        assertEquals("00:05", untilB("B is connected", text -> text.contains(":"), "state"));
        Device.waitFor("A is connected", () -> state(new String[]{"no time"}).contains(":"));
        assertEquals("00:05", state(new String[0]));
        assertTrue("A hears B", Integer.parseInt(hears(new String[]{"20"})) >= 20);
        assertTrue("B hears A", Integer.parseInt(b.run(CallTest.class, "hears", "20")) >= 20);

        screen.mic_toggle.performClick();
        assertTrue(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isMicrophoneMute());
        Thread.sleep(500);  // what was on its way
        assertEquals("B hears nothing from muted A", "0", b.run(CallTest.class, "hears", "1"));
        Device.pump();
        screen.speaker_toggle.performClick();
        assertTrue(screen.speaker_toggle.isChecked());
        assertTrue(((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        b.run(CallTest.class, "hangUp");
        Device.waitFor("A's call ends", () -> screen.call.getCallState() == VoiceCall.CallState.DEAD);
        assertTrue(callLog(null), callLog(null).matches("Bob \\| .* 00:0[5-9]"));
        assertTrue(b.run(CallTest.class, "callLog"), b.run(CallTest.class, "callLog").matches(ann + " \\| .* 00:0[5-9]"));
    }

    @Test
    public void aDeclinedCallShowsDeclinedToTheCaller() {
        screen = callB(pairWithB("3000000412"));

        b.run(CallTest.class, "decline");
        Device.waitFor("A's call ends", () -> screen.call.getCallState() == VoiceCall.CallState.DEAD);
        Device.pump();
        assertEquals(VoiceCall.EndReason.PEER_REJECTED_BEFORE_ANSWER, screen.call.endReason);
        assertEquals(screen.getString(R.string.call_state_user_busy), screen.tvCurrentState.getText().toString());
    }

    @Test
    public void anUnansweredCallIsAMissedCallOnTheCalledDevice() {
        screen = callB(pairWithB("3000000413"));

        b.run(CallTest.class, "unanswered");
        assertEquals("Missed call from " + ann, untilB("B shows a missed call", text -> !text.isEmpty(), "missed"));
        Device.waitFor("A's call ends", () -> screen.call.getCallState() == VoiceCall.CallState.DEAD);
        Device.pump();
        assertEquals(screen.getString(R.string.call_state_not_answered), screen.tvCurrentState.getText().toString());
        assertTrue(b.run(CallTest.class, "callLog"), b.run(CallTest.class, "callLog").startsWith(ann + " | "));
    }

    /** The headset's call key answers a ringing call (one press acts once) and ends it once connected. */
    @Test
    public void theHeadsetKeyAnswersAndEndsACall() {
        screen = callB(pairWithB("3000000414"));

        b.run(CallTest.class, "headsetKey");
        untilB("B is connected", text -> text.contains(":"), "state", "no time");
        Device.waitFor("A is connected", () -> screen.call.getCallState() == VoiceCall.CallState.CALL_ACTIVE);
        b.run(CallTest.class, "headsetKey");
        Device.waitFor("A's call ends", () -> screen.call.getCallState() == VoiceCall.CallState.DEAD);
    }
}
