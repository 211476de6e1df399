/*
 * Forwards a tap on a preview thumbnail to the adapter's OnItemClickListener, with the position
 * fixed when the row was bound.
 */
package app.ui.preview;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {
    public final UploadPreviewAdapter adapter;
    public final int position;


    @Override
    public final void onClick(View it) {
        // The listener is read at tap time, so one set after binding still receives taps. If none
        // is set, the tap throws.
        UploadPreviewAdapter.OnItemClickListener onItemClickListener = this.adapter.listener;
        if (onItemClickListener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("listener");
            throw null;
        }
        onItemClickListener.onItemClick(this.position);
    }

    public ItemClickListener(UploadPreviewAdapter uploadPreviewAdapter, int position) {
        this.adapter = uploadPreviewAdapter;
        this.position = position;
    }

}
