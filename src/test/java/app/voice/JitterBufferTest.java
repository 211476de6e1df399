/*
 * Encodes PCM frames with an AudioEncoder that shares the jitter buffer's key buffer, nonce and
 * key, then feeds them to the buffer out of order, together with a duplicate, a frame from an
 * encoder with other keys and a silent frame. Frames are then taken out, and their order,
 * renumbered sequences and peak levels are checked. A frame with an older sequence sent afterwards
 * must count as a late drop and leave nothing buffered.
 */
package app.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import qtjni.QtVoice;

/** Voice frames from a call's encoder through the receiving side's jitter buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JitterBufferTest {
    /**
     * The sender and the buffer share these three arrays; the stranger's encoder is filled with 9,
     * 8 and 7, so its frames fail the tag check.
     */
    private final byte[] keyBuffer = filled(32, 1), nonce = filled(8, 2), key = filled(32, 3);

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /** One 20 ms frame at 8 kHz: a tone whose level tells the frames apart, or silence. */
    private static byte[] pcm(int level) {
        byte[] pcm = new byte[320];
        for (int i = 0; i < 160; i++) {
            int s = (int) (level * Math.sin(i * 2 * Math.PI / 20));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private static byte[] frame(AudioEncoder encoder, int sequence, byte[] pcm) {
        // The buffer holds 160 * 3 + 7 = 487 bytes; the encoder returns the length it wrote, and
        // the copy is trimmed to that length.
        byte[] out = new byte[160 * 3 + 7];
        int length = QtVoice.encode(encoder.encoderHandle, sequence, pcm, encoder.frameSize, out);
        return Arrays.copyOf(out, length);
    }

    private static int peak(PooledFrame frame) {
        int peak = 0;
        for (int i = 0; i < frame.data.length; i += 2) {
            // Rebuilds each little-endian sample as a signed short and keeps the largest absolute
            // value.
            peak = Math.max(peak, Math.abs((short) ((frame.data[i + 1] & 0xff) << 8 | frame.data[i] & 0xff)));
        }
        return peak;
    }

    @Test
    public void framesPlayInSequenceAndForeignRepeatedOrLateFramesAreDropped() throws Exception {
        AudioEncoder sender = new AudioEncoder(8000, 160, keyBuffer, nonce, key);
        AudioEncoder stranger = new AudioEncoder(8000, 160, filled(32, 9), filled(8, 8), filled(32, 7));
        JitterBuffer buffer = new JitterBuffer(8000, 20, keyBuffer, nonce, key, 60, 300);

        byte[] first = frame(sender, 100, pcm(4000));
        buffer.onPacket(first, 0, first.length);
        byte[] third = frame(sender, 102, pcm(12000));
        buffer.onPacket(third, 0, third.length);
        byte[] second = frame(sender, 101, pcm(8000));
        buffer.onPacket(second, 0, second.length);
        buffer.onPacket(second, 0, second.length);
        byte[] foreign = frame(stranger, 103, pcm(8000));
        buffer.onPacket(foreign, 0, foreign.length);
        Thread.sleep(80);
        byte[] silent = frame(sender, 103, new byte[320]);
        assertEquals(13, silent.length);
        buffer.onPacket(silent, 0, silent.length);
        // the stranger's frame fails its tag and never counts as received
        assertEquals(5, buffer.receivedCount);
        assertEquals(1, buffer.duplicateCount);

        PooledFrame firstOut = buffer.take();
        // Sequences come out renumbered from 0, with 100, 101, 102 and 103 mapping to 0 to 3, in
        // order even though 102 arrived before 101.
        assertEquals(0, firstOut.sequence);
        // The tolerance is 5% of each level: 200 for 4000, 400 for 8000 and 600 for 12000.
        assertTrue(String.valueOf(peak(firstOut)), Math.abs(peak(firstOut) - 4000) < 200);
        PooledFrame secondOut = buffer.take();
        PooledFrame thirdOut = buffer.take();
        assertEquals(1, secondOut.sequence);
        assertTrue(String.valueOf(peak(secondOut)), Math.abs(peak(secondOut) - 8000) < 400);
        assertEquals(2, thirdOut.sequence);
        assertTrue(String.valueOf(peak(thirdOut)), Math.abs(peak(thirdOut) - 12000) < 600);
        PooledFrame quiet = buffer.take();
        assertEquals(3, quiet.sequence);
        assertTrue(quiet.isSilent());
        assertEquals(0, peak(quiet));

        // Sequence 95 is older than the 100 already taken out, so it is dropped as late and the
        // buffer stays empty.
        byte[] late = frame(sender, 95, pcm(8000));
        buffer.onPacket(late, 0, late.length);
        assertEquals(1, buffer.lateDrops);
        assertFalse(buffer.buffered.iterator().hasNext());
    }
}
