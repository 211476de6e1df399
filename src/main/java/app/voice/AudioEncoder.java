/*
 * Holds the native encoder handle and the frame timing that the send loop reads and updates. The
 * constructor checks the key array lengths, creates a native encoder, and derives the frame length
 * in milliseconds and nanoseconds.
 */
package app.voice;

import java.util.Random;

import qtjni.QtVoice;

public class AudioEncoder {
    public final long encoderHandle;
    public final int frameSize;
    public final long frameDuration;
    public final long framePeriod;
    public final int initialSequence;
    public int sequence;
    public long startNanos = 0;

    public AudioEncoder(int sampleRate, int frameSize,
                        byte[] sessionPassword, byte[] streamKey, byte[] sessionId) {
        this.frameSize = frameSize;
        Random random = new Random(System.currentTimeMillis());
        int mMaxSeq = 1801883647;
        // The starting sequence is a random value offset from Integer.MIN_VALUE, so it is always
        // negative.
        this.initialSequence = random.nextInt(mMaxSeq) + Integer.MIN_VALUE;
        sequence = initialSequence;
        if (sessionPassword.length != 32 || streamKey.length != 8 || sessionId.length != 32) {
            throw new IllegalArgumentException();
        }
        encoderHandle = QtVoice.encoderCreate(sessionPassword, streamKey, sessionId, sampleRate, 1);
        // Example: 960 samples at 48000 Hz gives 960 / 48 = 20 ms, so framePeriod is 20 and
        // frameDuration is 20,000,000 ns. A rate below 1000 makes the divisor zero and throws
        // ArithmeticException.
        int millisPerFrame = frameSize / (sampleRate / 1000);
        framePeriod = millisPerFrame;
        frameDuration = millisPerFrame * 1000000L;
    }

    @Override
    public void finalize() {
        // The native encoder handle is freed here when the garbage collector finalizes the object.
        QtVoice.encoderDestroy(encoderHandle);
    }
}
