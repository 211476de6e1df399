/*
 * A base screen for a conversation's media. showMedia fills a recycler with a MediaAdapter on the
 * UI thread, or hides the media section when the list is empty, and registers this activity as the
 * adapter's click listener. A click opens the in-app viewer for message types 0, 1 and 2. Any
 * other type is opened in another app through a VIEW intent, and failures are reported as toasts.
 * The conversation id travels between screens in the BUNDLE_CONVERSATION extra.
 */
package app.group.details;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.ui.gallery.ui.GridViewActivity;
import com.gartanex.qtconnect.ui.gallery.ui.ItemViewerActivity;

import app.base.BaseActivity;
import app.contact.detail.MediaAdapter;

import java.util.HashMap;
import java.util.List;

import k.a0.a0;
import kotlin.jvm.internal.Intrinsics;

public abstract class MediaGalleryActivity extends BaseActivity implements MediaView, MediaAdapter.OnMediaClickListener {

  public MediaAdapter mediaAdapter;

  /**
   * Set to true once a non-empty list has been shown; nothing in this class sets it back to false.
   */
  public boolean hasMedia;

  /**
   * Maps view ids to the views found by findCachedView; the map is created lazily on first use.
   */
  public HashMap viewCache;

  @Override
  public void onCallServiceReady() {
  }

  @Override
  public void showMedia(final List<Message> messages) {
    Intrinsics.checkNotNullParameter(messages, "messages");
    // All view work is posted to the UI thread, so showMedia can be called from any thread.
    runOnUiThread((Runnable) (new Runnable() {
      public final void run() {
        if (!messages.isEmpty()) {
          MediaGalleryActivity.this.hasMedia = true;
          List mediaMessages = messages;
          RequestManager glide = Glide.with(MediaGalleryActivity.this);
          Intrinsics.checkNotNullExpressionValue(glide, "Glide.with(this)");
          // A new adapter is built on every non-empty call and replaces any earlier one.
          MediaAdapter adapter = new MediaAdapter(mediaMessages, glide, MediaGalleryActivity.this);
          Intrinsics.checkNotNullParameter(adapter, "<set-?>");
          MediaGalleryActivity.this.mediaAdapter = adapter;
          RecyclerView mediaRecycler = (RecyclerView) MediaGalleryActivity.this
              .findCachedView(R.id.mediaRecycler);
          Intrinsics.checkNotNullExpressionValue(mediaRecycler, "mediaRecycler");
          MediaAdapter shownAdapter = MediaGalleryActivity.this.mediaAdapter;
          mediaRecycler.setAdapter(shownAdapter);
          TextView content = (TextView) MediaGalleryActivity.this.findCachedView(R.id.tvMediaCount);
          Intrinsics.checkNotNullExpressionValue(content, "tvMediaCount");
          // The count label shows messages.size(), which is 7 for a list of seven messages.
          content.setText(String.valueOf(messages.size()));
          MediaAdapter listenedAdapter = MediaGalleryActivity.this.mediaAdapter;
          MediaAdapter.OnMediaClickListener listener = MediaGalleryActivity.this;
          Intrinsics.checkNotNullParameter(listener, "listener");
          // The listener is attached after setAdapter, and clicks then arrive at onMediaSelected.
          listenedAdapter.listener = listener;
        } else {
          // An empty list hides the whole rlMedia group and leaves any earlier adapter in place.
          ViewGroup media = (ViewGroup) MediaGalleryActivity.this.findViewById(R.id.rlMedia);
          Intrinsics.checkNotNullExpressionValue(media, "media");
          media.setVisibility(View.GONE);
        }
      }
    }));
  }

  @Override
  public void onMediaSelected(Message message) {
    Intrinsics.checkNotNullParameter(message, "model");
    int type = message.type;
    boolean isViewable;
    // Types 0, 1 and 2 go to the in-app viewer; any other type, such as 3, takes the external-app
    // path.
    if (type != 1 && type != 2 && type != 0) {
      isViewable = false;
    } else {
      isViewable = true;
    }

    if (isViewable) {
      Intent intent = new Intent(this, ItemViewerActivity.class);
      // The viewer receives the same conversation extra this activity was started with, plus the
      // message uuid.
      intent.putExtra("BUNDLE_CONVERSATION", this.getIntent().getStringExtra("BUNDLE_CONVERSATION"));
      intent.putExtra("BUNDLE_MESSAGE", message.uuid);
      this.startActivity(intent);
    } else {
      QTConnectFile file = a0.G1(message);
      int status = message.status;
      Uri uri;
      // A status of 5 or 0 is reported as a failed transfer. Any other status goes on only when
      // the file exists on disk.
      if (status != 5 && status != 0) {
        if (!file.exists()) {
          this.showShortResourceToastOnUiThread(R.string.file_deleted);
        } else {
          String mimeType = file.getMimeType();
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.addFlags(268435456);

          try {
            // A SecurityException while building the URI shows a toast with the file's path and
            // returns, so no intent is started.
            uri = a0.A2(this, file);
            Intrinsics.checkNotNullExpressionValue(uri, "FileBackend.getUriForFile(this, file)");
          } catch (SecurityException e) {
            Intrinsics.checkNotNullExpressionValue(file, "file");
            Object[] formatArgs = new Object[]{file.getAbsolutePath()};
            this.showTextToastOnUiThread(this.getString(R.string.error_no_permission_to_access_x, formatArgs), 0);
            return;
          }

          intent.setDataAndType(uri, mimeType);
          // Grants the receiving app read access to the content URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          // resolveActivity returns null when no installed app handles this data and type; that
          // case is reported as a toast instead of calling startActivity.
          if (intent.resolveActivity(this.getPackageManager()) != null) {
            this.startActivity(intent);
          } else {
            this.showShortResourceToastOnUiThread(R.string.error_no_application_found_to_open_file);
          }
        }
      } else {
        this.showShortResourceToastOnUiThread(R.string.error_file_transmission_failed);
      }
    }

    return;
  }

  /**
   * Opens GridViewActivity for the same conversation; the clicked view is used only for a null
   * check.
   */
  public final void openGridView(View view) {
    Intrinsics.checkNotNullParameter(view, "view");
    Intent intent = new Intent(this, GridViewActivity.class);
    intent.putExtra("BUNDLE_CONVERSATION", this.getIntent().getStringExtra("BUNDLE_CONVERSATION"));
    this.startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    // For this item id, onBackPressed runs, and the superclass handler is still called in every
    // case.
    if (item.getItemId() == 16908332) {
      onBackPressed();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns the view for the id from viewCache and calls findViewById only on a miss. A null
   * result is stored too, but because get then returns null, a later call for that id searches
   * again.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }
}
