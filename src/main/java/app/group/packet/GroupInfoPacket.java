/*
 * Carries a 16-byte salt and two 32-byte keys as packet type 41, with no serialization of its own.
 */
package app.group.packet;

import app.wire.packet.Packet;

public final class GroupInfoPacket extends Packet {
    public byte[] salt = new byte[16];
    public byte[] keyA = new byte[32];
    public byte[] keyB = new byte[32];

    public GroupInfoPacket() {
        super(41);
    }
}
