/*
 * Parses a content packet laid out as an 18-byte header, a 16-byte nonce, a four-byte
 * contentLength, the content, and a 132-byte trailer of digest (64), tag (4) and signature (64).
 */
package app.wire.packet;

import java.nio.ByteBuffer;

public final class ContentPacket extends Packet {

    public int contentLength;
    public byte[] content;
    public byte[] nonce;

    public ContentPacket() {
        super(10);
        this.nonce = new byte[16];
    }

    public ContentPacket(byte[] packet) {
        super(10);
        this.nonce = new byte[16];
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        readHeader(byteBuffer);
        byte[] nonceBytes = this.nonce;
        byteBuffer.get(nonceBytes, 0, nonceBytes.length);
        this.contentLength = byteBuffer.getInt();
        // The content size comes from the bytes left before the trailer, not from contentLength,
        // e.g. a 200-byte packet holds 200 - 38 - 132 = 30 content bytes.
        this.content = new byte[Math.max(0, byteBuffer.remaining() - 132)];
        if (!(this.content.length == 0)) {
            byteBuffer.get(this.content, 0, this.content.length);
        }
        // With fewer than 132 bytes left, the trailer reads below throw BufferUnderflowException.
        if (byteBuffer.remaining() >= 132) {
            byteBuffer.position(packet.length - 132);
        }
        byteBuffer.get(this.digest);
        byteBuffer.get(this.tag);
        byteBuffer.get(this.signature);
    }
}
