/*
 * Prepares chat messages that carry images, videos or other files on a background handler thread,
 * then hands each finished message to the direct or group sending service. The public entry points
 * post work to workerHandler, which exists only after start() has run, so start() must come first.
 * Depending on the message type, a file is either prepared and delivered at once on the worker
 * thread, or wrapped in a task registered in messageQueue under the message uuid. A task's
 * callback delivers the message only while that uuid is still registered, so cancelAll() or an
 * earlier cancel turns late results into no-ops. Notifications created here for the screen are
 * posted to the main thread through mainHandler.
 */
package app.service;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException;

import app.eventbus.AppUtils;
import app.eventbus.TaggedExecutor;
import app.transfer2.FileEntry;
import app.ui.widget.VideoThumbnailUtils;
import app.ui.chat.FileUploadTask;
import app.ui.chat.VideoAttachTask;

import k.a0.a0;

import t.a.a.a;

import java.io.File;
import java.util.Map;
import java.util.Objects;

public class FileSendService extends HandlerThread {

    /**
     * Pending work keyed by message uuid; a uuid counts as pending exactly while it is a key of
     * tasks, which isPending and the task callbacks rely on.
     */
    public final TaggedExecutor messageQueue = new TaggedExecutor();
    /**
     * Bound to the main looper at construction, so the SendCallback notifications posted here run
     * on the main thread.
     */
    public final Handler mainHandler;
    /**
     * Assigned in start() from this thread's looper; it cannot be final because that looper does
     * not exist yet at construction time.
     */
    public Handler workerHandler;

    /**
     * Used by TaskCallback and TaskListener to ignore results for a uuid that was cancelled or
     * already finished; after cancelAll() it returns false for every tag.
     */
    public static boolean isPending(FileSendService service, String tag) {
        return service.messageQueue.tasks.containsKey(tag);
    }

    @Override
    public void start() {
        super.start();
        // HandlerThread.getLooper() waits until the started thread has prepared its looper, so the
        // handler is usable as soon as start() returns.
        workerHandler = new Handler(getLooper());
    }

