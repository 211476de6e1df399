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

    /**
     * Reads a card back the way Contact_Table does: an InfoBlock(51) parsed from the stored bytes.
     */
    public InfoBlock c(a blob) {
        if (blob == null || blob.a == null) {
            return null;
        }
        InfoBlock infoBlock = new InfoBlock(51);
        infoBlock.parseRecords(blob.a, true);
        return infoBlock;
    }
}
