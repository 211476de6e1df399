/*
 * Holds a set of keyed records and converts them to and from bytes. parseRecords splits a buffer
 * into two-byte key, two-byte length and value entries, keeping every value in records and
 * decoding key 0 into the header and keys 1 and 2 into the two key-value blocks. serialize goes
 * the other way: it rebuilds the header's field map from its typed fields, refreshes records 0, 1
 * and 2 according to version, and writes all records behind a two-byte total length. Records with
 * other keys survive a parse and are written back unchanged.
 */
package app.wire.packet;

import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class InfoBlock {
    public AddressRecord header;
    public KeyValueBlock primaryBlock;
    public KeyValueBlock secondaryBlock;
    /**
     * Chooses which blocks serialize refreshes: 50 writes both key-value blocks, 51 only the
     * primary, and any other value neither.
     */
    public final int version;
    /**
     * Keyed by record id; serialize always sets key 0 and iterates keys in ascending order, so
     * output is sorted by key.
     */
    public SparseArray<byte[]> records;

    /**
     * The no-argument form uses version 51, so only the primary block is refreshed on serialize.
     */
    public InfoBlock() {
        this(51);
    }

    public AddressRecord getHeader() {
        return this.header;
    }

    public void setHeader(AddressRecord record) {
        this.header = record;
    }

    public void setPrimaryBlock(KeyValueBlock block) {
        this.primaryBlock = block;
    }

    public InfoBlock(int version) {
        this.version = version;
        this.records = new SparseArray<>(3);
        this.header = new AddressRecord();
        this.primaryBlock = new KeyValueBlock();
        this.secondaryBlock = new KeyValueBlock();
        int headerLength = this.header.length;
        int magic = this.primaryBlock.magic;
    }

    /**
     * With hasLengthPrefix set, the two-byte total length written by serialize is skipped, so
     * serialize output can be fed straight back here.
     */
    public void parseRecords(byte[] packet, boolean hasLengthPrefix) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        if (hasLengthPrefix) {
            byte[] prefix = new byte[2];
            byteBuffer.get(prefix);
        }
        while (byteBuffer.remaining() > 0) {
            byte[] keyBytes = new byte[2];
            byte[] lengthBytes = new byte[2];
            byteBuffer.get(keyBytes);
            byteBuffer.get(lengthBytes);
            // Lengths are read unsigned, so values up to 65535 bytes are accepted; a record
            // running past the buffer end throws BufferUnderflowException.
            int length = ByteBuffer.wrap(lengthBytes).getShort() & 0xffff;
            byte[] value = new byte[length];
            byteBuffer.get(value, 0, length);
            int key = ByteBuffer.wrap(keyBytes).getShort() & 0xffff;
            // A repeated key overwrites the earlier value.
            this.records.put(key, value);
            // For example, the bytes 00 01 00 03 aa bb cc give key 1, length 3, value aa bb cc,
            // which becomes the primary block.
            if (key != 0) {
                if (key != 1) {
                    if (key == 2) {
                        this.secondaryBlock = new KeyValueBlock(value);
                    }
                } else {
                    this.primaryBlock = new KeyValueBlock(value);
                }
            } else {
                this.header = new AddressRecord(value);
            }
        }
    }

    /**
     * Every write call here can declare IOException, so the body runs inside a try that rethrows
     * the original throwable unchanged.
     */
    public byte[] serialize() {
        try {
            AddressRecord addressRecord = this.header;
            // Header fields map to keys 0 through 10; only key 9 holds a four-byte integer, the
            // other ports take two bytes.
            addressRecord.fieldMap.put(0, addressRecord.ipv4Address.getAddress());
            addressRecord.fieldMap.put(1, ByteBuffer.allocate(2).putShort((short) addressRecord.ipv4Port).array());
            addressRecord.fieldMap.put(2, addressRecord.payloadA);
            addressRecord.fieldMap.put(3, addressRecord.ipv6Address.getAddress());
            addressRecord.fieldMap.put(4, ByteBuffer.allocate(2).putShort((short) addressRecord.ipv6Port).array());
            addressRecord.fieldMap.put(5, addressRecord.opaqueData);
            addressRecord.fieldMap.put(6, addressRecord.peerIpv4Address.getAddress());
            addressRecord.fieldMap.put(7, ByteBuffer.allocate(2).putShort((short) addressRecord.peerIpv4Port).array());
            addressRecord.fieldMap.put(8, addressRecord.peerIpv6Address.getAddress());
            addressRecord.fieldMap.put(9, ByteBuffer.allocate(4).putInt(addressRecord.peerIpv6Port).array());
            addressRecord.fieldMap.put(10, addressRecord.extraBytes);
            ByteArrayOutputStream fieldStream = new ByteArrayOutputStream();
            int size = addressRecord.fieldMap.size();
            for (int i = 0; i < size; i++) {
                int key = addressRecord.fieldMap.keyAt(i);
                byte[] value = addressRecord.fieldMap.valueAt(i);
                // ByteArrayOutputStream.write(int) keeps only the low eight bits, so each field is
                // a one-byte key and one-byte length before its value.
                fieldStream.write(key);
                fieldStream.write(value.length);
                fieldStream.write(value);
            }
            byte[] fieldBytes = fieldStream.toByteArray();
            ByteBuffer fieldBuffer = ByteBuffer.allocate(fieldBytes.length).put(fieldBytes);
            // The header's length field is set to the encoded field size before that encoding
            // becomes record 0.
            addressRecord.length = fieldBuffer.array().length;
            byte[] headerBytes = fieldBuffer.array();
            byte[] primaryBytes = this.primaryBlock.toBytes();
            byte[] secondaryBytes = this.secondaryBlock.toBytes();
            int currentVersion = this.version;
            // Under version 51 a key 2 record left by an earlier parseRecords is not refreshed and
            // is written back as parsed.
            if (currentVersion == 50) {
                this.records.put(1, primaryBytes);
                this.records.put(2, secondaryBytes);
            } else if (currentVersion == 51) {
                this.records.put(1, primaryBytes);
            }
            this.records.put(0, headerBytes);
            ByteArrayOutputStream recordStream = new ByteArrayOutputStream();
            int recordCount = this.records.size();
            for (int i = 0; i < recordCount; i++) {
                int key = this.records.keyAt(i);
                byte[] value = this.records.valueAt(i);
                // Each record is a big-endian two-byte key, a two-byte length and the value, the
                // same layout parseRecords reads.
                recordStream.write(ByteBuffer.allocate(2).putShort((short) key).array());
                recordStream.write(ByteBuffer.allocate(2).putShort((short) value.length).array());
                recordStream.write(value);
            }
            byte[] recordBytes = recordStream.toByteArray();
            int length = recordBytes.length;
            // For example, 10 record bytes give a 12-byte result starting 00 0A; totals above
            // 32767 turn negative as a short but read back correctly through the unsigned mask.
            return ByteBuffer.allocate(length + 2).putShort((short) length).put(recordBytes).array();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
