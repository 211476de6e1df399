/*
 * Holds group metadata under packet type 82. MetaBlocks splits a raw buffer into an 8-byte header,
 * a two-byte big-endian member count, an opaque trailer, and then that many 48-byte member blocks
 * at the end.
 */
package app.group.packet;

import kotlin.jvm.internal.Intrinsics;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class GroupMetaPacket extends Packet {
    public final MetaBlocks metaBlocks = new MetaBlocks();
    public byte[] encryptedMeta;
    public byte[] memberCount = new byte[2];
    public byte[] groupId = new byte[24];

    public GroupMetaPacket() {
        super(82);
    }


    public static final class MetaBlocks {


        public byte[] header = new byte[8];
        public final byte[] memberBlock = new byte[48];
        public final ArrayList<byte[]> blocks = new ArrayList<byte[]>();
        public int memberCount;
        public byte[] trailer;

        /**
         * The count is checked before anything is allocated. A negative count (two bytes at or
         * above 0x8000) throws IllegalArgumentException, and so does a count whose blocks need
         * more bytes than remain. Example: 206 bytes with count 2 leave 196, so the trailer takes
         * 100 bytes and two 48-byte blocks follow. blocks is appended to and never cleared, so a
         * second parse keeps the earlier entries.
         */
        public final void parse(byte[] packet) {
            Intrinsics.checkNotNullParameter(packet, "packet");
            ByteBuffer wrap = ByteBuffer.wrap(packet);

            wrap.get(this.header);

            byte[] memberCountBytes = new byte[2];
            wrap.get(memberCountBytes);

            ByteBuffer memberCountBB = ByteBuffer.wrap(memberCountBytes);
            Intrinsics.checkNotNullExpressionValue(memberCountBB, "ByteBuffer.wrap(memberCountBytes)");
            this.memberCount = memberCountBB.getShort();
            if (this.memberCount < 0 || this.memberCount * this.memberBlock.length > wrap.remaining()) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }

            // everything before the trailing memberCount 48-byte blocks
            byte[] trailerBytes = new byte[wrap.remaining() - (this.memberCount * this.memberBlock.length)];
            wrap.get(trailerBytes);

            this.trailer = trailerBytes;
            int mc = this.memberCount;
            for (int i = 0; i < mc; i++) {
                byte[] remain = new byte[this.memberBlock.length];
                wrap.get(remain);
                this.blocks.add(remain);
            }
        }
    }


}
