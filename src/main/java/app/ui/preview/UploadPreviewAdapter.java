/*
 * Shows media items as a grid of thumbnails with a type badge, draws a border on selectedPosition
 * and reports taps through OnItemClickListener. Glide loads each thumbnail with requestOptions,
 * which onCreateViewHolder extends with a frame time and a translucent placeholder. Items of type
 * 2 skip the Glide load and show their icon in the thumbnail slot instead.
 */
package app.ui.preview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;

import java.io.File;
import java.util.ArrayList;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UploadPreviewAdapter extends RecyclerView.Adapter {

    public final Context context;
    public ArrayList<h.a.p.a> data;

    /**
     * Reassigned in every onCreateViewHolder call with the frame and placeholder added, so binds
     * use those settings once any holder exists.
     */
    public com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Must be set before the first thumbnail tap, since ItemClickListener throws when it is null.
     */
    public UploadPreviewAdapter.OnItemClickListener listener;
    /**
     * Defaults to 0, so the first item carries the border until this is changed.
     */
    public int selectedPosition;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The list is kept as passed; getItemCount() and onBindViewHolder() read it on every call.
     */
    public UploadPreviewAdapter(ArrayList<h.a.p.a> mData,
                                Context mContext) {
        data = mData;
        context = mContext;
        requestOptions = new com.bumptech.glide.request.RequestOptions();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_upload_preview_grid, parent, false);
        // Glide's frame time is in microseconds, so video thumbnails are taken 1 ms into the clip.
        int time = 1000;
        com.bumptech.glide.request.RequestOptions options = (com.bumptech.glide.request.RequestOptions) requestOptions.frame(time);
        // The placeholder is a flat translucent color shown while a thumbnail loads.
        int color = androidx.core.content.ContextCompat.getColor(context, R.color.black35Trans);
        Drawable drawable = (Drawable) new ColorDrawable(color);
        com.bumptech.glide.request.RequestOptions newOptions = (com.bumptech.glide.request.RequestOptions) options.placeholder(drawable);
        Intrinsics.checkNotNullExpressionValue(newOptions, "requestOptions.frame(Fil…t,R.color.black35Trans)))");
        requestOptions = newOptions;
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        h.a.p.a mediaItem = data.get(position);
        // Type codes 1, 2 and 4 pick a videocam, headset or file icon. Any other code gives
        // resource 0, which leaves the image empty.
        int type = mediaItem.o;
        int resIcon;

        if (type == 1) {
            resIcon = R.drawable.ic_videocam_black_18dp;
        } else if (type == 2) {
            resIcon = R.drawable.ic_headset_grey_24dp;
        } else if (type == 4) {
            resIcon = R.drawable.ic_insert_drive_file_white_36dp;
        } else {
            resIcon = 0;
        }

        // Types other than 2 load v as the thumbnail and show the type icon as a separate badge.
        if (!(mediaItem.o == 2)) {
            String localPath = mediaItem.getPath();
            // The resolved path is computed but not used further
            if (localPath == null || StringsKt.isBlank(localPath)) {
                if (mediaItem.v != null && mediaItem.v.getPath() != null) {
                    new File(mediaItem.v.getPath()).getAbsoluteFile();
                }
            } else {
                mediaItem.getPath();
            }

            com.bumptech.glide.Glide.with(context).load(mediaItem.v).apply(requestOptions).into(((PreviewViewHolder) holder).thumbnail);
            ImageView imageView = ((PreviewViewHolder) holder).typeIcon;
            if (imageView != null) {
                imageView.setImageResource(resIcon);
            }
        } else {
            // Clearing first cancels any Glide load still pending on this recycled view. Otherwise
            // a late thumbnail from an earlier item could replace the headset icon.
            ImageView imageView = ((PreviewViewHolder) holder).thumbnail;
            if (imageView != null) {
                com.bumptech.glide.Glide.with(context).clear(imageView);
                imageView.setImageResource(resIcon);
            }
            ImageView typeView = ((PreviewViewHolder) holder).typeIcon;
            if (typeView != null) {
                // The badge is emptied because the icon already fills the thumbnail slot.
                typeView.setImageResource(0);
            }
        }

        // Both branches set the background, so a recycled view never keeps a border from another
        // position.
        if (position == selectedPosition) {
            ImageView imageView = ((PreviewViewHolder) holder).thumbnail;
            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.rectangle_border_image);
            }
        } else {
            ImageView imageView = ((PreviewViewHolder) holder).thumbnail;
            if (imageView != null) {
                imageView.setBackgroundResource(0);
            }
        }

        ImageView imageView = ((PreviewViewHolder) holder).thumbnail;
        if (imageView != null) {
            // A new listener on each bind, so a tap reports the position this row was last bound
            // with.
            imageView.setOnClickListener(new ItemClickListener(this, position));
        }
    }

    /**
     * Looks up both image views once per holder; binds null-check them because findViewById can
     * return null.
     */
    public static final class PreviewViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final ImageView typeIcon;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.thumbnail = (ImageView) itemView.findViewById(R.id.imgUploadPreviewSquare);
            this.typeIcon = (ImageView) itemView.findViewById(R.id.imgType);
        }
    }
}
