package app.data;

import com.gartanex.qtconnect.model.Account;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

import java.nio.ByteBuffer;

/**
 * Converts an account's key set to a blob and back.
 */
public final class KeySetConverter extends h_2<a, Account.KeySet> {

    /**
     * A null key set gives a null blob. Otherwise the fields go in this order: key seed, signing
     * seed, version as 4 big-endian bytes, then the certificate bytes.
     */
    @Override
    public a a(final Account.KeySet keys) {
        // Capacity is the certificate's magic plus 68, and 4 of those bytes hold the version. Puts
        // past the capacity throw BufferOverflowException, and bytes left unfilled stay zero in
        // the array.
        return keys == null ? null : new a(ByteBuffer
            .allocate(keys.signatureCertificate.magic + 68)
            .put(keys.keySeed)
            .put(keys.signingSeed)
            .put(ByteBuffer.allocate(4).putInt(keys.keyVersion).array())
            .put(keys.signatureCertificate.toBytes())
            .array());
    }

    /**
     * Read in the order written, by the KeySet(byte[]) constructor.
     */
    public Account.KeySet c(final a blob) {
        return blob == null || blob.a == null ? null : new Account.KeySet(blob.a);
    }
}
