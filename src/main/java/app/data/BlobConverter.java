package app.data;

import e.l.a.a.d.a;

/**
 * Wraps the stored bytes in a and unwraps them on read; null input gives null.
 */
public final class BlobConverter extends e.l.a.a.c.h_2<a, byte[]> {
    @Override
    public a a(byte[] bytes) {
        if (bytes != null) {
            return new a(bytes);
        }
        return null;
    }

    public byte[] c(a blob) {
        return blob != null ? blob.a : null;
    }
}
