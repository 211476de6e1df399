/*
 * RecyclerView adapter that shows one row per message. Each row has a thumbnail and, for a
 * non-zero file type, an overlay with a type icon and a line of text. onCreateViewHolder inflates
 * row_media_contact_details and adds a placeholder to the shared Glide options. onBindViewHolder
 * fills a recycled holder from the message at that position. A tap on a row reports that row's
 * message to the listener, which must be assigned before any row is tapped.
 */
package app.contact.detail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message;

import app.transfer2.FileEntry;

import k.a0.a0;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

public final class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    public final Context context;
    public final RequestManager glide;
    /**
     * The constructor does not set this field, and a tap while it is still null throws
     * UninitializedPropertyAccessException.
     */
    public OnMediaClickListener listener;
    /**
     * Backing list read by position in getItemCount, in binding and in clicks. After it changes, a
     * RecyclerView notify call is needed so shown rows and list positions stay in step.
     */
    public List<Message> messages;
    /**
     * Starts as empty options. onCreateViewHolder adds a ColorDrawable placeholder before any bind
     * can happen, so every Glide load in onBindViewHolder uses it.
     */
    public RequestOptions requestOptions;

    public interface OnMediaClickListener {
        void onMediaSelected(Message message);
    }

    /**
     * Looks up the row's thumbnail, overlay container, type icon and text view once per inflated
     * row, then registers itself as that row's click listener.
     */
    public final class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public ViewGroup downloadLayout;
        public ImageView fileTypeIcon;
        public TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.imgUploadPreviewSquare);
            // Each lookup is checked non-null, so a layout missing one of these ids fails when the
            // holder is built rather than later during binding.
            Intrinsics.checkNotNull(findViewById);
            this.thumbnail = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.down_layout);
            Intrinsics.checkNotNull(findViewById2);
            this.downloadLayout = (ViewGroup) findViewById2;
            View findViewById3 = view.findViewById(R.id.file_type_icon);
            Intrinsics.checkNotNull(findViewById3);
            this.fileTypeIcon = (ImageView) findViewById3;
            View findViewById4 = view.findViewById(R.id.txt_duration);
            Intrinsics.checkNotNull(findViewById4);
            this.durationText = (TextView) findViewById4;
            view.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            OnMediaClickListener onMediaClickListener = MediaAdapter.this.listener;
            if (onMediaClickListener != null) {
                // getAdapterPosition gives the row's current index in messages, which can differ
                // from the position it was bound at if items moved since.
                onMediaClickListener.onMediaSelected(MediaAdapter.this.messages.get(getAdapterPosition()));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("listener");
                throw null;
            }
        }
    }

    /**
     * All three arguments must be non-null. The adapter keeps the caller's list itself, so later
     * changes to that list appear after a notify call.
     */
    public MediaAdapter(List<Message> list, RequestManager requestManager, Context context2) {
        Intrinsics.checkNotNullParameter(list, "mData");
        Intrinsics.checkNotNullParameter(requestManager, "mGlide");
        Intrinsics.checkNotNullParameter(context2, "mContext");
        this.messages = list;
        this.glide = requestManager;
        this.context = context2;
        RequestOptions requestOptions2 = new RequestOptions();
        this.requestOptions = requestOptions2;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        int size = this.messages.size();
        return size;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(MediaViewHolder mediaViewHolder, int i) {
        String secondsText;
        Intrinsics.checkNotNullParameter(mediaViewHolder, "holder");
        Message message = this.messages.get(i);
        // Overlay icon by file type; 0 means no overlay
        int fileType = message.getFileType();
        int overlayIcon;
        // For example, fileType 1 gets the video icon and 2 the mic icon. Any other non-zero value
        // gets the generic file icon.
        if (fileType != 0) {
            if (fileType == 1) {
                overlayIcon = R.drawable.ic_videocam_black_24dp;
            } else if (fileType != 2) {
                overlayIcon = R.drawable.ic_insert_drive_file_white_36dp;
            } else {
                overlayIcon = R.drawable.ic_mic_gery_24dp;
            }
        } else {
            overlayIcon = 0;
        }
        int type = message.type;
        // Message types 0 and 1 load a picture from relativeFilePath through Glide with a thin
        // padding. Every other type shows a fixed drawable with wide padding.
        if (type != 1 && type != 0) {
            mediaViewHolder.thumbnail.setPadding(50, 50, 50, 50);
            // Clearing cancels any Glide load still pending for this recycled view, so a late
            // image from an earlier row cannot replace the icon set below.
            this.glide.clear(mediaViewHolder.thumbnail);
            // fileType 2 gets the headset icon tinted grey500. Other file types take an icon from
            // FileIconUtils with the tint removed.
            if (message.getFileType() == 2) {
                androidx.core.widget.ImageViewCompat.setImageTintList(mediaViewHolder.thumbnail, ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.grey500)));
                mediaViewHolder.thumbnail.setImageResource(R.drawable.ic_headset_grey_24dp);
            } else {
                mediaViewHolder.thumbnail.setImageResource(app.ui.widget.FileIconUtils.getFileIconRes(message.getFileType()));
                androidx.core.widget.ImageViewCompat.setImageTintList(mediaViewHolder.thumbnail, null);
            }
        } else {
            // The tint is removed before loading because a recycled holder may still carry the
            // grey tint from an audio row.
            androidx.core.widget.ImageViewCompat.setImageTintList(mediaViewHolder.thumbnail, null);
            this.glide.load(message.relativeFilePath).apply(this.requestOptions).into(mediaViewHolder.thumbnail);
            mediaViewHolder.thumbnail.setPadding(2, 2, 2, 2);
        }
        // The overlay appears whenever fileType is non-zero, whichever thumbnail branch ran above,
        // since fileType and type are checked separately.
        if (overlayIcon != 0) {
            mediaViewHolder.downloadLayout.setVisibility(View.VISIBLE);
            mediaViewHolder.fileTypeIcon.setImageResource(overlayIcon);
            FileEntry mediaInfo = message.getMediaInfo();
            String shownText = "";
            // Type 2 shows the caption, type 1 shows the media info name or the video length, and
            // any other type shows a centred file info line.
            if (message.type == 2) {
                mediaViewHolder.durationText.setGravity(Gravity.END);
                mediaViewHolder.durationText.setText(message.caption);
            } else if (message.type == 1) {
                mediaViewHolder.durationText.setGravity(Gravity.END);
                TextView durationView = mediaViewHolder.durationText;
                // When media info exists, its name is shown and the file is not opened.
                if (mediaInfo != null) {
                    shownText = mediaInfo.name;
                } else {
                    // Read the video length from the file and format it as mm:ss
                    String filePath = message.relativeFilePath;
                    StringBuilder sb = new StringBuilder();
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(filePath);
                        // The duration is in milliseconds. A missing value or unreadable file
                        // throws and falls back to "00:00".
                        long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // Example: a duration of 125000 ms gives secs = 125 % 60 = 5 and mins = 2,
                        // which is shown as 02:05.
                        int secs = (int) (parseLong / 1000) % 60;
                        int mins = (int) (parseLong / 60000 % 60);
                        long hours = parseLong / 3600000 % 24;
                        // Values under 10 get a leading zero, so secs and mins, each kept below 60
                        // by the modulo, always show as two digits.
                        if (secs < 10) {
                            secondsText = "0" + secs;
                        } else {
                            secondsText = "" + secs;
                        }
                        if (mins < 10) {
                            shownText = "0" + mins;
                        } else {
                            shownText = "" + mins;
                        }
                        sb.append(shownText);
                        sb.append(":");
                        sb.append(secondsText);
                        shownText = sb.toString();
                        Intrinsics.checkNotNullExpressionValue(shownText, "time_.toString()");
                    } catch (Exception unused) {
                        shownText = "00:00";
                    } finally {
                        // Release runs after both success and failure. An exception from release
                        // itself is ignored, so the text chosen above is still shown.
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception unused2) {
                        }
                    }
                }
                durationView.setText(shownText);
            } else {
                // Other types centre the text and fill the two slots of R.string.msg_file_info.
                mediaViewHolder.durationText.setGravity(Gravity.CENTER);
                String format = "Size : " + (mediaInfo != null ? mediaInfo.path : null) + ", " + (mediaInfo != null ? mediaInfo.name : null);
                Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                TextView textView6 = mediaViewHolder.durationText;
                if (mediaInfo != null) {
                    // With media info, its path and name fill the two slots.
                    shownText = this.context.getString(R.string.msg_file_info, mediaInfo.path, mediaInfo.name);
                } else {
                    Context context2 = this.context;
                    Object[] objArr = new Object[2];
                    // Without media info, the first slot is a0.n2 applied to fileSize and the
                    // second is the file's extension.
                    objArr[0] = a0.n2(message.fileSize);
                    String str4 = message.fileName;
                    // Example: fileName report.v2.pdf gives the text after the last dot,
                    // upper-cased to PDF. A null name or one without a dot leaves the second slot
                    // as the empty string.
                    if (str4 != null && str4.contains(".")) {
                        String substring = str4.substring(str4.lastIndexOf(".") + 1, str4.length());
                        Intrinsics.checkNotNullExpressionValue(substring, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                        shownText = substring.toUpperCase();
                        Intrinsics.checkNotNullExpressionValue(shownText, "(this as java.lang.String).toUpperCase()");
                    }
                    objArr[1] = shownText;
                    shownText = context2.getString(R.string.msg_file_info, objArr);
                }
                textView6.setText(shownText);
            }
        } else {
            // Rows with fileType 0 hide the overlay, which matters for recycled rows that showed
            // one before.
            mediaViewHolder.downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public MediaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_media_contact_details, viewGroup, false);
        // Each new holder rebuilds requestOptions with a ColorDrawable placeholder from
        // R.color.black35Trans, using the parent's context, so the options are ready before the
        // first bind.
        RequestOptions requestOptions2 = this.requestOptions;
        Context context2 = viewGroup.getContext();
        Intrinsics.checkNotNull(context2);
        BaseRequestOptions<?> placeholder = requestOptions2.placeholder(new ColorDrawable(ContextCompat.getColor(context2, R.color.black35Trans)));
        Intrinsics.checkNotNullExpressionValue(placeholder, "requestOptions.placehold\u2026, R.color.black35Trans)))");
        this.requestOptions = (RequestOptions) placeholder;
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new MediaViewHolder(inflate);
    }
}