    public FileSendService() {
        // Runs at background priority so file work does not compete with the UI thread.
        super("BGFileService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The callback is passed on to send(), so its notifications still reach the main thread
     * through mainHandler.
     */
    public void sendAsync(Message message, SendCallback callback) {
        workerHandler.post(() -> {
            send(message, callback);
        });
    }

    /**
     * Runs on the caller's thread; each queued VideoAttachTask or FileUploadTask gets cancel(),
     * and any other Runnable is only dropped from the map.
     */
    public void cancelAll() {
        messageQueue.tasks.size();
        for (Map.Entry<String, Runnable> entry : messageQueue.tasks.entrySet()) {
            Runnable task = entry.getValue();
            if (task instanceof VideoAttachTask) {
                a.b().a();
                ((VideoAttachTask) task).cancel();
            }
            if (task instanceof FileUploadTask) {
                ((FileUploadTask) task).cancel();
            }
        }
        // Clearing the map afterwards means a task that still finishes finds its uuid missing, and
        // its callback skips delivery.
        messageQueue.pendingIds.clear();
        messageQueue.tasks.clear();
        messageQueue.currentId = null;
    }

    /**
     * Unlike prepareAndSend, which branches on message.type, this branches on getFileType(), and
     * every path passes false as its last argument, so prepareImageFromUri always takes its
     * non-internal branch.
     */
    public void sendMedia(Message message, Uri uri, SendCallback callback) {
        Thread.currentThread().getName();
        workerHandler.post(() -> {
            int fileType = message.getFileType();
            // fileType 1 queues a VideoAttachTask through queueImageUpload, 0 prepares the file
            // inline on this thread, and any other value queues a FileUploadTask.
            if (fileType == 1) {
                queueImageUpload(message, callback, uri, false);
            } else if (fileType == 0) {
                prepareImageFromUri(message, callback, uri, false);
            } else {
                queueFileTask(message, callback, uri, false);
            }
        });
    }

    /**
     * Runs on the calling thread; sendAsync is the variant that moves it to the worker thread.
     */
    public void send(Message message, SendCallback callback) {
        prepareAndSend(message, callback);
    }


    /**
     * Called when preparing a file throws FileBackend$FileCopyException; status 5 and the
     * incremented retryCount are persisted together by save().
     */
    public final void markFailed(Message message) {
        message.setStatus(5);
        message.retryCount++;
        message.save();
    }

    /** What the screen hears of one send. */
    public interface SendCallback {
        void onCompleted();

        void onFailed();

        void onProgress(int percent);
    }

    /** A VideoAttachTask's end: the prepared video is delivered while its task is still pending. */
    public static class TaskCallback implements VideoAttachTask.Callback {
        public final FileSendService service;
        public final SendCallback listener;
        public final Uri uri;

        public TaskCallback(FileSendService service, SendCallback listener, Uri uri) {
            this.service = service;
            this.listener = listener;
            this.uri = uri;
        }

        /**
         * requireNonNull throws NullPointerException for a message without a uuid before the queue
         * is touched. When the uuid is pending, it is removed with cancel(..., false) and the
         * message is delivered; otherwise nothing happens.
         */
        public void onPrepared(Message message) {
            if (isPending(service, Objects.requireNonNull(message.uuid))) {
                service.messageQueue.cancel(Objects.requireNonNull(message.uuid), false);
                service.deliverMessage(message);
            }
        }
    }

    /** A FileUploadTask's end: the copied file is delivered while its task is still pending. */
    public static class TaskListener implements FileUploadTask.Callback {
        public final FileSendService service;
        public final SendCallback listener;

        public TaskListener(FileSendService service, SendCallback listener) {
            this.service = service;
            this.listener = listener;
        }

        /**
         * Order is notify, unregister, deliver, and all three happen only while the uuid is still
         * pending.
         */
        public void onSuccess(Message message) {
            if (isPending(service, message.uuid)) {
                if (listener != null) {
                    service.mainHandler.post(new StartCallbackTask(listener));
                }

                service.finishTask(message.uuid);
                service.deliverMessage(message);
            }
        }
    }


    /**
     * The task is registered under the message uuid so TaskListener.onSuccess can find it later; a
     * null uuid throws NullPointerException before anything is registered.
     */
    public final void queueFileTask(Message message, SendCallback callback, Uri uri, boolean moveToUploadCreatedFile) {
        FileUploadTask.Callback callback1 = new TaskListener(this, callback);
        FileUploadTask task = new FileUploadTask(message, moveToUploadCreatedFile, uri, callback1);
        messageQueue.enqueue(Objects.requireNonNull(message.uuid), task);
        messageQueue.enqueue(Objects.requireNonNull(message.uuid), task);
    }

    /**
     * With internal true, the file at uri.getPath() is used as it is; otherwise a separate file
     * keyed by the message uuid is filled from the uri.
     */
    public final void prepareImageFromUri(Message message, SendCallback callback, Uri uri, boolean internal) {
        try {
            File file;
            if (internal) {
                file = new File(uri.getPath());
            } else {
                // Slashes become underscores, so a uuid "ab/cd" yields the key "ab_cd" with no
                // path separator in it.
                file = a0.z0(message.uuid.replace("/", "_"));
                uri.toString();
                file.getAbsolutePath();
                a0.C5(file, uri, 0);
            }

            // Stored before delivery, so senders see the prepared file's absolute path rather than
            // the uri.
            message.relativeFilePath = file.getAbsolutePath();
            FileEntry dim = a0.L1(file);
            // Fields are joined by "|" in this order: the literal Image, a0.n2 applied to the byte
            // length, then dim.size and dim.index of the FileEntry for this file.
            message.body = "Image|" + a0.n2(file.length()) + "|" + dim.size + "|" + dim.index;
            if (callback != null) {
                mainHandler.post(new StartCallbackTask(callback));
            }
            // Delivered directly on the worker thread with no messageQueue entry, so cancelAll()
            // cannot stop this path.
            deliverMessage(message);
        } catch (FileBackend$FileCopyException e) {
            // Only FileBackend$FileCopyException is handled here; other exceptions are not caught
            // by this method.
            timber.log.Timber.e(e);
            markFailed(message);
            if (callback != null) {
                mainHandler.post(new StopCallbackTask(callback));
            }
        }
    }

    public final void queueImageUpload(Message message, SendCallback callback, Uri uri, boolean autoUpload) {
        // A message that already has a checksum and whose a0.G1 result exists skips the task: any
        // task registered for the uuid is cancelled and the message is delivered at once.
        if (message.fileChecksum != null && a0.G1(message).exists()) {
            messageQueue.cancel(Objects.requireNonNull(message.uuid), false);
            deliverMessage(message);
            return;
        }

        VideoAttachTask.Callback callback1 = new TaskCallback(this, callback, uri);

        // Both the raw callback and its TaskCallback wrapper go to the task; delivery happens
        // through the wrapper's onPrepared.
        VideoAttachTask task = new VideoAttachTask(message, autoUpload, callback, uri, callback1);
        messageQueue.enqueue(Objects.requireNonNull(message.uuid), task);
    }

    public final void prepareAndSend(Message message, SendCallback callback) {
        String relativePath = message.relativeFilePath;
        // When only a path is known, a file uri is derived from it, so the later branches can use
        // message.fileUri.
        if (message.fileUri == null && relativePath != null) {
            message.fileUri = Uri.fromFile(new File(message.relativeFilePath));
        } else if (message.fileUri != null) {
            if (message.relativeFilePath != null) {
                message.relativeFilePath.isEmpty();
            }
        }
        // True only for a path inside the app's files directory, e.g. "<filesDir>/img.jpg"; a null
        // path or one elsewhere gives false. The flag is passed on as autoUpload or
        // moveToUploadCreatedFile to the queued tasks.
        boolean moveToQTConnectFile = message.relativeFilePath != null && message.relativeFilePath.startsWith(QTConnectApp.instance.getFilesDir().getAbsolutePath());
        int messageType = message.type;
        // Type 1 queues a VideoAttachTask after thumbnails are attached, type 0 prepares the file
        // inline, and every other type queues a FileUploadTask.
        if (messageType == 1) {
            attachThumbnails(message);
            queueImageUpload(message, callback, message.fileUri, moveToQTConnectFile);
        } else if (messageType == 0) {
            try {
                File file;
                // A file already in the files directory is used in place through QTConnectFile,
                // with no new file made.
                if (moveToQTConnectFile) {
                    file = new QTConnectFile(message.relativeFilePath);
                } else {
                    file = a0.z0(message.uuid.replace("/", "_"));
                    // The uri is preferred as the source; the stored path is used only when there
                    // is no uri.
                    if (message.fileUri != null) {
                        a0.B5(file, message.fileUri);
                    } else if (message.relativeFilePath != null) {
                        a0.D5(file, message.relativeFilePath);
                    } else {
                        // With neither source, the method logs and returns: the message is not
                        // marked failed or saved, and the callback is not notified.
                        String msg = "relativePath and Uri both are null can't proceed";
                        timber.log.Timber.e(msg);
                        return;
                    }

                    // Recorded before attachThumbnails so the thumbnail can be loaded from the new
                    // file's path.
                    message.relativeFilePath = file.getAbsolutePath();
                    file.getName();
                }
                attachThumbnails(message);
                // Size and name come from the prepared file, not from the source uri.
                message.fileSize = file.length();
                message.fileName = file.getName();
                FileEntry dim = a0.L1(file);
                message.body = "Image|" + a0.n2(file.length()) + "|" + dim.size + "|" + dim.index;
                // Saved with the new body and size before delivery; deliverMessage saves once more
                // after handing the message off.
                message.save();
                if (callback != null) {
                    mainHandler.post(new StartCallbackTask(callback));
                }
                deliverMessage(message);
            } catch (FileBackend$FileCopyException e) {
                timber.log.Timber.e(e);
                markFailed(message);
                if (callback != null) {
                    mainHandler.post(new StopCallbackTask(callback));
                }
            }
        } else {
            queueFileTask(message, callback, message.fileUri, moveToQTConnectFile);
        }
    }

    /**
     * Used by TaskListener after a successful upload; it cancels with true, whereas TaskCallback
     * and queueImageUpload pass false.
     */
    public void finishTask(String tag) {
        messageQueue.cancel(tag, true);
    }

    /**
     * Mode 0 conversations go to messageService, and any other mode goes to groupService along
     * with the conversation. quotedMessageId must be non-null here because isEmpty() is called on
     * it.
     */
    public final void deliverMessage(Message message) {
        if (message.getConversation().mode == 0) {
            if (message.quotedMessageId.isEmpty()) {
                QTConnectService.instance.messageService.sendMessage(message);
            } else {
                MessageService ms = QTConnectService.instance.messageService;
                String quotedMessageId = message.quotedMessageId;
                // The reply is sent on the service's executor, so the save() below may run before
                // sendReply does.
                ms.executor.execute(() -> {
                    ms.sendReply(quotedMessageId, message);
                });

            }
        } else {
            QTConnectService.instance.groupService.enqueueMessage(message, message.getConversation());
        }
        message.save();
    }

    /**
     * Acts only when the metadata or its thumbnails are missing, so a message that already has
     * thumbnails keeps its key and nonce.
     */
    public final void attachThumbnails(Message message) {
        //creating thumbnails when the message has none yet
        if (message.mediaMetadataData == null || message.mediaMetadataData.thumbnails == null) {
            Message.MediaMetadata data = new Message.MediaMetadata();
            // A null path is passed as the empty string.
            byte[] thumbnails = VideoThumbnailUtils.loadThumbnail(message.fileUri, message.relativeFilePath == null ? "" : message.relativeFilePath);
            // If no thumbnail could be loaded, mediaMetadataData is left as it was, possibly null.
            if (thumbnails != null) {
                data.thumbnails = thumbnails;
                // Each new metadata object gets fresh random bytes: a 32-byte key and an 8-byte
                // nonce.
                data.setKey(AppUtils.randomBytes(32));
                data.setNonce(AppUtils.randomBytes(8));
                message.mediaMetadataData = data;
            }
        }
    }
}
