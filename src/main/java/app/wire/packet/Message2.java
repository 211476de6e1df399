/*
 * Decodes a type-1 message packet. After an 8-byte timestamp and an 8-byte sequence, the rest is
 * box-decrypted with two keys into a 12-byte header (8-byte id, 2 reserved bytes, flags, type) and
 * a body. Flag bits in the header decide how the body is read: bit 5 splits off a 64-byte trailer,
 * padding may be stripped, bit 3 marks file metadata, and bits 0 to 2 pick the kind. Only kind 0
 * keeps its body as plain text. The getters then expose the parts that match the kind.
 */
package app.wire.packet;

import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

public class Message2 extends BasePacket {

    public MessageHeader header;
    public FileMeta file = new FileMeta();
    public String plainText = "";
    public int kind;
    public String decodedText = "";
    public byte[] extra = new byte[64];

    public Message2() {
        this.type = (byte) 1;
    }

    /**
     * Only kinds 1 and 4 are built from file metadata, so every other kind throws.
     */
    public FileMeta getFile() {
        int currentKind = this.kind;
        if (currentKind == 1 || currentKind == 4) {
            return this.file;
        }
        throw new IllegalStateException("Not a file message");
    }


    public String getPlainText() {
        return this.plainText;
    }

    public int getKind() {
        return this.kind;
    }


    /**
     * Kinds 0 and 1 throw, kind 4 returns the empty default, and kinds 2, 3, 10 and 11 return the
     * body in Base64.
     */
    public String getDecodedText() {
        int currentKind = this.kind;
        if (currentKind == 1 || currentKind == 0) {
            throw new IllegalStateException("This is a fresh message");
        }
        return this.decodedText;
    }


    /**
     * Reads the 8 id bytes big-endian. header is set only by the decrypting constructor, so with
     * any other constructor header is null and this throws.
     */
    public long getMessageId() {
       return ByteBuffer.wrap(this.header.messageId).getLong();
    }

    // Message id and reserved bytes followed by two zero bytes.
    public String getMessageUid() {
        // The result is 12 bytes before Base64: 8 id bytes, 2 reserved bytes and 2 zeros. putLong
        // writes big-endian, so the id bytes keep their received order.
        long messageId = ByteBuffer.wrap(this.header.messageId).getLong();
        return AppUtils.encodeBase64(ByteBuffer.wrap(new byte[12])
                .putLong(messageId)
                .put(this.header.reserved)
                .put((byte) 0)
                .put((byte) 0)
                .array());
    }

