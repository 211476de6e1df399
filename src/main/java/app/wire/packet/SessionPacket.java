/*
 * Session packet with type id 4, holding a version-50 InfoBlock, 16-byte IV, 64-byte signature2,
 * one flags byte, a counter and a key block; it only sets defaults.
 */
package app.wire.packet;

public final class SessionPacket extends InfoPacket {

    public byte[] iv;
    public byte[] signature2;
    public KeyValueBlock keyBlock;
    public long counter;
    public byte[] flags;

    public SessionPacket() {
        super(4);
        this.iv = new byte[16];
        this.signature2 = new byte[64];
        this.flags = new byte[1];
    }
}
