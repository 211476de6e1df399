/*
 * ButterKnife binding that looks up the required RecyclerView by id in the source view and assigns
 * it to the activity's mRecyclerview.
 */
package com.gartanex.qtconnect.ui.gallery.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.gartanex.qtconnect.R;

import butterknife.internal.Utils;

public class GridViewActivity_ViewBinding implements Unbinder {
    public GridViewActivity_ViewBinding(GridViewActivity activity, View source) {
        activity.mRecyclerview =
                Utils.findRequiredViewAsType(source, R.id.recycler_gallery, "field 'mRecyclerview'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Throws on every call, including the first.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
