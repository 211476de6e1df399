/*
 * Encodes a key-value block as a fixed 97-byte prefix followed by entries. The prefix is publicKey
 * (64), version (1), salt (4), seed (8), timestamp (8), checksum (8) and crc (4), in that order,
 * both when reading and writing. Parsing keeps the entry bytes in rawEntries and also decodes them
 * into entries; toBytes writes rawEntries verbatim when present and encodes entries only
 * otherwise.
 */
package app.wire.packet;

import android.util.ArrayMap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

public final class KeyValueBlock {
    public byte[] publicKey = new byte[64];
    public byte[] version = new byte[1];
    public byte[] salt = new byte[4];
    public byte[] seed = new byte[8];
    public byte[] timestamp = new byte[8];
    public byte[] checksum = new byte[8];
    public byte[] crc = new byte[4];
    public byte[] rawEntries;
    public ArrayMap<String, byte[]> entries = new ArrayMap<>();
    /**
     * Returns the live map, so changes through it affect entries, but not toBytes output once
     * rawEntries is set.
     */
    public ArrayMap<String, byte[]> getHashMapData() { return entries; }
    public final int magic = 0xaf;

    public KeyValueBlock() {
    }

    /**
     * Allocations assume each prefix field still has its default length; replacing one with a
     * longer array makes the put calls throw BufferOverflowException.
     */
    public byte[] toBytes() {
        try {
            byte[] raw = this.rawEntries;
            // A block that came from parsing has rawEntries set, so edits to entries after parsing
            // are not serialized.
            if (raw == null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                for (Map.Entry<String, byte[]> entry : this.entries.entrySet()) {
                    String key = entry.getKey();
                    byte[] value = entry.getValue();
                    Charset charset = Charset.forName("UTF-8");
                    // The whole key is written, but parsing reads one key byte, so only
                    // single-byte keys read back as written.
                    byte[] bytes = key.getBytes(charset);
                    byteArrayOutputStream.write(bytes);
                    // For example, key "a" with value {1, 2} encodes as 61 02 01 02, giving a
                    // 101-byte result; lengths above 255 keep only their low eight bits.
                    byteArrayOutputStream.write(value.length);
                    byteArrayOutputStream.write(value);
                }
                return ByteBuffer.allocate(byteArrayOutputStream.size() + 97).put(this.publicKey).put(this.version).put(this.salt).put(this.seed).put(this.timestamp).put(this.checksum).put(this.crc).put(byteArrayOutputStream.toByteArray()).array();
            }
            return ByteBuffer.allocate(raw.length + 97).put(this.publicKey).put(this.version).put(this.salt).put(this.seed).put(this.timestamp).put(this.checksum).put(this.crc).put(this.rawEntries).array();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public KeyValueBlock(byte[] block) {
        this();
        // A null block leaves all fields at their defaults and rawEntries null; a non-null block
        // shorter than 97 bytes throws BufferUnderflowException.
        if (block != null) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(block);
            byteBuffer.get(this.publicKey);
            byteBuffer.get(this.version);
            byteBuffer.get(this.salt);
            byteBuffer.get(this.seed);
            byteBuffer.get(this.timestamp);
            byteBuffer.get(this.checksum);
            byteBuffer.get(this.crc);
            byte[] entryBytes = new byte[byteBuffer.remaining()];
            this.rawEntries = entryBytes;
            byteBuffer.get(entryBytes);
            // Each entry is a one-character key, a one-byte length and the value.
            ByteBuffer entryBuffer = ByteBuffer.wrap(this.rawEntries);
            while (entryBuffer.remaining() > 0) {
                byte[] keyBytes = new byte[1];
                byte[] lengthBytes = new byte[1];
                entryBuffer.get(keyBytes);
                entryBuffer.get(lengthBytes);
                int length = lengthBytes[0] & 0xff;
                byte[] value = new byte[length];
                entryBuffer.get(value, 0, length);
                // The key byte is cast as signed, so bytes 0x80 and up become chars from U+FF80; a
                // repeated key keeps the last value.
                this.entries.put(String.valueOf((char) keyBytes[0]), value);
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
