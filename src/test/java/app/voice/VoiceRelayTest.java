/*
 * Tests a call's UDP path in two stages. First, two RelayConnector clients each get a certificate
 * that the backend signs over the public key derived from their seed. Each connects to the
 * backend's relay and gets its own relay port, and a raw datagram sent to the other's relay port
 * must arrive tagged with the sender's relay port. Then two VoiceCall objects share those sockets
 * and each other's nonce and keys. The shadow microphone gives only the caller's writer thread a
 * tone, and the shadow speaker counts loud buffers. reset() clears the static shadow source and
 * listener after each test so they do not carry into later tests.
 */
package app.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.utis.Encryption;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendRule;
import e.a.a.p.call.AudioProfile;

/** A call's UDP path: the relay handshake of RelayConnector and audio frames between two calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class VoiceRelayTest {
    /**
     * One backend serves the whole class; client() reads its relay UDP port and has it sign
     * certificates.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule(false);

    /** A microphone as the platform gives it: one frame per frame time; the caller "A" speaks a tone. */
    public static final ShadowAudioRecord.AudioRecordSource MIC = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // The tone depends on the thread name: only a reader whose thread name starts with
            // "CallWriter VA" gets it, and call("A") names its call "VA". Every other reader, call
            // B's included, gets zeros, which is why A's incoming frames are silent.
            boolean speaking = Thread.currentThread().getName().startsWith("CallWriter VA");
            // Each sample is 16-bit little-endian, so sizeInBytes / 2 samples are written. The
            // sine has a period of 20 samples and amplitude 3000. For example, i = 5 gives
            // sin(pi/2) = 1 and s = 3000 = 0x0BB8, stored as bytes 0xB8 then 0x0B.
            for (int i = 0; i < sizeInBytes / 2; i++) {
                int s = speaking ? (int) (3000 * Math.sin(i * 2 * Math.PI / 20)) : 0;
                audioData[offsetInBytes + 2 * i] = (byte) s;
                audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
            }
            try { Thread.sleep(sizeInBytes / 16); } catch (InterruptedException e) { return 0; }  // 8 kHz, 16 bits: 16 bytes a millisecond
            return sizeInBytes;
        }
    };

    /**
     * Counts speaker writes that hold at least one sample louder than 1000, so each written buffer
     * adds at most one.
     */
    private final AtomicInteger loudFrames = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        for (int i = 0; i + 1 < data.length; i += 2) {
            // Rebuilds the little-endian sample, and the short cast restores its sign. Bytes 0x48,
            // 0xF4 give 0xF448 = -3000, whose absolute value 3000 passes the 1000 threshold.
            // Returning right after the first loud sample keeps one buffer from counting twice.
            if (Math.abs((short) ((data[i + 1] & 0xff) << 8 | data[i] & 0xff)) > 1000) {
                loudFrames.incrementAndGet();
                return;
            }
        }
    };

    /**
     * The shadow source and listener are static, so both must be removed here or the next test
     * would inherit them.
     */
    @After
    public void reset() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** A client of the relay with the access certificate info.json gives for its resources key. */
    private static RelayConnector client(byte[] seed) {
        // Account.instance is shared, so each client() call replaces the seed that the previous
        // call set.
        Account.instance.resourcesAccessSeed = seed;
        // The certificate carries the bytes of "3000000001" under "I" and the public key derived
        // from the same seed under "V". The relay can therefore match it to the seed the connector
        // also receives.
        String certificate = RULE.backend.serverSigned(30, "I", "3000000001".getBytes(), "V", Encryption.derivePublicKey(seed)).toBase64();
        // The only relay given is the backend's UDP relay on loopback.
        return new RelayConnector(List.of(new RelayResources.Relay("127.0.0.1", RULE.backend.relays.udpPort())), certificate, seed);
    }

    /**
     * Builds a call that is ready for connect(). Only the call named "A" is the caller. Its socket
     * is the connector's own socket, so audio passes through the relay to the peer's relay
     * address, and it starts in PEER_RINGING with a single audio profile.
     */
    private static VoiceCall call(String name, RelayConnector own, InetSocketAddress peer) {
        Contact contact = new Contact();
        contact.contactName = name;
        VoiceCall call = VoiceCall.create(null, contact, name.equals("A"));
        // The call is named "VA" or "VB", which is the name MIC checks for the tone.
        call.setName("V" + name);
        call.socket = own.requireSocket();
        call.peerAddress = peer;
        call.profiles = new AudioProfile[]{new AudioProfile(2)};
        call.state = VoiceCall.CallState.PEER_RINGING;
        return call;
    }

    @Test
    public void twoClientsPassTheRelayHandshakeAndTheirCallsHearEachOther() throws Exception {
        RelayConnector a = client(Encryption.generateRandomKey());
        // connect() returns the relay-side address assigned to this client; the two clients must
        // get different ports.
        InetSocketAddress relayA = a.connect();
        RelayConnector b = client(Encryption.generateRandomKey());
        InetSocketAddress relayB = b.connect();
        assertTrue(relayA.getPort() != relayB.getPort());

        // The relay forwards a datagram sent to the other's relay port
        a.requireSocket().send(new DatagramPacket(new byte[]{7, 1, 2}, 3, relayB));
        DatagramPacket got = new DatagramPacket(new byte[16], 16);
        b.requireSocket().receive(got);
        assertArrayEquals(new byte[]{7, 1, 2}, java.util.Arrays.copyOf(got.getData(), got.getLength()));
        // The relay presents the datagram as coming from A's relay port, so B's replies to that
        // port go back to A.
        assertEquals(relayA.getPort(), got.getPort());

        // Audio: each call encrypts with its own keys and decrypts with the other's
        ShadowAudioRecord.setSource(MIC);
        ShadowAudioTrack.addAudioDataListener(speaker);
        VoiceCall callA = call("A", a, relayB);
        VoiceCall callB = call("B", b, relayA);
        // Keys are crossed before either connect(): each call's peer fields point at the other
        // call's own nonce, key buffer and key, so each decrypts what the other encrypts.
        callB.peerNonce = callA.nonce; callB.peerKey = callA.keyBuffer; callB.peerKeyB = callA.key;
        callA.peerNonce = callB.nonce; callA.peerKey = callB.keyBuffer; callA.peerKeyB = callB.key;
        callA.connect();
        callB.connect();
        try {
            // Polls every 50 ms for at most 100 rounds (5 seconds) and stops early once B has
            // heard 10 loud buffers and A has received 10 frames.
            for (int i = 0; i < 100 && (loudFrames.get() < 10 || callA.jitterBuffer.receivedCount < 10); i++) {
                Thread.sleep(50);
            }
            assertEquals(VoiceCall.CallState.CALL_ACTIVE, callA.getCallState());
            assertTrue("B hears A: " + loudFrames.get(), loudFrames.get() >= 10);
            assertTrue("A receives B's (silent) frames", callA.jitterBuffer.receivedCount >= 10);
        } finally {
            // Runs in finally so both calls' threads stop even when an assertion fails.
            callA.shutdown();
            callB.shutdown();
        }
    }
}
