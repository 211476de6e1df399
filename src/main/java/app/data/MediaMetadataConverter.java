package app.data;

import com.gartanex.qtconnect.model.Message;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;

import java.nio.ByteBuffer;

/**
 * Converts media metadata to a blob and back.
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

    /**
     * Read in the order written: 32-byte checksum, 32-byte key, 8-byte nonce, then the thumbnail
     * bytes, if any (none read back as null, as a null thumbnail was written as nothing).
     */
    public Message.MediaMetadata c(final a blob) {
        if (blob == null || blob.a == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(blob.a);
        Message.MediaMetadata metadata = new Message.MediaMetadata();
        buffer.get(metadata.checkSum);
        buffer.get(metadata.key);
        buffer.get(metadata.nonce);
        if (buffer.hasRemaining()) {
            metadata.thumbnails = new byte[buffer.remaining()];
            buffer.get(metadata.thumbnails);
        }
        return metadata;
    }
}
