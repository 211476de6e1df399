/*
 * Shows chat messages as square tiles in a grid and tracks a multi-selection over them.
 * onBindViewHolder hands each Message to MediaViewHolder.bindMessage, which picks a layout by
 * message.type and loads thumbnails or icons through the shared Glide RequestManager and
 * requestOptions. Outside selection mode a tap goes to itemClickListener. A long click starts
 * selection mode through the presenter, and from then on toggleSelection keeps selectedMessages,
 * the rebound tile and the presenter's view (subtitle count, select-enabled flag, clearing) in
 * step. selectedMessages and selectionMode are the state that the click listeners and bindMessage
 * share.
 */
package app.gallery.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.ui.gallery.ui.GridViewActivity;
import com.gartanex.qtconnect.ui.gallery.view.SquareImageView;

import app.gallery.presenter.ConversationPresenter;
import app.transfer2.FileEntry;
import app.ui.widget.FileIconUtils;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import k.a0.a0;

public class GalleryAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * This is the same list object the caller passed in, not a copy. RecyclerView positions index
     * straight into it, so a change to the list reaches the grid only after a notify call.
     */
    public List<Message> messages;
    /**
     * Holds the messages that are currently selected, matched by Message.equals through contains
     * and remove. bindMessage reads it to draw the selected overlay, so it should change only
     * together with a notify for that position.
     */
    public List<Message> selectedMessages = new ArrayList<>();
    public RequestManager requestManager;
    /**
     * Every Glide load in the holders uses these options. The constructor adds a grey800 colour
     * placeholder, which shows until a load finishes.
     */
    public RequestOptions requestOptions = new RequestOptions();
    public ConversationPresenter presenter;
    /**
     * Set to true on the first long click and back to false when toggleSelection empties the
     * selection. While it is true, a tap toggles the tile instead of opening it.
     */
    public boolean selectionMode;
    /**
     * Used only when it is non-null, and then cast to GridViewActivity, so whatever is assigned
     * here must be that activity.
     */
    public ItemClickListener itemClickListener;


    /**
     * Declares no methods. The click path reaches onItemClick through the GridViewActivity cast,
     * not through this type.
     */
    public interface ItemClickListener {
    }

    // data is passed into the constructor
    public GalleryAdapter(Context context, List<Message> data, RequestManager requestManager, ConversationPresenter presenter) {
        messages = data;
        this.requestManager = requestManager;
        this.context = context;
        this.presenter = presenter;
        // The result of placeholder is stored back into the field, so every later
        // apply(requestOptions) carries the grey tile.
        requestOptions = requestOptions.placeholder(new ColorDrawable(androidx.core.content.ContextCompat.getColor(context, R.color.grey800)));
    }

    /**
     * Static, with the adapter passed in, and called from both holder listeners. Adds the message
     * at position if it is absent or removes it if it is present, rebinds that one tile, then
     * updates the presenter's view. Example: selecting a second tile gives size 2, subtitle "2"
     * and select disabled. Deselecting the last tile gives size 0, which clears the view's
     * selection and leaves selection mode.
     */
    public static void toggleSelection(GalleryAdapter adapter, int position) {
        if (adapter.selectedMessages.contains(adapter.messages.get(position)))
            adapter.selectedMessages.remove(adapter.messages.get(position));
        else
            adapter.selectedMessages.add(adapter.messages.get(position));

        // A range of one item with a null payload makes RecyclerView rebind just this tile, so its
        // check overlay is redrawn or removed.
        adapter.notifyItemRangeChanged(position, 1, null);
        if (adapter.selectedMessages.size() == 0) {
            adapter.presenter.view.clearSelection();
            adapter.selectionMode = false;
        } else
            adapter.presenter.view.setSubtitle("" + adapter.selectedMessages.size());
        // Select stays enabled only while zero or one message is selected; two or more disable it.
        adapter.presenter.view.setSelectEnabled(adapter.selectedMessages.size() > 1 ? false : true);
    }

    // inflates the row layout from xml when needed
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_grid_view, parent, false);
        return new MediaViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder messageHolder = (MediaViewHolder) holder;
        messageHolder.bindMessage(messageHolder, messages.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return messages.size();
    }

    // formats the media duration as mm:ss, "00:00" when it can't be read
    String getVideoDuration(String path) {
        // This default is returned unchanged if setDataSource, extractMetadata or parsing throws,
        // because the catch swallows every exception.
        String duration = "00:00";
        StringBuilder builder = new StringBuilder();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration metadata is milliseconds as text. A null value makes parseLong throw,
            // which also ends in the default.
            Long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Example: 125000 ms gives seconds 125 % 60 = 5 and minutes 2, so the result is
            // "02:05". Minutes wrap at 60, so 3725000 ms also gives "02:05".
            int seconds = (int) (millis / 1000L) % 60;
            int minutes = (int) (millis / 60000L % 60L);
            long hours = millis / 3600000L % 24L;
            String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
            duration = builder.append(minutes < 10 ? "0" + minutes : "" + minutes).append(":").append(secondsText).toString();
        } catch (Exception e) {
        } finally {
            // release runs on success and on failure. Its own exceptions are ignored so they
            // cannot replace the returned value.
            try { retriever.release(); } catch (Exception e) {}
        }
        return duration;
    }


    // stores and recycles views as they are scrolled off screen
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        public TextView durationText, typeText;
        public View downloadLayout;
        public ImageView fileTypeIcon;
        public SquareImageView imagePreview, videoPlayIcon;

        public MediaViewHolder(View itemView) {
            super(itemView);
            imagePreview = itemView.findViewById(R.id.imgPreview);
            videoPlayIcon = itemView.findViewById(R.id.imgVideoPlay);
            durationText = itemView.findViewById(R.id.txt_duration);
            typeText = itemView.findViewById(R.id.txt_type);
            fileTypeIcon = itemView.findViewById(R.id.file_type_icon);
            downloadLayout=itemView.findViewById(R.id.down_layout);

            // Outside selection mode, with a listener set, the tap opens the item. In selection
            // mode it toggles the tile. With no listener and no selection mode, the tap does
            // nothing.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null && !selectionMode)
                    ((GridViewActivity) itemClickListener).onItemClick(view, getAdapterPosition());
                else if (selectionMode)
                    toggleSelection(GalleryAdapter.this, getAdapterPosition());
            });

            // The first long click starts selection: presenter.selectMessage tells the view which
            // item, toggleSelection adds it, and only then is selectionMode set, so later taps
            // toggle. During selection mode a long click only gives haptic feedback. Returning
            // true consumes the event, so no click follows it.
            itemView.setOnLongClickListener(v -> {
                itemView.setHapticFeedbackEnabled(true);
                itemView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                if (!selectionMode) {
                    presenter.selectMessage(getAdapterPosition());
                    toggleSelection(GalleryAdapter.this, getAdapterPosition());
                    selectionMode = true;
                }
                return true;
            });
        }

        /**
         * Holders are recycled, so each branch resets the visibility, tint, padding and image an
         * earlier message may have left. The selection overlay at the end is applied for every
         * type.
         */
        void bindMessage(MediaViewHolder holder, Message message) {
            // 0: image, 1: video, 2: audio, anything else: file
            if (message.type == 0) {

              // Image: Glide loads the file path straight into the preview, behind the grey
              // placeholder.
              outer().requestManager.load(message.relativeFilePath)
                        .apply(holder.outer().requestOptions)
                        .into(holder.imagePreview);
              // Clears the grey tint that a recycled audio tile may have set.
              androidx.core.widget.ImageViewCompat.setImageTintList(imagePreview, null);
              holder.imagePreview.setVisibility(View.VISIBLE);
              holder.downloadLayout.setVisibility(View.GONE);
              holder.imagePreview.setPadding(2,2,2,2);

            } else if(message.type==1){
                androidx.core.widget.ImageViewCompat.setImageTintList(imagePreview, null);
                holder.imagePreview.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.typeText.setVisibility(View.GONE);
                holder.fileTypeIcon.setVisibility(View.VISIBLE);

                // Video: Glide loads the path as the thumbnail, and the small type icon gets the
                // videocam drawable.
                outer().requestManager.load(message.relativeFilePath)
                        .apply(holder.outer().requestOptions)
                        .into(holder.imagePreview);
                holder.outer().requestManager
                        .load(R.drawable.ic_videocam_black_18dp)
                        .apply(holder.outer().requestOptions)
                        .into(holder.fileTypeIcon);
                holder.imagePreview.setPadding(2,2,2,2);

                // If media info is present, its name field fills the duration label. Otherwise the
                // length is read from the file during binding.
                FileEntry mediaInfo= message.getMediaInfo();
                if(mediaInfo!=null)
                    holder.durationText.setText(mediaInfo.name);
                else
                    holder.durationText.setText(holder.outer().getVideoDuration(message.relativeFilePath));

            }
            else if (message.type == 2) {
                holder.imagePreview.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.fileTypeIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.typeText.setVisibility(View.GONE);

              // If media info is present, the caption fills the label. Otherwise the duration is
              // read from the file.
              FileEntry mediaInfo=  message.getMediaInfo();
                if(mediaInfo!=null)
                    holder.durationText.setText(message.caption);
                else
                    holder.durationText.setText(holder.outer().getVideoDuration(message.relativeFilePath));

                // The larger padding shrinks the headset icon inside the square tile. Image and
                // video tiles set their 2px padding back when the holder is reused for them.
                holder.imagePreview.setPadding(72,60,72,60);
                // Cancels any pending Glide load on this view, so a thumbnail from the holder's
                // previous message cannot replace the headset icon.
                holder.outer().requestManager.clear(holder.imagePreview);
                holder.imagePreview.setImageResource(R.drawable.ic_headset_grey_24dp);
                // Because of this grey500 tint, the other branches reset the tint to null.
                androidx.core.widget.ImageViewCompat.setImageTintList(imagePreview, ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(holder.outer().context,R.color.grey500)));
                holder.outer().requestManager
                        .load(R.drawable.ic_mic_gery_24dp)
                        .apply(holder.outer().requestOptions)
                        .into(holder.fileTypeIcon);
            }else {
                androidx.core.widget.ImageViewCompat.setImageTintList(imagePreview, null);
                holder.imagePreview.setVisibility(View.VISIBLE);
                holder.downloadLayout.setVisibility(View.VISIBLE);
                holder.typeText.setVisibility(View.VISIBLE);
                holder.fileTypeIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
                // Same cancel as for audio, done before the file-type icon is set.
                holder.outer().requestManager.clear(holder.imagePreview);
                holder.imagePreview.setImageResource(FileIconUtils.getFileIconRes(message.getFileType()));
                holder.imagePreview.setPadding(72,60,72,60);
             FileEntry mediaInfo= message.getMediaInfo();
                // With media info, path and name are the two format arguments. Otherwise, if a
                // file name is known, a0.n2(fileSize) and the upper-cased text after the last dot
                // are used. Example: "notes.v2.pdf" gives "PDF", and a name without a dot gives an
                // empty string.
                if(mediaInfo!=null)
                    holder.typeText.setText(holder.outer().context.getString(R.string.msg_file_info,mediaInfo.path,mediaInfo.name));
                else if(message.fileName !=null) {
                    holder.typeText.setText( holder.outer().context
                            .getString(R.string.msg_file_info, a0.n2(message.fileSize),message.fileName !=null && message.fileName.contains(".") ? message.fileName.substring(message.fileName.lastIndexOf(".") + 1, message.fileName.length()).toUpperCase():""));
                }


            }

            // A selected tile gets a grey multiply filter and a check icon in videoPlayIcon. An
            // unselected tile clears both, which a recycled holder needs.
            if (holder.outer().selectedMessages.contains(message)) {
                holder.imagePreview.setColorFilter(androidx.core.content.ContextCompat.getColor(holder.outer().context, R.color.greyTrans), PorterDuff.Mode.MULTIPLY);
                holder.outer().requestManager.load(R.drawable.ic_done_single_white)
                        .into(holder.videoPlayIcon);
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.imagePreview.setColorFilter(null);
                holder.videoPlayIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the enclosing adapter, so holder.outer() reaches the adapter that owns the
         * holder passed as a parameter.
         */
        private GalleryAdapter outer() {
            return GalleryAdapter.this;
        }
    }


}
