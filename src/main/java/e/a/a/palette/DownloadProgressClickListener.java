/*
 * Click handler for a QTDownloadProgress view. Each click toggles the view's downloading state and
 * then passes the new state to the view's progress listener, if one is set.
 */
package e.a.a.palette;

import android.view.View;

import com.gartanex.qtconnect.qtviews.QTDownloadProgress;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DownloadProgressClickListener implements View.OnClickListener {
   public final QTDownloadProgress progress;

   @Override
   public final void onClick(View view) {
      QTDownloadProgress progress = this.progress;
      // Flips the state first, so the listener gets the new state.
      progress.setDownloading(!progress.getDownloading());
      // The listener is read after the toggle and may be null. In that case only the state
      // changes.
      Function1<Boolean, Unit> listener = this.progress.getProgressListener();
      if (listener != null) {
         listener.invoke(this.progress.getDownloading());
      }

   }

   public DownloadProgressClickListener(QTDownloadProgress progress) {
      this.progress = progress;
   }
}
