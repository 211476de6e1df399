/*
 * Receives a file over a socket on the calling thread, which becomes the worker that cancel()
 * interrupts. It first sends a Salsa20 passcode and a resume offset, then reads fixed-size blocks
 * from the socket and queues copies on an UploadTask for the ChunkWriter thread started here. Once
 * all expected bytes have arrived, it compares the file's SHA-256 checksum with the expected one
 * and sends it back encrypted as the finish code. A wake lock is held throughout and is released,
 * along with the streams and the socket, in the finally block.
 */
package app.transfer;

import android.content.Context;
import android.os.PowerManager;

import app.upload.transfer.ChunkWriter;
import app.upload.transfer.UploadTask;

import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.Transferable;

import k.a0.a0;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.libsodium.jni.SodiumJNI;

/**
 * Download file handler including encryption for large file and data
 */
public class FileReceiver extends FileTransfer implements Transferable {

    public FileReceiver(Context context, final String tag) {
        super();
        this.context = context;
        this.tag = tag;
    }

    /**
     * The passcode must go out before any data is read, because FileSender reads exactly the
     * passcode length plus 8 bytes before it sends anything.
     */
    public void receive(final Socket socket, final QTConnectFile file) throws IOException {
        worker = Thread.currentThread();
        worker.setName("FileReceiver");
        worker.setPriority(10);
        this.socket = socket;

        DataInputStream in = null;
        FileOutputStream out = null;
        OutputStream sout = null;
        Thread chunkWriter = null;
        UploadTask uploadTask = null;

        final PowerManager.WakeLock lock = acquireWakeLock();
        final long totalSize = file.expectedSize;
        // Bytes already on disk count as progress, and the output is opened in append mode. So for
        // 1,000,000 expected bytes with 400,000 present, only 600,000 are read.
        long currentProgress = file.getSize();
        long remainingSize = file.expectedSize - file.getSize();
        final byte[] key = file.key, nonce = file.nonce;
        final byte[] buffer = new byte[bufferSize];

        final byte[] tempBuffer = new byte[bufferSize];
        final byte[] checkSum = file.checkSum;

        try {
            in = new DataInputStream(socket.getInputStream());
            out = new FileOutputStream(file, true);
            sout = socket.getOutputStream();

            int len = bufferSize;
            //Give receiver passcode to sender
            final byte[] passcode = xorStream(totalSize, nonce, key);
            // The frame is the passcode followed by an 8-byte big-endian offset, and FileSender
            // splits off the last 8 bytes as that offset.
            final byte[] buf = ByteBuffer.allocate(passcode.length + 8)
                    .put(passcode).putLong(file.skipByteSize).array();
            sout.write(buf);
            sout.flush();

            uploadTask = new UploadTask(file);
            chunkWriter = new ChunkWriter(uploadTask, this);
            chunkWriter.start();
            do {
                if (remainingSize <= 0) {
                    // An empty array is the end marker for the writer, and the join below waits
                    // for the writer thread to finish before the file is hashed.
                    uploadTask.chunkQueue.put(new byte[0]);

                    // If the received count disagrees with totalSize, the writer is interrupted
                    // rather than allowed to finish.
                    if (totalSize != currentProgress) chunkWriter.interrupt();
                    if (chunkWriter.isAlive()) chunkWriter.join();

                    final byte[] calculatedCheckSum = checksum(file);

                    // On a mismatch the partial file is deleted and no finish code is sent, so the
                    // sender gets no confirmation.
                    if (!Arrays.equals(calculatedCheckSum, checkSum)) {
                        if (!file.delete())
                            timber.log.Timber.e("Failed to delete temp file for %s", tag);
                        throw new SecurityException("Checksum mismatch");
                    }

                    final byte[] encBuffer = new byte[calculatedCheckSum.length];
                    // The finish code is the checksum encrypted with the same key, nonce and block
                    // index as the passcode. FileSender computes it from its own checksum and
                    // compares.
                    SodiumJNI.crypto_stream_salsa20_xor_ic(encBuffer, calculatedCheckSum, calculatedCheckSum.length,
                            nonce, (int) totalSize, key);

                    sout.write(encBuffer);
                    sout.flush();
                    progressListener.onProgress(100);
                    break;
                }

                // Checked on every pass. A cancel() interrupt on this thread, or a writer thread
                // that has died, aborts the download.
                if (Thread.interrupted() || !chunkWriter.isAlive())
                    throw new IOException("Cancelled by user");

                // The last read is shortened to the remainder. With 100,000 bytes remaining and a
                // 65,536-byte buffer, there is one full read and then one of 34,464 bytes.
                if (remainingSize < bufferSize) len = (int) remainingSize;
                in.readFully(tempBuffer, 0, len);
                if (len == -1) {
                    timber.log.Timber.e("File download ended prematurely with $remainingSize bytes remaining");
                    throw new IOException("Premature EOF with $remainingSize bytes remaining");
                }

                // A copy is queued because tempBuffer is overwritten by the next read.
                uploadTask.chunkQueue.put(Arrays.copyOf(tempBuffer, len));

                currentProgress += len;
                remainingSize -= len;
            }
            while (true);

        } catch (final InterruptedException ex) {
            ex.printStackTrace();
            // Interrupts from queue put or join are rethrown as IOException, so callers handle a
            // single failure type.
            throw new IOException("Interrupted while receiving file", ex);
        } finally {
            // The end marker stops a waiting writer without cancelling the transfer.
            if (chunkWriter != null && chunkWriter.isAlive() && !uploadTask.chunkQueue.offer(new byte[0])) chunkWriter.interrupt();
            // The lock is null when no PowerManager service was available.
            if (lock != null && lock.isHeld()) lock.release();
            a0.Q(new Closeable[]{in, out, sout, socket});
        }
    }
}
