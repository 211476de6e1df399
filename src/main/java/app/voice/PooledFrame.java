package app.voice;

import androidx.core.util.Pools;

/**
 * Frames order by sequence, so the PriorityBlockingQueue in JitterBuffer hands out the lowest
 * sequence first.
 */
public final class PooledFrame implements Comparable {
    public static PooledFrame pooled;
    public int sequence;
    public long timestamp;
    public byte[] data;
    /* Non-zero when the frame should be written twice */
    public int repeatCount = 0;
    public Boolean silent = null;
    /* True for the shared frame from obtain(), which never goes back to the pool */
    public boolean fresh = false;

    public static final Pools.SynchronizedPool pool = new Pools.SynchronizedPool<>(10000);

    public static PooledFrame obtain(int size) {
        /*
         * One shared empty frame, reallocated only when the
         * requested size changes
         * */
        PooledFrame tmp = pooled;
        if (tmp == null || tmp.data.length != size) {
            tmp = new PooledFrame();
            pooled = tmp;
            tmp.fresh = true;
            tmp.data = new byte[size];
        }
        return pooled;
    }

    @Override
    public int compareTo(Object o) {
        return Integer.compare(this.sequence, ((PooledFrame) o).sequence);
    }

    /* Mean absolute 16-bit sample below 200 counts as silence */
    public final boolean isSilent() {
        // The result is cached in silent until recycle() clears it, and onPacket may preset it to
        // true.
        if (silent == null) {
            int noise = 0;
            for (int i = 0, len = data.length; i < len; i += 2) {
                int s = (short) ((data[i + 1] & 0xff) << 8 | (data[i] & 0xff));
                noise += Math.abs(s);
            }
            noise /= data.length / 2;
            silent = noise < 200;
        }
        return silent;
    }

    public void recycle() {
        // The shared frame from obtain() is skipped, so the pool only ever hands out frames that
        // may be overwritten.
        if (!fresh) {
            silent = null;
            repeatCount = 0;
            pool.release(this);
        }
    }
}
