/*
 * Decrypts queued chunks on its own thread and writes them into the file being received, reporting
 * progress through the owning transfer. The constructor derives where writing resumes and the
 * matching Salsa20 block counter. run() cuts the file back to that point, then takes chunks until
 * the empty end marker, XORs each with the keystream and appends it. A failure cancels the
 * transfer.
 */
package app.upload.transfer;

import app.transfer.FileTransfer;

import com.gartanex.qtconnect.model.QTConnectFile;

import java.io.Closeable;
import java.io.FileOutputStream;

import k.a0.a0;

import org.libsodium.jni.SodiumJNI;

public final class ChunkWriter extends Thread {
    public final byte[] buffer;
    public int blockOffset;
    public long blockStart;
    public long counter;
    public final QTConnectFile file;
    public int progressCounter;
    public long remaining;
    public final long totalSize;
    public final FileTransfer transport;
    public final UploadTask upload;

    public ChunkWriter(UploadTask qtUpload, FileTransfer fileTransport) {
        this.upload = qtUpload;
        this.transport = fileTransport;
        this.file = qtUpload.file;
        this.progressCounter = 1;
        this.totalSize = this.file.expectedSize;
        this.buffer = new byte[qtUpload.chunkSize];
        // Example: with getSize() 150000 and skipByteSize 150000, blockOffset is 18928, blockStart
        // is 131072 and counter starts at 2048.
        this.blockOffset = (int) (this.file.getSize() % ((long) this.upload.chunkSize));
        this.blockStart = this.file.skipByteSize - ((long) this.blockOffset);
        // Bytes expected from blockStart to totalSize; progress is measured from how far this has
        // dropped.
        this.remaining = this.totalSize - this.blockStart;
        // Salsa20 block counter, one block per 64 bytes
        this.counter = this.blockStart / ((long) 64);
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            super.run();
            // Opens in append mode; the partial block is cut off so chunks land right after the kept bytes.
            FileOutputStream outputStream = new FileOutputStream(this.file, true);
            try {
                outputStream.getChannel().truncate(this.blockStart);
                while (!Thread.interrupted()) {
                    // Blocks until the producer queues a chunk.
                    byte[] data = this.upload.chunkQueue.take();
                    // An empty chunk marks the end of the stream
                    if (data.length == 0) {
                        outputStream.flush();
                        this.transport.progressListener.onProgress(100);
                        return;
                    }
                    SodiumJNI.crypto_stream_salsa20_xor_ic(this.buffer, data, data.length, this.file.nonce, (int) this.counter, this.file.key);
                    // Advances by a full chunk's worth of 64-byte blocks, which matches the
                    // producer only while every chunk but the last is full.
                    this.counter += (long) (this.upload.chunkSize / 64);
                    outputStream.write(this.buffer, 0, data.length);
                    this.remaining -= (long) data.length;
                    int i = this.progressCounter;
                    // Progress is only reported for some of the chunks
                    if (i != 1 && i <= 2) {
                        this.progressCounter = i + 1;
                        continue;
                    }
                    // Example: totalSize 1000 with 400 bytes remaining gives 60.
                    int progress = (int) (((this.totalSize - this.remaining) * 100) / this.totalSize);
                    this.transport.progress = progress;
                    this.transport.progressListener.onProgress(progress);
                    this.progressCounter = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The transfer is cancelled and this thread marks itself interrupted; the
                // downloader sees the writer dead and stops feeding it.
                this.transport.cancel();
                interrupt();
            } finally {
                a0.Q(new Closeable[]{outputStream});
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
