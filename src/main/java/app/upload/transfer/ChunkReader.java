/*
 * Encrypts a local file chunk by chunk on its own thread and passes the ciphertext to a consumer
 * through the task's shared queue. run() seeks the task's reader to the chunk boundary at or
 * before the file's skip offset. It XORs each chunk with a Salsa20 keystream built from the file's
 * key and nonce, then puts a copy on chunkQueue, dropping the leading bytes of the first chunk. An
 * empty array follows as the end marker whether the loop finishes, is interrupted or fails, and
 * the task's input stream is closed afterwards.
 */
package app.upload.transfer;

import com.gartanex.qtconnect.model.QTConnectFile;

import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.libsodium.jni.SodiumJNI;

public final class ChunkReader extends Thread {
    public final QTConnectFile file;
    public final UploadTask upload;

    public ChunkReader(UploadTask qtUpload) {
        this.upload = qtUpload;
        this.file = qtUpload.file;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            super.run();
            long remaining;
            try {
                try {
                    long remaining2 = this.file.getSize();
                    byte[] plainText = new byte[this.upload.chunkSize];
                    byte[] cipherText = new byte[this.upload.chunkSize];
                    // Reading starts at the chunk boundary before skipByteSize; the bytes before it are dropped from the first chunk
                    int currentPosition = (int) (this.file.skipByteSize % ((long) this.upload.chunkSize));
                    // Example: with chunkSize 65536 and skipByteSize 100000, currentPosition is
                    // 34464, reading starts at 65536 and the block counter starts at 1024.
                    long fileStart = this.file.skipByteSize - ((long) currentPosition);
                    // Holds the bytes still to read, from fileStart to the end of the file.
                    long blockStart = remaining2 - fileStart;
                    // Salsa20 block counter, one block per 64 bytes
                    long blockStart2 = fileStart / 64;
                    SeekableStream seekableStream = this.upload.reader;
                    seekableStream.seek(fileStart);
                    while (blockStart > 0) {
                        // Thread.interrupted() clears the flag; on interrupt the loop stops and
                        // the end marker below is still queued.
                        if (!Thread.interrupted()) {
                            int readLength = blockStart < ((long) this.upload.chunkSize) ? (int) blockStart : this.upload.chunkSize;
                            SeekableStream seekableStream2 = this.upload.reader;
                            seekableStream2.input.readFully(plainText, 0, readLength);
                            SeekableStream seekableStream3 = this.upload.reader;
                            seekableStream3.position += (long) readLength;
                            // The counter is the 64-byte block index of this chunk's first byte in
                            // the file, so each byte is XORed with the keystream at its own file
                            // offset.
                            SodiumJNI.crypto_stream_salsa20_xor_ic(cipherText, plainText, readLength, this.file.nonce, (int) blockStart2, this.file.key);
                            if (currentPosition != 0) {
                                LinkedBlockingQueue<byte[]> linkedBlockingQueue = this.upload.chunkQueue;
                                // Continuing the example, the first chunk keeps only its last
                                // 31072 bytes, which begin exactly at offset 100000; a copy is
                                // queued because cipherText is overwritten on the next pass.
                                byte[] copyOfRange = Arrays.copyOfRange(cipherText, currentPosition, readLength);
                                // Blocks while the queue already holds its 1024-chunk capacity, so
                                // reading never runs far ahead of the consumer.
                                linkedBlockingQueue.put(copyOfRange);
                                currentPosition = 0;
                                remaining = blockStart - ((long) readLength);
                            } else {
                                LinkedBlockingQueue<byte[]> linkedBlockingQueue2 = this.upload.chunkQueue;
                                byte[] copyOf = Arrays.copyOf(cipherText, readLength);
                                linkedBlockingQueue2.put(copyOf);
                                remaining = blockStart - ((long) readLength);
                            }
                            // Every chunk but the last is full, so advancing by a whole chunk's
                            // worth of blocks keeps the counter equal to the next chunk's offset
                            // divided by 64.
                            blockStart2 += (long) (this.upload.chunkSize / 64);
                            blockStart = remaining;
                        } else {
                            break;
                        }
                    }
                    this.upload.chunkQueue.put(new byte[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failure still queues the end marker, so the consumer waiting on take() is
                    // released.
                    this.upload.chunkQueue.put(new byte[0]);
                }
            } finally {
                // This is the stream beneath reader, closed here on every path.
                InputStream inputStream2 = this.upload.inputStream;
                if (inputStream2 != null) {
                    inputStream2.close();
                }
            }
        } catch (Throwable thrown) {
            // A checked exception from close() escapes run() unwrapped and ends the thread.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
