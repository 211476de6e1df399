/*
 * Receives results for the activity's QR identity image. On success, the bitmap is loaded with
 * Glide into the qrIdentity ImageView; on failure, the exception's stack trace is printed. Errors
 * raised while loading the bitmap are logged with Timber instead of being thrown.
 */
package app.group.details;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;

import kotlin.jvm.internal.Intrinsics;

public final class QrCodeCallback implements e.j.c.a.a.a_2 {

  public final GroupDetailsActivity activity;

  public QrCodeCallback(GroupDetailsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a(e.j.c.a.a.b renderer, final Bitmap bitmap) {
    Intrinsics.checkNotNullParameter(renderer, "renderer");
    Intrinsics.checkNotNullParameter(bitmap, "bitmap");
    // The Glide load and the view lookup run on the UI thread through runOnUiThread, whatever
    // thread calls a.
    this.activity.runOnUiThread((Runnable) (new Runnable() {
      public final void run() {
        GroupDetailsActivity groupActivity = QrCodeCallback.this.activity;
        Bitmap qrBitmap = bitmap;
        if (groupActivity == null) {
          throw null;
        } else {
          Intrinsics.checkNotNullParameter(qrBitmap, "bitmap");

          try {
            RequestBuilder request = Glide.with(groupActivity).asBitmap().load(qrBitmap);
            ImageView qrIdentity = (ImageView) groupActivity.findViewById(R.id.qrIdentity);
            // A missing qrIdentity view throws NullPointerException inside the try, so it is only
            // logged.
            Intrinsics.checkNotNull(qrIdentity);
            Intrinsics.checkNotNullExpressionValue(request.into(qrIdentity),
                "Glide.with(this)\n       \u2026      .into(qrIdentity!!)");
          } catch (Exception e) {
            timber.log.Timber.e(e);
          }
        }
      }
    }));
  }

  @Override
  public void b(e.j.c.a.a.b renderer, Exception e) {
    Intrinsics.checkNotNullParameter(renderer, "renderer");
    Intrinsics.checkNotNullParameter(e, "e");
    // Failures are printed only, and the activity's image is left unchanged.
    e.printStackTrace();
  }
}
