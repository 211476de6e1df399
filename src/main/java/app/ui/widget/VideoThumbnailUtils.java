/*
 * Produces small encoded video thumbnails as byte arrays, trying three sources in turn.
 * loadThumbnail asks Glide for the frame at 1000 µs scaled to fit 100 by 100 and keeps it if the
 * encoding is 1 to 30000 bytes. Otherwise, or on any exception, getVideoThumbnail takes the frame
 * at 1000 µs through MediaMetadataRetriever from the uri, and failing that the platform micro
 * thumbnail from the path. Null means no source gave usable bytes.
 */
package app.ui.widget;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.gartanex.qtconnect.QTConnectApp;

import app.eventbus.AppConfig;

import java.io.ByteArrayOutputStream;

public final class VideoThumbnailUtils {

    /** The bitmap encoded in the app's image format. */
    private static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 only affects lossy formats; every thumbnail path encodes through here.
        bitmap.compress(AppConfig.imageFormat, 90, out);
        return out.toByteArray();
    }

    public static final byte[] getVideoThumbnail(Uri uri, String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            // Invalid sources throw a RuntimeException, which is caught below so the path fallback
            // still runs.
            retriever.setDataSource(QTConnectApp.instance, uri);
            Bitmap frame = retriever.getFrameAtTime(1000L);
            if (frame != null) {
                return toByteArray(frame);
            }
            getVideoThumbnailFromPath(path);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release sits in finally so the retriever is freed on success, on a null frame and
            // after an exception.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return getVideoThumbnailFromPath(path);
    }

    public static final byte[] getVideoThumbnailFromPath(String path) {
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
        if (bmp != null) {
            byte[] byteArray = toByteArray(bmp);
            // An empty encoding counts as no thumbnail.
            if (byteArray.length != 0) {
                return byteArray;
            }
        }
        return null;
    }

    public static final byte[] loadThumbnail(Uri fileUri, String filePath) {
        String description = "uri " + fileUri + " | path " + filePath;
        com.bumptech.glide.request.RequestOptions options = (com.bumptech.glide.request.RequestOptions) ((com.bumptech.glide.request.RequestOptions) (new com.bumptech.glide.request.RequestOptions()).frame(1000L).override(100)).downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.AT_MOST);
        byte[] bytes;
        com.bumptech.glide.request.FutureTarget target = null;
        try {
            // A blank path, such as an empty string or only spaces, loads from the uri; otherwise
            // the path is used.
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(QTConnectApp.instance).asBitmap().load(kotlin.text.StringsKt.isBlank(filePath) ? fileUri : filePath).apply(options);

            target = request.submit();
            // get blocks until Glide finishes, so this method is meant for a background thread.
            Bitmap bitmap = (Bitmap) target.get();
            if (bitmap != null) {
                bytes = toByteArray(bitmap);
                // fall back to the platform thumbnail if empty or larger than 30000 bytes
                if (!(bytes.length == 0) && bytes.length <= 30000) {
                    return bytes;
                }
            }

            bytes = getVideoThumbnail(fileUri, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = getVideoThumbnail(fileUri, filePath);
            return bytes;
        } finally {
            if (target != null) {
                // The bitmap is already encoded by now, so the target is cleared to hand its
                // resources back to Glide.
                com.bumptech.glide.Glide.with(QTConnectApp.instance).clear(target);
            }
        }

        return bytes;
    }
}
