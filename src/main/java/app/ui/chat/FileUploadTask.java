/*
 * Prepares one message attachment on a background thread and reports the result to a
 * FileSendService.TaskListener. A uri message only gets a fallback file name. Any other message
 * has its content copied to a local file named after the message uuid, with size, path and a
 * pipe-separated body set on the message. A cancelled task stops before reporting success. A
 * failure makes the listener's service finish the task and mark the message failed, and only
 * failures other than a copy exception go to Crashlytics.
 */
package app.ui.chat;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.utis.file.FileBackend$FileCopyException;

import app.service.FileSendService;

import java.io.File;

import k.a0.a0;
import androidx.documentfile.provider.DocumentFile;

import kotlin.text.StringsKt;

/**
 * A file copy workflow for a message attachment.
 * cancel method marks it cancelled
 */
public final class FileUploadTask implements Runnable {

    /**
     * callback after the task finishes
     */
    public interface Callback {

    }

    public Message message;
    /**true if uri msg*/
    public final boolean useUri;
    /**
     * Volatile, so a cancel from another thread is seen by run. It is read only after the copy, so
     * a task cancelled mid-copy still finishes the copy.
     */
    public volatile boolean cancelled;
    public Uri uri;
    public final Callback callback;

    public FileUploadTask(Message message, boolean useUri, Uri uri, Callback callback) {
        this.message = message;
        this.useUri = useUri;
        this.uri = uri;
        this.callback = callback;
    }

    /**
     * Set the operation to cancel, to be checked during processing
     */
    public final void cancel() {
        cancelled = true;
        timber.log.Timber.e("Queue : markingCancelledOn " + message.uuid, new Object[0]);
    }

    @Override
    public void run() {
        try {
            // Uses the uri's last path segment as the name when the message's name is null or
            // blank.
            if (useUri && uri != null) {
                File file = new File(uri.getPath());
                String name = this.message.fileName;
                if (name == null || StringsKt.isBlank(name)) {
                    this.message.fileName = file.getName();
                }
            }
            Application applicationInstance = QTConnectApp.instance;
            Context context = applicationInstance.getApplicationContext();
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, this.uri);
            if (!this.useUri) {
                DocumentFile singleDocument = documentFile;
                if (singleDocument.getName() != null) {
                    this.message.fileName = singleDocument.getName();
                }
                this.message.fileSize = documentFile.length();
                // Slashes are replaced so the uuid forms one path segment: "ab/cd" becomes
                // "ab_cd".
                String fileBase = this.message.uuid.replace("/", "_");
                MimeTypeMap.getFileExtensionFromUrl(String.valueOf(this.uri));
                boolean hasExtension = MimeTypeMap.getSingleton().hasExtension(this.message.fileName);
                String nameExtension = "";
                // When the name is not itself a known extension, the text after its last dot is
                // taken and upper-cased: "report.final.pdf" gives "PDF".
                if (!hasExtension) {
                    String fileName = this.message.fileName;
                    if (fileName != null && fileName.contains(".")) {
                        nameExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toUpperCase();
                    }
                }
                File file;
                if (!hasExtension && nameExtension.length() == 0) {
                    // no usable extension in the name, take it from the mime type
                    String type = singleDocument.getType();
                    // A directory type is cleared so that no extension is looked up; the copy then
                    // gets the bare uuid-based name.
                    if ("vnd.android.document/directory".equals(type)) {
                        type = null;
                    }
                    String mimeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                    file = a0.x0(mimeExtension != null ? fileBase + "." + mimeExtension : fileBase);
                } else {
                    file = a0.x0(fileBase + a0.O0(this.message.fileName, 10));
                }
                a0.h0(file, this.uri);
                this.message.relativeFilePath = file.getAbsolutePath();
                StringBuilder sb2 = new StringBuilder();
                // The body reads "File|", the copy's length passed through a0.n2, two zeros and
                // the upper-cased extension. A name without a dot leaves the last field empty.
                sb2.append("File|");
                sb2.append(a0.n2(file.length()));
                sb2.append("|");
                sb2.append(0);
                sb2.append("|");
                sb2.append(0);
                sb2.append("|");
                String extension = "";
                String fileName3 = this.message.fileName;
                if (fileName3 != null && fileName3.contains(".")) {
                    extension = fileName3.substring(fileName3.lastIndexOf(".") + 1, fileName3.length()).toUpperCase();
                }
                sb2.append(extension);
                this.message.body = sb2.toString();
            }
            // A cancelled task returns here without calling the listener.
            if (cancelled) {
                return;
            }
            if (this.callback != null) {
                FileSendService.TaskListener listener = (FileSendService.TaskListener) this.callback;
                listener.onSuccess(this.message);
            }
        } catch (Exception ex) {
            // A copy exception is handled only when the task was not cancelled and is not reported
            // to Crashlytics. Any other exception finishes and fails the task whether or not it
            // was cancelled, and is then recorded.
            if (ex instanceof FileBackend$FileCopyException) {
                if (!cancelled && this.callback != null) {
                    Message failed = this.message;
                    FileSendService.TaskListener listener = (FileSendService.TaskListener) this.callback;
                    String uuid = failed.uuid;
                    listener.service.finishTask(uuid);
                    listener.service.markFailed(failed);
                }
                return;
            }
            Callback callback = this.callback;
            if (callback != null) {
                Message message3 = this.message;
                FileSendService.TaskListener listener = (FileSendService.TaskListener) callback;
                String uuid = message3.uuid;
                listener.service.finishTask(uuid);
                listener.service.markFailed(message3);
            }
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
