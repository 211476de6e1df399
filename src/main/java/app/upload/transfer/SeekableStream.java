/*
 * Wraps an input stream for forward positioning by tracking a byte position beside a
 * DataInputStream. seek() either rewinds to a mark and skips the difference, or skips forward from
 * the current point.
 */
package app.upload.transfer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SeekableStream {
    public long markPosition = -1;
    public DataInputStream input;
    public long position;

    public SeekableStream(InputStream inputStream) {
        // Streams without mark support are buffered so that reset works; FileInputStream, which
        // UploadTask passes, is one.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        this.input = new DataInputStream(inputStream);
    }

    public void seek(long offset) throws IOException {
        // With a mark, offset is measured from the marked position, and the mark is used once.
        if (this.markPosition != -1) {
            this.input.reset();
            this.input.skip(offset - this.markPosition);
            this.markPosition = -1;
        } else {
            // Without a mark, the skip starts from wherever the stream stands, so offset is
            // absolute only when nothing has been read yet, as in ChunkReader's single seek.
            this.input.skip(offset);
        }
        this.position = offset;
    }
}
