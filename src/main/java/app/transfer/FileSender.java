/*
 * Sends a file as the counterpart of FileReceiver. It reads the receiver's passcode and resume
 * offset and checks the passcode against one derived from its own file length. It then writes
 * chunks taken from a queue filled by a ChunkReader thread until an empty chunk ends the stream,
 * and finally compares the receiver's finish code with its own encrypted checksum. A watchdog
 * thread cancels the transfer when no chunk is written during a 50-second period. Failures set
 * errorCode to 514, close the socket with zero linger, and are rethrown.
 */
package app.transfer;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import app.upload.transfer.ChunkReader;
import app.upload.transfer.UploadTask;

import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.Transferable;

import k.a0.a0;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.libsodium.jni.SodiumJNI;

/**
 * Upload file handler including encryption for large file and data
 */
public class FileSender extends FileTransfer implements Transferable {

    /**
     * The constructing thread is recorded as the worker. stop() interrupts that thread, and send()
     * checks it with worker.isInterrupted().
     */
    public FileSender(Context context, final String tag) {
        super();
        this.context = context;
        this.tag = tag;
        worker = Thread.currentThread();
        worker.setName("FileSender");
        worker.setPriority(10);
    }

    /**
     * Set after each written chunk and cleared by the watchdog after each period. It is volatile
     * so the watchdog thread sees the sender's writes.
     */
    public volatile boolean progressed;

    public Runnable watchdog = new Runnable() {
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                // Polls every 50 seconds. A whole period with no written chunk triggers cancel(),
                // which closes the socket and so ends any blocked read or write.
                SystemClock.sleep(50000);
                if (!progressed) {
                    cancel();
                    break;
                }
                progressed = false;
            }
        }
    };

    public void send(final QTConnectFile file, final Socket socket) throws IOException, InterruptedException {
        this.socket = socket;
        final UploadTask uploadTask = new UploadTask(file);
        final PowerManager.WakeLock lock = acquireWakeLock();
        final byte[] nonce = file.nonce, key = file.key, checkSum = file.checkSum;

        DataInputStream in = null;
        BufferedOutputStream out = null;
        DataInputStream input = null;
        Thread watchdog = null;

        // The expected passcode uses file.length() as its block index, while the receiver uses its
        // expectedSize. Both ends must agree on the size for authentication to succeed.
        final byte[] passcode = xorStream(file.length(), nonce, key);
        final byte[] finishCode = new byte[checkSum.length];
        final byte[] buffer = new byte[bufferSize];
        long sentBytes = 0;

        // The finish code is computed up front: the checksum encrypted at the same block index,
        // matching what FileReceiver sends once its own hash matches.
        SodiumJNI.crypto_stream_salsa20_xor_ic(finishCode, checkSum, checkSum.length, nonce,
                (int) file.length(), key);

        try {
            watchdog = new Thread(this.watchdog);
            watchdog.setName("FileSenderWatchDog");
            watchdog.start();

            out = new BufferedOutputStream(socket.getOutputStream(), bufferSize);
            byte[] receivedPasscode;
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file), bufferSize * 2));

            input = new DataInputStream(socket.getInputStream());

            // The receiver's frame is the passcode plus an 8-byte offset, so the read length
            // follows from the passcode length.
            int len = passcode.length + 8;
            // Receive pass-code from receiver
            final byte[] buffer1 = new byte[len];
            input.readFully(buffer1);
            receivedPasscode = Arrays.copyOfRange(buffer1, 0, buffer1.length - 8);

            if (Arrays.equals(passcode, receivedPasscode)) {
                final ByteBuffer wrap = ByteBuffer.wrap(Arrays.copyOfRange(buffer1, buffer1.length - 8, buffer1.length));
                final long skipSize = wrap.getLong();
                // The offset is stored on the file, and sentBytes starts from it so that progress
                // includes the bytes the receiver already holds.
                file.skipByteSize = skipSize;
                long remainingSize = file.expectedSize - skipSize;
                sentBytes = skipSize;

                // The receiver already has everything, so completion is reported and the
                // finish-code exchange is skipped. The finally block still closes the socket.
                if (remainingSize == 0) {
                    progressListener.onProgress(100);
                    return;
                }

                int interval;
                new ChunkReader(uploadTask).start();
                do {
                    if (Thread.interrupted()) break;

                    final byte[] chunk = uploadTask.chunkQueue.take();
                    // An empty chunk marks the end. Flushing here pushes the buffered tail onto
                    // the socket before completion is reported.
                    if (chunk.length == 0) {
                        out.flush();
                        progressListener.onProgress(100);
                        break;
                    }
                    len = chunk.length;
                    out.write(chunk, 0, len);
                    progressed = true;
                    remainingSize -= len;
                    sentBytes += len;

                    interval = bufferSize / 64;
                    // Progress is a percentage of expectedSize, skipped bytes included: 32,768
                    // sent of 65,536 expected gives 50. The value is left unchanged on the chunk
                    // that brings remainingSize to zero.
                    if (remainingSize > 0)
                        progress = (int) (100L * sentBytes / file.expectedSize);

                    // So 100 is reported only after the end marker, never from inside the loop.
                    if (null != progressListener && progress != 100)
                        progressListener.onProgress(progress);

                } while (true);

                if (sentBytes != file.getSize() || worker.isInterrupted()) {
                    // Zero linger makes close() reset the connection instead of shutting it down
                    // gracefully.
                    socket.setSoLinger(true, 0);
                    throw new IOException("Cancelled by user");
                }

                // The watchdog stops before the finish-code wait, which can outlast its 50-second
                // period while the receiver hashes the file. The five-minute socket timeout set
                // below bounds that wait instead.
                if (watchdog.isAlive()) watchdog.interrupt();

                socket.setSoTimeout(300000);

                final byte[] receiverFinishCode = new byte[finishCode.length];
                input.readFully(receiverFinishCode);

                // The receiver sends this only after its checksum matched, so equal bytes confirm
                // the delivery.
                if (!Arrays.equals(finishCode, receiverFinishCode)) {
                    timber.log.Timber.e("FileSending aborted for %s due to finish-code miss-match", tag);
                    throw new SecurityException("Receiver failed to confirm successful delivery");
                }
                progressListener.onProgress(100);
            } else {
                timber.log.Timber.e("FileSending aborted for %s due to pass-code miss-match", tag);
                throw new SecurityException("Receiver failed to authenticate");
            }
        } catch (final IOException | SecurityException | InterruptedException ex) {
            // 514 is what getStatus() reports after a failure. Otherwise the default 516 stays in
            // place.
            errorCode = 514;
            timber.log.Timber.e(ex);
            timber.log.Timber.e("FileSending failed for %s", tag);
            socket.setSoLinger(true, 0);
            throw ex;
        } finally {
            a0.Q(new Closeable[]{socket, in, out, input});

            if (lock != null && lock.isHeld()) lock.release();

            watchdog.interrupt();
        }
    }
}