    /**
     * Reads only the timestamp and sequence. This constructor does not call this(), so type is not
     * set to 1 and header stays null.
     */
    public Message2(byte[] packet) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        this.timestamp = byteBuffer.getLong();
        this.sequence = byteBuffer.getLong();
    }

    /**
     * padded asks for padding to be stripped from bodies whose flags 0 to 2 are all clear. File
     * messages with flag 2 are unpadded whatever padded says.
     */
    public Message2(byte[] packet, byte[] firstKey, byte[] secondKey, boolean padded) {
        this();
        byte[] body;
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        this.timestamp = byteBuffer.getLong();
        this.sequence = byteBuffer.getLong();
        byte[] cipher = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipher);
        // Everything after the first 16 bytes is decrypted, and the plaintext must hold at least
        // the 12-byte header.
        ByteBuffer plainBuffer = ByteBuffer.wrap(Encryption.decryptWithBox(firstKey, secondKey, cipher));
        byte[] headerBytes = new byte[12];
        plainBuffer.get(headerBytes);
        MessageHeader messageHeader = new MessageHeader();
        ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes);
        headerBuffer.get(messageHeader.messageId, 0, messageHeader.messageId.length);
        headerBuffer.get(messageHeader.reserved, 0, messageHeader.reserved.length);
        messageHeader.flags = headerBuffer.get();
        // flagBits mirrors flags for bit access, and BitSet.valueOf treats bit 0 as the byte's
        // lowest bit.
        messageHeader.flagBits = BitSet.valueOf(new byte[]{messageHeader.flags});
        messageHeader.type = headerBuffer.get();
        this.header = messageHeader;
        boolean flag0 = MessageHeader.isFlagSet(messageHeader, 0);
        boolean flag1 = MessageHeader.isFlagSet(this.header, 1);
        boolean flag2 = MessageHeader.isFlagSet(this.header, 2);
        boolean isFile = MessageHeader.isFlagSet(this.header, 3);
        if (!MessageHeader.isFlagSet(this.header, 5)) {
            body = new byte[plainBuffer.remaining()];
            plainBuffer.get(body);
        } else {
            // A 64-byte trailer follows the body.
            body = new byte[plainBuffer.remaining() - 64];
            plainBuffer.get(body);
            // Exactly 64 bytes remain here. A plaintext shorter than 76 bytes gives body a
            // negative size and throws.
            this.extra = new byte[plainBuffer.remaining()];
            plainBuffer.get(this.extra);
        }
        if ((padded && !flag0 && !flag1 && !flag2) || (isFile && flag2)) {
            // The first byte gives the padding length at the end of the body.
            ByteBuffer paddedBuffer = ByteBuffer.wrap(body);
            int paddingLength = paddedBuffer.get() & 0xff;
            // Example: a 20-byte body whose first byte is 5 keeps 20 - 5 - 1 = 14 bytes, the ones
            // right after the length byte.
            byte[] unpadded = new byte[(body.length - paddingLength) - 1];
            paddedBuffer.get(unpadded, 0, unpadded.length);
            body = unpadded;
        }
        if (isFile) {
            if (MessageHeader.isFlagSet(this.header, 2)) {
                this.kind = 4;
                MessageHeader currentHeader = this.header;
                // Clears flag 2 so the stored header no longer carries it, and kind 4 records it
                // instead. Bit 3 is still set, so toByteArray has at least one byte to index.
                currentHeader.flagBits.set(2, false);
                currentHeader.flags = currentHeader.flagBits.toByteArray()[0];
            } else {
                this.kind = 1;
            }
            FileMeta fileMeta = new FileMeta();
            this.file = fileMeta;
            ByteBuffer fileBuffer = ByteBuffer.wrap(body);
            // The file body is read in this order: fileId, an 8-byte offset, a 4-byte revision,
            // hashA, hashB, tag, the info records after their 2-byte length, caption, name,
            // signature, then comment. Caption, name and comment each follow a 1-byte length.
            fileBuffer.get(fileMeta.fileId, 0, fileMeta.fileId.length);
            fileMeta.offset = fileBuffer.getLong();
            fileMeta.revision = fileBuffer.getInt();
            fileBuffer.get(fileMeta.hashA, 0, fileMeta.hashA.length);
            fileBuffer.get(fileMeta.hashB, 0, fileMeta.hashB.length);
            fileBuffer.get(fileMeta.tag, 0, fileMeta.tag.length);
            byte[] infoLength = new byte[2];
            fileBuffer.get(infoLength);
            // Masked with 0xffff so lengths above 32767 stay positive; for example, bytes FF FF
            // give 65535.
            byte[] infoRecords = new byte[ByteBuffer.wrap(infoLength).getShort() & 0xffff];
            fileBuffer.get(infoRecords);
            fileMeta.info.parseRecords(infoRecords, false);
            byte[] captionBytes = new byte[fileBuffer.get() & 0xff];
            fileBuffer.get(captionBytes);
            fileMeta.caption = new String(captionBytes, StandardCharsets.UTF_8);
            byte[] nameBytes = new byte[fileBuffer.get() & 0xff];
            fileBuffer.get(nameBytes);
            fileMeta.fileName = new String(nameBytes, StandardCharsets.UTF_8);
            fileBuffer.get(fileMeta.signature, 0, fileMeta.signature.length);
            byte[] commentBytes = new byte[fileBuffer.get() & 0xff];
            fileBuffer.get(commentBytes);
            fileMeta.comment = new String(commentBytes, StandardCharsets.UTF_8);
            // A file message's plain text is its comment.
            this.plainText = this.file.comment;
            return;
        }
        // Flag 2 gives kind 11 and outranks flags 0 and 1. Otherwise flags 0 and 1 together give
        // 3, flag 0 alone gives 10 and flag 1 alone gives 2. All of these keep the body in Base64
        // in decodedText.
        if (flag2) {
            this.kind = 11;
        } else if (flag0 || flag1) {
            if (flag0 && flag1) {
                this.kind = 3;
            } else if (flag0) {
                this.kind = 10;
            } else {
                this.kind = 2;
            }
        } else {
            this.plainText = new String(body, StandardCharsets.UTF_8);
            this.kind = 0;
            return;
        }
        this.decodedText = AppUtils.encodeBase64(body);
    }


    public static class MessageHeader {
        public byte type;
        public byte[] reserved;
        public byte[] messageId;
        public byte flags;
        public BitSet flagBits;

        public MessageHeader() {
            this.messageId = new byte[8];
            this.reserved = new byte[2];
            this.flags = (byte) 0;
            this.type = (byte) 0;
            this.flagBits = new BitSet(8);
        }

        /**
         * Keeps flags in step with flagBits. Only the first byte is copied back, so bits above 7
         * never reach flags.
         */
        public void setFlag(int bit) {
            this.flagBits.set(bit);
            flags = flagBits.toByteArray()[0];
        }

        /**
         * Writes the 12-byte header in the order the decrypting constructor reads it.
         */
        public byte[] toBytes() {
            ByteBuffer byteBuffer = ByteBuffer.allocate(this.messageId.length + this.reserved.length + 2);
            byteBuffer.put(this.messageId);
            byteBuffer.put(this.reserved);
            byteBuffer.put(this.flags);
            byteBuffer.put(this.type);
            return byteBuffer.array();
        }

        /**
         * Reads flags rather than flagBits, so a change made only to flags is still seen.
         */
        public static boolean isFlagSet(MessageHeader messageHeader, int bit) {
            return BitSet.valueOf(new byte[]{messageHeader.flags}).get(bit);
        }
    }
}
