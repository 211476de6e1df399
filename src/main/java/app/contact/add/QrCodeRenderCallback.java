/*
 * Receives the result of rendering the profile QR code. On success, method a writes the bitmap as
 * a PNG into the activity's qrCodeFile and posts a redraw of the code to the UI thread. On
 * failure, method b only prints the stack trace.
 */
package app.contact.add;

import android.graphics.Bitmap;

import com.gartanex.qtconnect.ui.addcontact.ShareProfileActivity;

import e.j.c.a.a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;


import kotlin.jvm.internal.Intrinsics;

public final class QrCodeRenderCallback implements a.a_2 {
    public final ShareProfileActivity activity;

    public QrCodeRenderCallback(ShareProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a.b renderer, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(renderer, "renderer");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        File file = activity.qrCodeFile;
        file.getAbsolutePath();
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed write the activity's qrCodeFile is cleared, so the refresh below is
            // skipped and the activity no longer points at that file.
            file = null;
        }
        activity.qrCodeFile = file;
        if (activity.qrCodeFile != null) {
            // runOnUiThread runs the refresh at once when already on the UI thread and otherwise
            // queues it there.
            activity.runOnUiThread(() -> ShareProfileActivity.refreshQrCode(QrCodeRenderCallback.this.activity));
        }

    }

    @Override
    public void b(a.b renderer, Exception e) {
        Intrinsics.checkNotNullParameter(renderer, "renderer");
        Intrinsics.checkNotNullParameter(e, "e");
        e.printStackTrace();
    }
}
