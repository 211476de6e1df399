/*
 * Stand-in for qtjni.QtVoice, the app's native voice library (Opus coding plus per-frame
 * encryption), which has no JVM build. Same methods as our callers use and the same datagram
 * framing: byte 0 a marker that is 4 modulo 9, bytes 1-4 the frame's sequence number (high byte
 * first), bytes 5-12 a tag (HMAC-SHA512/256 keyed with the session id over marker, sequence and
 * cipher text, cut to 8 bytes), then the coded frame encrypted with ChaCha20 (session password as
 * key, stream key as nonce, the sequence choosing the key-stream blocks), through the libsodium
 * stand-in. The codec is G.711 mu-law in place of Opus; a silent frame (mean level below 200, as
 * the jitter buffer measures it) goes out with no audio, 13 bytes in all.
 */
package qtjni;

import org.libsodium.jni.SodiumJNI;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class QtVoice {
    private static final int HEADER = 13;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Long, byte[][]> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();

    public static long encoderCreate(byte[] sessionPassword, byte[] streamKey, byte[] sessionId, int sampleRate, int channels) {
        long handle = HANDLES.incrementAndGet();
        SESSIONS.put(handle, new byte[][]{sessionPassword.clone(), streamKey.clone(), sessionId.clone()});
        return handle;
    }

    public static long decoderCreate(byte[] sessionPassword, byte[] streamKey, byte[] sessionId, int sampleRate, int channels) {
        return encoderCreate(sessionPassword, streamKey, sessionId, sampleRate, channels);
    }

    public static void encoderDestroy(long handle) {
        SESSIONS.remove(handle);
    }

    /** Codes frameSize 16-bit samples of pcm into out; returns the datagram length, or a negative error. */
    public static int encode(long handle, int sequence, byte[] pcm, int frameSize, byte[] out) {
        byte[][] keys = SESSIONS.get(handle);
        if (keys == null) return -1;
        long level = 0;
        for (int i = 0; i < frameSize; i++) level += Math.abs(sample(pcm, i));
        int length = level / (frameSize * 2L) < 200 ? 0 : frameSize;
        if (HEADER + length > out.length) return -2;
        byte[] coded = new byte[length];
        for (int i = 0; i < length; i++) coded[i] = toMuLaw(sample(pcm, i));
        out[0] = (byte) (9 * RANDOM.nextInt(14) + 4);
        putInt(out, 1, sequence);
        SodiumJNI.crypto_stream_chacha20_xor_ic(coded, coded, length, keys[1], firstBlock(sequence), keys[0]);
        System.arraycopy(coded, 0, out, HEADER, length);
        System.arraycopy(tag(keys[2], out, 0, HEADER + length), 0, out, 5, 8);
        return HEADER + length;
    }

    /** Checks and decodes one datagram into pcm (pcmLength bytes); returns its sequence number. */
    public static int decode(long handle, byte[] in, int start, int length, byte[] pcm, int pcmLength) {
        byte[][] keys = SESSIONS.get(handle);
        if (keys == null) throw new IllegalStateException("Decoder destroyed");
        if (length < HEADER || in[start] % 9 != 4) throw new IllegalArgumentException("Not a voice frame");
        if (!MessageDigest.isEqual(tag(keys[2], in, start, length), Arrays.copyOfRange(in, start + 5, start + HEADER))) {
            throw new SecurityException("Voice frame tag mismatch");
        }
        int sequence = (in[start + 1] & 0xff) << 24 | (in[start + 2] & 0xff) << 16 | (in[start + 3] & 0xff) << 8 | in[start + 4] & 0xff;
        int coded = Math.min(length - HEADER, pcmLength / 2);
        byte[] plain = new byte[coded];
        SodiumJNI.crypto_stream_chacha20_xor_ic(plain, Arrays.copyOfRange(in, start + HEADER, start + HEADER + coded), coded,
                keys[1], firstBlock(sequence), keys[0]);
        Arrays.fill(pcm, 0, pcmLength, (byte) 0);
        for (int i = 0; i < coded; i++) {
            int s = fromMuLaw(plain[i]);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return sequence;
    }

    private static long firstBlock(int sequence) {
        // 64 key-stream blocks (4096 bytes) per frame
        return (sequence & 0xFFFFFFFFL) << 6;
    }

    private static byte[] tag(byte[] key, byte[] frame, int start, int length) {
        byte[] signed = new byte[length - 8];
        System.arraycopy(frame, start, signed, 0, 5);
        System.arraycopy(frame, start + HEADER, signed, 5, length - HEADER);
        byte[] mac = new byte[32];
        SodiumJNI.crypto_auth_hmacsha512256(mac, signed, signed.length, key);
        return Arrays.copyOf(mac, 8);
    }

    private static int sample(byte[] pcm, int i) {
        return (short) ((pcm[2 * i + 1] & 0xff) << 8 | (pcm[2 * i] & 0xff));
    }

    private static void putInt(byte[] out, int at, int value) {
        for (int i = 0; i < 4; i++) out[at + i] = (byte) (value >> (24 - 8 * i));
    }

    private static byte toMuLaw(int s) {
        int sign = s < 0 ? 0x80 : 0;
        s = Math.min(Math.abs(s), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (s & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        return (byte) ~(sign | exponent << 4 | (s >> (exponent + 3)) & 0x0F);
    }

    private static int fromMuLaw(byte b) {
        int u = ~b & 0xff;
        int s = (((u & 0x0F) << 3) + 0x84 << ((u >> 4) & 7)) - 0x84;
        return (u & 0x80) != 0 ? -s : s;
    }
}
