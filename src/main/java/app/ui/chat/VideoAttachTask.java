/*
 * Turns a picked video into a ready-to-send message attachment. run() either attaches the file at
 * the URI's path as it is, or opens the URI read-only through the content resolver and hands its
 * descriptor to the t.a.a transcoder; the anonymous listener's methods then attach the output,
 * report progress, or requeue the message. The volatile cancelled flag, set by cancel() from any
 * thread, is checked before any work and again in each listener method, so a cancelled task stops
 * reporting to the service and the presenter. Results leave through two casts: callback as
 * FileSendService.TaskCallback and listener as ChatPresenter.SendProgressCallback.
 */
package app.ui.chat;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;

import app.service.FileSendService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Future;

import android.media.MediaMetadataRetriever;

import k.a0.a0;

/**
 * A {@link Runnable} that prepares a picked video for sending: the file is either attached as it is
 * or transcoded to an mp4 file first.
 */
public final class VideoAttachTask implements Runnable {
    /**
     * Mutated in place: relativeFilePath, fileSize and body are written as the task progresses, so
     * the caller sees the changes through its own reference.
     */
    public final Message message;
    public final Uri uri;
    /**
     * Must be a ChatPresenter.SendProgressCallback when non-null, because every use casts it to
     * that type.
     */
    public final FileSendService.SendCallback listener;
    /**
     * When true no transcoding happens, and uri.getPath() is read as a plain filesystem path,
     * which only holds for URIs that carry one.
     */
    public final boolean useOriginalFile;
    /**
     * Must be a FileSendService.TaskCallback when non-null, because every use casts it to that
     * type.
     */
    public final Callback callback;

    /**
     * Volatile so a cancel() made on another thread is seen both by run() and by the listener
     * methods, which run on the Handler's looper thread.
     */
    public volatile boolean cancelled;

    public VideoAttachTask(Message message, boolean useOriginalFile, FileSendService.SendCallback listener, Uri uri, Callback callback) {
        this.message = message;
        this.useOriginalFile = useOriginalFile;
        this.listener = listener;
        this.uri = uri;
        this.callback = callback;
    }

    /**
     * Only raises the flag; a transcode already submitted keeps running, and the listener methods
     * just skip their reporting when they see it.
     */
    public final void cancel() {
        cancelled = true;
        timber.log.Timber.e("Queue : markingCancelledOn " + message.uuid, new Object[0]);
    }

