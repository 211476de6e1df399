/*
 * Holds the state and helpers that FileSender and FileReceiver share: tag, worker thread, socket,
 * progress and status fields, the keyed passcode and SHA-256 checksum routines both ends use in
 * their handshake, a partial wake lock, and cancellation. cancel() sets a flag and calls stop().
 * stop() interrupts the worker and notifies the refresh listener when one is set, then closes the
 * socket so that any pending read or write ends.
 */
package app.transfer;

import android.content.Context;
import android.os.PowerManager;

import app.eventbus.AppUtils;
import app.listener.RefreshListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.libsodium.jni.SodiumJNI;

public abstract class FileTransfer {

    public String tag;

    public Thread worker;

    public ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public RefreshListener transportHandler;
    public Context context;
    public int bufferSize = 65536;

    /**
     * Stays at 516 until a failure assigns another code.
     */
    public int errorCode = 516;
    public int progress = 0;

    public Closeable socket = null;

    public boolean cancelled = false;

    public int getStatus() {
        return errorCode;
    }

    public int getProgress() {
        return progress;
    }

    // Salsa20-encrypts the decoded tag at the given block index
    public byte[] xorStream(final long index, final byte[] nonce, final byte[] key) {
        // The tag is base64 text whose decoded bytes are the plaintext, so both ends need the same
        // tag for their passcodes to match.
        final byte[] transferBytes = AppUtils.decodeBase64(tag);
        final byte[] buffer=new byte[transferBytes.length];

        // The index is narrowed to int as the initial block counter. The same inputs always give
        // the same bytes, which the handshake comparisons rely on.
        SodiumJNI.crypto_stream_salsa20_xor_ic(buffer, transferBytes, transferBytes.length,
                nonce, (int) index, key);

        return buffer;
    }

    /** SHA-256 of the file's bytes: the checksum both ends of a transfer compare. */
    public static byte[] checksum(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[65536];
            // read returns -1 at end of file, which ends the loop.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    public void cancel() {
        this.cancelled = true;
        stop();
    }


    public PowerManager.WakeLock acquireWakeLock() {
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // No lock is taken without the power service, and callers check for null before releasing.
        if(pm==null) return null;

        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "file_transport_" + tag);

        if(wakeLock!=null) wakeLock.acquire();

        return wakeLock;
    }

    public void stop() {
        if (worker != null && worker.isAlive()) {
            if (transportHandler != null) {
                // The worker is interrupted only when a transportHandler is set, but the socket
                // below is closed in every case.
                worker.interrupt();
                transportHandler.onRefresh();
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (final IOException e) {
                timber.log.Timber.e("Exception while closing transport socket");
                timber.log.Timber.e(e);
            }
        }
    }
}
