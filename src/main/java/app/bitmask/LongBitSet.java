package app.bitmask;

import java.nio.ByteBuffer;

public class LongBitSet {
    public long[] words;

    /**
     * Creates an empty LongBitSet of three words
     */
    public LongBitSet() {
        words = new long[3]; // 64*3=192 bits
    }

    /**
     * Given a bit index, return true if corresponding bit is set.
     *
     * @return boolean indicating of masked bit.
     */
    public boolean test(int bitIndex) {
        final int wordNum = (int) (bitIndex / 64);
        if (wordNum >= words.length) return false;
        final int bitNum = bitIndex % 64;
        return (words[wordNum] >> bitNum & 1) != 0;
    }

    public LongBitSet(byte[] bytes) {
        if (bytes.length % 8 != 0)
            throw new IllegalArgumentException("Size of byte array should be multiple of 8");
        words = new long[bytes.length / 8];
        final ByteBuffer bb = ByteBuffer.wrap(bytes);
        for(int i=0; i < words.length; i++) {
            words[i] = bb.getLong();
        }
    }
}