    @Override
    public void run() {
        // A task cancelled while it waited in a queue does nothing here, leaving the message
        // untouched.
        if (cancelled) {
            return;
        }


        if (useOriginalFile) {

            message.relativeFilePath = uri.getPath();
            // relativeFilePath is written again inside attachToMessage as the absolute path, so
            // the value set just above matters only if that path differs.
            attachToMessage(message, new File(uri.getPath()));
            if (callback != null) {
                ((FileSendService.TaskCallback) callback).onPrepared(message);
            }
        } else {
            // Slashes become underscores so the uuid forms a single file name; for example uuid
            // "a/b" gives "a_b.mp4".
            String filename = message.uuid.replace("/", "_") + ".mp4";
            File tempFile = a0.Z1(1);
            QTConnectFile transcodedFile = new QTConnectFile(tempFile, filename);

            // The message points at the output path before transcoding starts, so it names the mp4
            // location even while the file is still being written.
            message.relativeFilePath = transcodedFile.getAbsolutePath();

            final ParcelFileDescriptor descriptor;
            try {
                // A null descriptor and any thrown exception lead to the same sequence: end the
                // service task, mark the message failed and show the transmission error, all
                // skipped when cancelled.
                descriptor = QTConnectApp.instance.getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor == null) {
                    if (!cancelled) {
                        if (callback != null) {
                            FileSendService.TaskCallback taskCallback = (FileSendService.TaskCallback) callback;
                            taskCallback.service.finishTask(message.uuid);
                            taskCallback.service.markFailed(message);
                        }

                        if (listener != null) {
                            ((ChatPresenter.SendProgressCallback) listener).presenter.view.showErrorResId(R.string.error_file_transmission_failed);
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                // Only these two exception types get their own log line; any other exception goes
                // straight to the shared failure handling without one.
                if (e instanceof FileNotFoundException) {
                    timber.log.Timber.e("FileNotFoundException while trying to attach video", new Object[0]);
                } else if (e instanceof SecurityException) {
                    timber.log.Timber.e("SecurityException while trying to attach video", new Object[0]);
                }
                if (!cancelled) {
                    if (callback != null) {
                        FileSendService.TaskCallback taskCallback = (FileSendService.TaskCallback) callback;
                        taskCallback.service.finishTask(message.uuid);
                        taskCallback.service.markFailed(message);
                    }

                    if (listener != null) {
                        ((ChatPresenter.SendProgressCallback) listener).presenter.view.showErrorResId(R.string.error_file_transmission_failed);
                    }
                }
                return;
            }

            // The descriptor stays open here because the transcoder reads through fd; listener
            // methods a, b and d close it instead.
            final FileDescriptor fd = descriptor.getFileDescriptor();
            // Records each integer percentage already reported so c() sends each value once; 0 and
            // 100 are never added, because a() and d() report 100 themselves.
            final ArrayList<Integer> percentsSeen = new ArrayList<>();
            final t.a.a.a.b transcodeListener = new t.a.a.a.b() {
                @Override
                public void a() {
                    // Closing comes first so the descriptor is released even when the task was
                    // cancelled.
                    closeDescriptor(descriptor);
                    if (!cancelled) {
                        if (listener != null) {
                            ((ChatPresenter.SendProgressCallback) listener).onProgress(100);
                        }

                        // Runs before updateMessage and onPrepared so both see the final size and
                        // body of the transcoded file.
                        attachToMessage(message, transcodedFile);

                        if (listener != null) {
                            ChatPresenter.SendProgressCallback progressCallback = (ChatPresenter.SendProgressCallback) listener;
                            progressCallback.presenter.view.updateMessage(progressCallback.message);
                        }

                        if (callback != null) {
                            ((FileSendService.TaskCallback) callback).onPrepared(message);
                        }
                    } else {
                        timber.log.Timber.e("Queue : TrascodeCompleted but task is already cancelled", new Object[0]);
                    }
                }

                @Override
                public void b() {
                    closeDescriptor(descriptor);
                    if (listener != null && !cancelled) {
                        Callback pendingCallback = callback;
                    }
                }

                @Override
                public void c(final double percent) {
                    if (listener != null && !cancelled) {
                        // The value is scaled by 100 and rounded, so 0.427 gives 43; repeated
                        // values that round the same are filtered by the check below.
                        final int p = (int) Math.round(percent * 100);
                        if (!percentsSeen.contains(p) && p != 100 && p != 0) {
                            percentsSeen.add(p);
                            ((ChatPresenter.SendProgressCallback) listener).onProgress(p);
                        }
                    }
                }

                @Override
                public void d(Exception e) {
                    closeDescriptor(descriptor);
                    // The partial output is deleted before the cancelled check, so it is removed
                    // even for a cancelled task.
                    timber.log.Timber.e("video transcoding failed. Deleting transcoded file %s", new Object[]{e.getMessage()});
                    if (!transcodedFile.delete()) {
                        timber.log.Timber.e("Failed to delete unfinished transcoded file %s", new Object[]{e.getMessage()});
                    }

                    if (!cancelled) {
                        if (listener != null) {
                            ((ChatPresenter.SendProgressCallback) listener).onProgress(100);
                        }

                        // On failure the message is not marked failed. If the service still holds
                        // the task, it is dropped and the message is enqueued again with the original file.
                        if (callback != null) {
                            FileSendService.TaskCallback taskCallback = (FileSendService.TaskCallback) callback;
                            // Objects.requireNonNull makes a null uuid throw NullPointerException
                            // here instead of being passed on.
                            if (FileSendService.isPending(taskCallback.service, Objects.requireNonNull(message.uuid))) {
                                taskCallback.service.finishTask(message.uuid);
                                taskCallback.service.queueImageUpload(message, taskCallback.listener, taskCallback.uri, true);
                            }
                        }
                    }
                }
            };

            final t.a.a.a transcoder = t.a.a.a.b();
            final String transcodedFilePath = transcodedFile.getAbsolutePath();
            final t.a.a.h.a options = new t.a.a.h.a();
            // Transcoder callbacks are delivered on the calling thread's looper, or the main one if it has none.
            Looper looper = Looper.myLooper();
            Looper handlerLooper = looper == null ? Looper.getMainLooper() : looper;
            Handler handler = new Handler(handlerLooper);
            // run() returns right after submitting; every later step happens in the listener
            // methods on the Handler's thread.
            Future future = transcoder.a.submit(new t.a.a.e_2(transcoder, handler, transcodeListener, fd, transcodedFilePath, options));
            transcoder.b.set(future);
        }
    }

    /**
     * Points the message at the video file with its size and the body
     * "Video|<size>|<width>|<height>|<mm:ss>" that Message.getMediaInfo reads back.
     */
    private static void attachToMessage(Message message, File file) {
        // Path and size are set before metadata is read, so they stay valid even if the metadata
        // block below throws.
        message.relativeFilePath = file.getAbsolutePath();
        message.fileSize = file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration arrives in milliseconds and integer division drops the remainder: 125400 ms
            // gives 125 s, formatted below as "02:05".
            long seconds = duration == null ? 0 : Long.parseLong(duration) / 1000;
            // Missing width or height becomes 0, minutes are not capped at 59 (3725 s gives
            // "62:05"), and Locale.US keeps the digits ASCII whatever the device locale.
            message.body = "Video|" + a0.n2(file.length()) + "|" + (width == null ? 0 : width) + "|"
                    + (height == null ? 0 : height) + "|" + String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            // A failing setDataSource or a non-numeric duration lands here, leaving body as it was
            // while path and size are already set.
            timber.log.Timber.e(e);
        } finally {
            try {
                // Runs in finally so the retriever is released on every path; release() can
                // declare IOException on newer platform levels, hence the multi-catch.
                retriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                timber.log.Timber.e(e);
            }
        }
    }

    /**
     * An IOException is only logged, so the listener method that called this goes on with its
     * remaining steps.
     */
    private static void closeDescriptor(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (java.io.IOException e) {
            timber.log.Timber.e(e);
        }
    }

    /**
     * Declares no methods; every use in this class casts it to FileSendService.TaskCallback.
     */
    public interface Callback {
    }
}
