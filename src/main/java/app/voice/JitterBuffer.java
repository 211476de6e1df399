package app.voice;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import qtjni.QtVoice;

import timber.log.Timber;

/**
 * Orders decoded frames by relative sequence and hands one out per take() to a single playback
 * thread. onPacket runs on the receiving thread.
 */
public class JitterBuffer {
    public long decoderHandle;
    public final int frameSamples;
    public final long frameNanos;
    public final long minBufferNanos;
    public final long maxLatencyNanos;

    /* Buffer depth bounds in frames */
    public final int minDepth;
    public final int maxDepth;
    public volatile int depth;

    /*
    * Samples per frame; a decoded frame holds
    * twice as many bytes
    * */
    public int targetDepth;

    public PriorityBlockingQueue<PooledFrame> buffered = new PriorityBlockingQueue<>();

    /* Time when the first packet was received */
    public long baseTime = 0;
    public boolean firstShort = true;
    public int baseSequence;

    /* Jitter timing */
    public int[] recentSequences = new int[100];
    public long[] jitterMeasures;
    public int jitterMeasureLen;
    public int jitterMeasureCounter = 0;
    public boolean jitterReady = true;

    public static long jitterMeasureInterval = TimeUnit.NANOSECONDS.convert(15, TimeUnit.SECONDS);

    public boolean playback = false;

    /* Instantaneous sequence number to play  */
    public volatile AtomicInteger playSequence = new AtomicInteger(0);

    /* Don't start reading from queue until client has added at least
     * minBufferNanos amount of packets */
    public CountDownLatch latch = new CountDownLatch(1);

    public int counter = 0;
    public boolean underrun = false;

    /*
    * Statistics
    * */

    public int lateDrops;
    public int lossTotal;
    public int duplicateCount;
    public int gapFrames;
    public int receivedCount;
    public int concealedFrames;
    public int pulledFrames;
    public int tooLateDrops;
    public int fastForwards;
    public int emptyPolls;

    public JitterBuffer(int sampleRate, int frameSamples,
                        byte[] sessionPassword, byte[] streamKey, byte[] sessionId, int minBufferMs,
                        int maxLatencyMs) {
        // frameSamples is used here as milliseconds per frame. At 48000 Hz, a value of 20 gives
        // 960 samples, 1920 bytes per decoded frame and a frameNanos of 20,000,000.
        this.targetDepth = (sampleRate / 1000) * frameSamples;
        this.frameSamples = frameSamples;
        this.frameNanos = frameSamples * 1000000L;
        this.minBufferNanos = minBufferMs * 1000000L;
        this.maxLatencyNanos = maxLatencyMs * 1000000L;

        // For example, a 60 ms minimum and 200 ms latency with 20 ms frames give depths of 3 and
        // 10.
        this.minDepth = minBufferMs / frameSamples;
        this.maxDepth = maxLatencyMs / frameSamples;
        depth = minDepth;
        // Empty slots hold a value no relative sequence takes, so the first frame (0) is no repeat.
        java.util.Arrays.fill(recentSequences, Integer.MIN_VALUE);

        /* Make decoder */
        if (sessionId.length != 32 || sessionPassword.length != 32 || streamKey.length != 8) {
            throw new IllegalArgumentException();
        }

        decoderHandle = QtVoice.decoderCreate(sessionPassword, streamKey, sessionId, sampleRate, 1);

        /* Number of frames per jitter measurement */
        int jitterSamples = (int) (jitterMeasureInterval / frameNanos);
        jitterMeasureLen = jitterSamples;
        Timber.d("Jitter Measurement Frequency: Every %d frames", jitterSamples);

        jitterMeasures = new long[jitterSamples];
    }

    /*
    * Drops expired frames at the front of the queue and returns the frame to play,
    * or an empty frame on underrun or on a gap in the sequence.
    *
    * Do not call from multiple threads. It is unsafe for multiple readers to read off
    * this code simultaneously -- it will result in packets being played out erroneously.
    *
    * */
    final public PooledFrame take() throws InterruptedException {
        // Blocks until onPacket has seen minBufferNanos pass since the first packet.
        if (!playback) {
            latch.await();
            playback = true;
        }
        /* Every 5 seconds: read queue stats */
        if (counter % (5000 / frameSamples) == 0) {
            playSequence.get();
            buffered.size();
        }

        counter++;

        PooledFrame next;

        long nowNanos = System.nanoTime();

        /* Scan packet buffer to see if any packets have been delayed too long*/
        while ((next = buffered.peek()) != null) {
            // An expired frame at or past the play position advances playback by one, so the
            // position keeps pace.
            if (nowNanos - next.timestamp > maxLatencyNanos) {
                if (next.sequence >= playSequence.get()) {
                    playSequence.incrementAndGet();
                    Log.e("CallBuffer", "Unexpected event");
                }
                Timber.e("Removing expired frame");
                buffered.poll();
                continue;
            }
            break;
        }

        /* Nothing in the buffer
         * Equivalent to underrun */
        if (next == null) {
            emptyPolls++;
            underrun = true;
            // Returns the shared frame from obtain(), which recycle() keeps out of the pool.
            return PooledFrame.obtain(targetDepth * 2);
        }

        if (underrun) {
            /* Resetting because an empty buffer could cause
             * false losses. */
            underrun = false;
            // Every sequence skipped while the buffer was empty counts as lost, and playback jumps
            // straight to the next frame.
            int localLoss = next.sequence - playSequence.get();
            lossTotal += localLoss;
            if (localLoss > 0) {
                Timber.e("LocalBurstLoss: %d", localLoss);
            }
            playSequence.set(next.sequence);
        }

        /* Next frame is ahead of the play position: play an
         * empty frame and advance */
        if (next.sequence > playSequence.get()) {
            gapFrames++;
            playSequence.incrementAndGet();
            // next stays queued and plays once the position catches up.
            return PooledFrame.obtain(targetDepth * 2);
        }

        buffered.poll();

        // A repeated frame plays twice, giving the queue time to refill.
        if (buffered.size() < depth) {
            /* Few frames buffered: play silent frames twice */
            if (next.isSilent()) {
                concealedFrames++;
                next.repeatCount = 1;
            }
        } else if (buffered.size() > Math.min(3 * depth / 2, maxDepth)) {
            /* Too many frames buffered: skip a silent frame
             * when the following one is silent too */
            if (next.isSilent() && buffered.peek().isSilent()) {
                // The skipped frame is replaced by its successor, so the position advances by two
                // in total.
                next = buffered.poll();
                fastForwards++;
                pulledFrames++;
                playSequence.incrementAndGet();
            }
        }

        pulledFrames++;
        playSequence.incrementAndGet();

        return next;
    }


