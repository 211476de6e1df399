/*
 * A test content provider that serves the device's files under two authorities: "media" and the
 * downloads documents authority. add writes the bytes into the app's external files directory and
 * records a row. It returns a MediaStore image or video URI, or a documents URI, depending on the
 * MIME type, and registers a stream supplier for that URI with the shadow resolver. query returns
 * the one row whose id matches the URI's last segment or, for any other URI, every image and video
 * row, newest first. install must run before add; it also clears rows that earlier tests left in
 * the static list.
 */
package com.gartanex.qtconnect.ui.upload;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The device's own files as the platform serves them (test side): the media store ("media") that
 * the picker lists, and a documents provider that the system document picker returns a PDF from.
 */
public class DeviceFiles extends ContentProvider {
    public static final String DOCUMENTS = "com.android.providers.downloads.documents";
    /**
     * Shared by both authorities; ids are 1-based in the order files were added.
     */
    static final List<Object[]> rows = new ArrayList<>();  // id, name, file, mime

    /** Registers the providers; adds nothing yet. */
    public static void install() {
        // The list is static, so rows would otherwise survive from one test to the next.
        rows.clear();
        Robolectric.setupContentProvider(DeviceFiles.class, "media");
        Robolectric.setupContentProvider(DeviceFiles.class, DOCUMENTS);
    }

    /** A file on the device: an image or video in the media store, anything else a document. */
    public static Uri add(String name, String mime, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(file.toPath(), bytes);
        // Ids follow the list size; the third file added gets id 3.
        long id = rows.size() + 1;
        rows.add(new Object[]{id, name, file, mime});
        // For example, image/png with id 3 gives the external images URI plus "/3", and
        // application/pdf gives the documents authority's /document/3.
        Uri uri = mime.startsWith("image/") ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))
                : mime.startsWith("video/") ? Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id))
                : Uri.parse("content://" + DOCUMENTS + "/document/" + id);
        // the content is read as a stream (the JVM here cannot hand over file descriptors)
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // Wrapped as unchecked because the supplier cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    private static Object[] row(Uri uri) {
        // Only the last segment is compared; a collection URI ends in a word such as "media",
        // matches no id, and so lists every row.
        String last = uri.getLastPathSegment();
        for (Object[] row : rows) {
            if (String.valueOf(row[0]).equals(last)) return row;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] one = row(uri);
        List<Object[]> listed = new ArrayList<>();
        if (one != null) {
            listed.add(one);
        } else {
            // Walked from the end of the list so the newest file comes first.
            for (int i = rows.size() - 1; i >= 0; i--) listed.add(rows.get(i));  // newest first
        }
        for (Object[] row : listed) {
            String mime = (String) row[3];
            int type = mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
            // Documents are left out of listings but are still returned when asked for by id.
            if (one == null && type == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) continue;
            File file = (File) row[2];
            // The size is the file's length at query time.
            cursor.addRow(new Object[]{row[0], row[1], file.getAbsolutePath(), file.length(), type, mime});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Object[] row = row(uri);
        // Returns null for a URI that matches no row.
        return row == null ? null : (String) row[3];
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
