package app.data;

import app.wire.packet.InfoBlock;
import e.l.a.a.d.a;

/**
 * Stores an InfoBlock as its serialize() bytes; null stays null.
 */
public final class KeyConverter extends e.l.a.a.c.h_2<a, InfoBlock> {
    @Override
    public a a(InfoBlock infoBlock) {
        if (infoBlock != null) {
            return new a(infoBlock.serialize());
        }
        return null;
    }
}
