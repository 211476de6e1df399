/*
 * Checks the demo screen's UDP round trip. A socket that this test binds on loopback port 4445
 * plays the far end: it receives the typed text and replies with "pong to " plus that text. The
 * test then runs the main looper until the reply appears in the screen's receive field.
 */
package com.gartanex.qtconnect.ui.demo;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The demo screen's UDP gateway: a typed text goes to port 4445 and the answer is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class TestActivityTest {

    @Test
    public void sendsAPacketToTheLoopbackAndShowsTheAnswer() throws Exception {
        // The socket is bound before the screen sends anything, so the packet has a receiver
        // waiting.
        try (DatagramSocket peer = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 4445))) {
            // After 10 seconds without a packet, receive throws instead of blocking the test
            // forever.
            peer.setSoTimeout(10_000);
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            activity.findViewById(R.id.startButton).performClick();
            ((EditText) activity.findViewById(R.id.sendIP)).setText("127.0.0.1");
            ((EditText) activity.findViewById(R.id.sendText)).setText("ping");
            activity.findViewById(R.id.sendButton).performClick();
            try {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                peer.receive(packet);
                String got = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                byte[] answer = ("pong to " + got).getBytes(StandardCharsets.UTF_8);
                // The reply goes back to the address and port the packet came from.
                peer.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));

                TextView received = activity.findViewById(R.id.receivetext);
                // Polls for up to 500 rounds of 10 ms, about 5 seconds, idling the main looper
                // each time so that posted UI updates run.
                for (int i = 0; i < 500 && received.getText().length() == 0; i++) {
                    Thread.sleep(10);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals("pong to ping", received.getText().toString());
            } finally {
                // Stopped in finally, so the gateway is shut down even when an assertion fails.
                activity.findViewById(R.id.stopButton).performClick();
            }
        }
    }
}
