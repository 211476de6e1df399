package app.data;

import com.gartanex.qtconnect.model.Message;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

import java.nio.ByteBuffer;

/**
 * Converts media metadata to a blob. Reading metadata back from a blob is not supported.
 */
public final class MediaMetadataConverter extends h_2<a, Message.MediaMetadata> {

    @Override
    public a a(final Message.MediaMetadata metadata) {
        // Capacity is 72 plus the thumbnail length, so 100 thumbnail bytes give 172. Null
        // thumbnails add nothing. The order is checksum, key, nonce, then thumbnails.
        return metadata == null ? null : new a(ByteBuffer
            .allocate(72 + (metadata.thumbnails != null ? metadata.thumbnails.length : 0))
            .put(metadata.checkSum)
            .put(metadata.key)
            .put(metadata.nonce)
            .put(metadata.thumbnails != null ? metadata.thumbnails : new byte[0])
            .array());
    }

    public Message.MediaMetadata c(final a blob) {
        return null;
    }
}
