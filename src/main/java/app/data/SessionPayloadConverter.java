/*
 * Stores a KeyValueBlock as its toBytes() bytes and rebuilds it from those bytes. A null block,
 * null blob or blob with null bytes maps to null.
 */
package app.data;

import app.wire.packet.KeyValueBlock;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

/**
 * Converts a key-value block to a blob and back.
 */
public final class SessionPayloadConverter extends h_2<a, KeyValueBlock> {

    @Override
    public a a(final KeyValueBlock sessionPayload) {
        return sessionPayload == null ? null : new a(sessionPayload.toBytes());
    }

    public KeyValueBlock c(final a blob) {
        return blob == null || blob.a == null ? null : new KeyValueBlock(blob.a);
    }
}
