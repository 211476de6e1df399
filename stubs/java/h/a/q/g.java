/* droidninja FilePicker's mime type helpers under the names the app's code uses. */
package h.a.q;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class g {
    /** Mime type of an extension ("jpg" -> "image/jpeg"), null when unknown. */
    public static String c(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    /** Mime type of a content or file uri, the wildcard type when unknown. */
    public static String d(Context context, Uri uri) {
        String type = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            type = context.getContentResolver().getType(uri);
        } else {
            type = c(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type != null ? type : "*/*";
    }

    /** Whether a media type ("image", "video") is one the picker previews. */
    public static boolean e(String mediaType) {
        return "image".equals(mediaType) || "video".equals(mediaType);
    }
}
