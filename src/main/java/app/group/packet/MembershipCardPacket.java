package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import app.wire.packet.Packet;

import java.nio.ByteBuffer;

public final class MembershipCardPacket extends Packet {
    public MembershipCard card = new MembershipCard();
    public byte[] uuid = new byte[16];

    public MembershipCardPacket() {
        super(42);
    }

    public MembershipCardPacket(byte[] packet) {
        super(42);
        Intrinsics.checkNotNullParameter(packet, "packet");
        Intrinsics.checkNotNullParameter(packet, "packet");
        ByteBuffer wrap = ByteBuffer.wrap(packet);
        // After the header come a 16-byte request id and a 308-byte card; a shorter packet throws
        // BufferUnderflowException.
        readHeader(wrap);
        wrap.get(this.uuid);

        // membership card including its extra block
        byte[] cardBytes = new byte[308];
        wrap.get(cardBytes);

        this.card.parse(cardBytes, true);
    }

}
