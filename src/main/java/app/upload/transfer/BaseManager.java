package app.upload.transfer;

import android.webkit.MimeTypeMap;

import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * What every request to the media server shares: the resumable-upload protocol header, progress
 * reports, and the MIME type of a file extension.
 */
public class BaseManager {

    /** Marks the request as speaking the resumable-upload protocol, version 1.0.0. */
    public void prepareConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Tus-Resumable", "1.0.0");
    }

    public static void reportProgress(int progress) {
        timber.log.Timber.d("Transfer progress %d%%", progress);
    }

    /** The MIME type registered for an extension, or null when it is unknown. */
    public static String getMimeType(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
