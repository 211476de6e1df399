/*
 * Backend stand-in (test class path): the signed key/value block the app reads as
 * app.wire.packet.KeyValueBlock. Layout: signature (64) || version (1) || salt (4) || seed (8) ||
 * valid from (8, ms) || valid to (8, ms) || crc (4) || entries (1-char key, 1-byte length, value).
 * The signature covers everything after it.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public final class KeyBlock {
    public static final int HEADER = 97;

    public final Map<String, byte[]> entries = new LinkedHashMap<>();
    public byte[] signature = new byte[64];
    public int version = 1;
    public long validFrom;
    public long validTo;
    private byte[] signed;

    public KeyBlock(long validFrom, long validTo) {
        this.validFrom = validFrom;
        this.validTo = validTo;
    }

    public KeyBlock put(String key, byte[] value) {
        entries.put(key, value);
        return this;
    }

    private byte[] body() {
        if (signed != null) {
            return signed;
        }
        ByteArrayOutputStream e = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            e.write(entry.getKey().charAt(0));
            e.write(entry.getValue().length);
            e.writeBytes(entry.getValue());
        }
        byte[] raw = e.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(raw);
        return ByteBuffer.allocate(HEADER - 64 + raw.length).put((byte) version).put(NaCl.random(4)).put(NaCl.random(8))
                .putLong(validFrom).putLong(validTo).putInt((int) crc.getValue()).put(raw).array();
    }

    /** Signs the block with the given key; the body is fixed from then on. */
    public KeyBlock signWith(NaCl.SignKey key) {
        signed = body();
        signature = key.sign(signed);
        return this;
    }

    public byte[] toBytes() {
        return NaCl.concat(signature, body());
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(toBytes());
    }

    public boolean isValidNow() {
        long now = System.currentTimeMillis();
        return validFrom <= now && now <= validTo;
    }

    /** True when the signature checks with the given Ed25519 public key. */
    public boolean verifiedBy(byte[] publicKey) {
        return NaCl.verify(body(), signature, publicKey);
    }

    public static KeyBlock parse(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        KeyBlock block = new KeyBlock(0, 0);
        b.get(block.signature);
        block.version = b.get() & 0xff;
        b.position(b.position() + 12);
        block.validFrom = b.getLong();
        block.validTo = b.getLong();
        b.getInt();
        while (b.remaining() > 0) {
            String key = String.valueOf((char) (b.get() & 0xff));
            byte[] value = new byte[b.get() & 0xff];
            b.get(value);
            block.entries.put(key, value);
        }
        block.signed = Arrays.copyOfRange(bytes, 64, bytes.length);
        return block;
    }

    public static KeyBlock parseBase64(String text) {
        return parse(Base64.getDecoder().decode(text.getBytes(StandardCharsets.US_ASCII)));
    }
}