    final public void onPacket(byte[] incoming, int start, int length) {

        if (length <= 11) {
            Timber.e("Invalid packet size %d", length);
            return;
        }
        /* Samples per decoded frame */
        int samplesDecoded = targetDepth;

        /* Sequence number of the packet */
        int timeSequence;

        PooledFrame next = (PooledFrame) PooledFrame.pool.acquire();
        if (next == null) {
            next = new PooledFrame();
        }

        // Pooled arrays are reused when large enough and replaced only when too small.
        if (next.data == null || next.data.length < samplesDecoded * 2) {
            next.data = new byte[samplesDecoded * 2];
        }

        try {
            timeSequence = QtVoice.decode(decoderHandle, incoming, start, length,
                    next.data, samplesDecoded * 2);
            /* Packets of at most 13 bytes carry silence */
            if (length <= 13) {
                next.silent = Boolean.TRUE;
            }

        } catch (Exception e) {
            next.recycle();
            Timber.e("Opus decode failed " + e.getMessage());
            return;
        }

        long nowNanos = System.nanoTime();
        // Sequences become relative to the first packet, which gets 0, and baseTime is its arrival
        // time.
        if (firstShort) {
            firstShort = false;
            baseTime = nowNanos;
            baseSequence = timeSequence;
            timeSequence = 0;
        } else {
            timeSequence -= baseSequence;
        }
        next.sequence = timeSequence;

        receivedCount++;

        boolean duplicate = false;

        // This is a 100-slot ring keyed by sequence, and floorMod keeps negative relative
        // sequences in range. A repeat is caught only while its slot has not been overwritten by a
        // sequence 100 apart.
        int index = Math.floorMod(timeSequence, recentSequences.length);
        if (recentSequences[index] == timeSequence) {
            duplicate = true;
        } else {
            recentSequences[index] = timeSequence;
        }
        if (duplicate) {
            duplicateCount++;

            Timber.e("Duplicate packet");
            next.recycle();
            return;
        }

        int expectedSequence = playSequence.get();

        if (timeSequence < expectedSequence) {
            lateDrops++;
            next.recycle();
            return;
        }

        // This is the expected arrival if packets kept the first packet's pace, so a positive
        // deltaNanos means late.
        next.timestamp = baseTime + timeSequence * frameNanos;
        long deltaNanos = nowNanos - next.timestamp;

        /* Collect arrival delays; the first window is a fifth
         * of the full one. When a window is full, average it
         * and raise depth if positive jitter exceeds minimum buffer */
        int measureLen = jitterReady ? jitterMeasureLen / 5 : jitterMeasureLen;

        // The packet that completes a window is not stored in it.
        if (jitterMeasureCounter < measureLen) {
            jitterMeasures[jitterMeasureCounter] = deltaNanos;
            jitterMeasureCounter++;
            jitterReady = false;
        } else {
            jitterMeasureCounter = 0;

            long avgP = 0;
            long avgN = 0;
            long posItems = 0;
            long negItems = 0;

            for (int i = 0; i < measureLen; i++) {
                if (jitterMeasures[i] >= 0) {
                    avgP += jitterMeasures[i];
                    posItems++;
                } else {
                    avgN += jitterMeasures[i];
                    negItems++;
                }
            }
            if (posItems > 0) {
                avgP = avgP / posItems;
            }
            if (negItems > 0) {
                avgN = avgN / negItems;
            }

            final long positiveJitter = avgP;
            final long negativeJitter = avgN;

            Timber.d("Average Positive Jitter %d ms\n Negative Jitters %d ms\nMinimum Buffer %d ms",
                    (int) (positiveJitter / 1000000L), (int) (negativeJitter / 1000000L),
                    (int) (minBufferNanos / 1000000L));

            if (positiveJitter > minBufferNanos) {
                // Because positiveJitter exceeds minBufferNanos, this is at least minDepth unless
                // maxDepth is smaller. For example, 130 ms with 20 ms frames gives 6.
                depth = Math.min((int) (positiveJitter / frameNanos), maxDepth);
            }

        }

        /* Drop packets that expire too late */
        if (deltaNanos > maxLatencyNanos) {
            tooLateDrops++;
            next.recycle();
        } else {
            buffered.add(next);
        }

        // Releases take() once minBufferNanos has passed since the first packet, however many
        // frames are queued.
        if (!playback && nowNanos - baseTime > minBufferNanos) {
            playback = true;
            latch.countDown();
        }
    }
}
