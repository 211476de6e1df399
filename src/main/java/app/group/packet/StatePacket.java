/*
 * Carries packet type 85 state: two 32-byte keys, a 120-byte encrypted block, signature, payload
 * and timestamp.
 */
package app.group.packet;

public final class StatePacket extends Packet {
    public byte[] publicKey = new byte[32];
    public byte[] ownMembershipPublicKey = new byte[32];
    public byte[] encrypted = new byte[120];
    public byte[] signature = new byte[64];
    public byte[] payload;
    public long timestamp;

    public StatePacket() {
        super(85);
    }
}
