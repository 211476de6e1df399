/*
 * Parses a packet with type id 30 and type byte 2: an 18-byte header, then a fixed-size address
 * card.
 */
package app.wire.packet;

import com.gartanex.qtconnect.model.LocalAddressCard;

import java.nio.ByteBuffer;

public class AddressPacket extends Packet {

    public LocalAddressCard address;

    public AddressPacket() {
        super(30);
        this.type = (byte) 2;
    }

    public AddressPacket(byte[] packet) {
        super(30);
        this.type = (byte) 2;
        ByteBuffer byteBuffer = ByteBuffer.wrap(packet);
        readHeader(byteBuffer);
        // The card spans exactly LocalAddressCard.size bytes after the header; bytes beyond it are
        // ignored.
        byte[] cardBytes = new byte[LocalAddressCard.size];
        byteBuffer.get(cardBytes);
        this.address = new LocalAddressCard(cardBytes);
    }
}
