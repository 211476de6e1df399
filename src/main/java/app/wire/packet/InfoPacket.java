/*
 * Packet base that carries an InfoBlock at version 50, so serialize refreshes both key-value
 * blocks.
 */
package app.wire.packet;

public abstract class InfoPacket extends Packet {
    public InfoBlock info = new InfoBlock(50);

    public InfoPacket(int typeId) {
        super(typeId);
    }
}
