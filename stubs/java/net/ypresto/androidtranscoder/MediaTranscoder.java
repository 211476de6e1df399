/*
 * Stand-in for android-transcoder's MediaTranscoder (net.ypresto.androidtranscoder). The real one
 * re-encodes video with MediaCodec, which has no JVM build here: this one copies the video to the
 * output as it is, reporting progress, completion, cancellation or failure to the listener. Field
 * and listener member names are the ones the app's code uses.
 */
package net.ypresto.androidtranscoder;

import android.os.Handler;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public class MediaTranscoder {
    /** Runs one job at a time. */
    public final ExecutorService a = Executors.newSingleThreadExecutor();
    /** The job running now. */
    public final AtomicReference<Future<?>> b = new AtomicReference<>();

    /** Cancels the job running now, if any. */
    public void cancel() {
        Future<?> future = b.get();
        if (future != null) {
            future.cancel(true);
        }
    }

    /** a completed, b cancelled, c progress (0..1), d failed. */
    public interface Listener {
        void a();

        void b();

        void c(double progress);

        void d(Exception e);
    }

    /** One transcode job; the listener hears from it on the handler's thread. */
    public static class Job implements Runnable {
        private final Handler handler;
        private final Listener listener;
        private final FileDescriptor input;
        private final String outputPath;

        public Job(MediaTranscoder transcoder, Handler handler, Listener listener, FileDescriptor input,
                   String outputPath, MediaFormatStrategy strategy) {
            this.handler = handler;
            this.listener = listener;
            this.input = input;
            this.outputPath = outputPath;
        }

        @Override
        public void run() {
            try (FileInputStream in = new FileInputStream(input);
                 FileOutputStream out = new FileOutputStream(outputPath)) {
                long total = Math.max(1, in.getChannel().size());
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final double progress = done / (double) total;
                    handler.post(() -> listener.c(progress));
                }
                handler.post(listener::a);
            } catch (InterruptedIOException e) {
                handler.post(listener::b);
            } catch (Exception e) {
                handler.post(() -> listener.d(e));
            }
        }
    }
}
