/*
 * Adapts a list of chat messages to a RecyclerView with sticky per-day date headers. It picks a
 * layout for each message kind and direction, then binds bubbles, sender headers, quoted replies,
 * media thumbnails loaded through Glide, file rows and voice notes. Every row reads from the
 * shared messages list, which submitList replaces and prependMessages extends at the front. Voice
 * notes play through one MediaPlayer at a time, tracked by playingPosition and playingHolder, and
 * what-1845 handler messages redraw their progress every 100 ms. Long-press selection keeps
 * selectedMessages, selectionMode and actionMode together, toggleSelection rebuilds the action
 * menu, and chatPresenter must be assigned before rows that read it are bound.
 */
package app.chat.swipe;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.QuotedMessage;
import com.gartanex.qtconnect.model.SpanIndex;
import com.gartanex.qtconnect.model.Transferable;
import com.gartanex.qtconnect.model.group.SenderModel;
import com.gartanex.qtconnect.qtviews.QTChatTextLayout;
import com.gartanex.qtconnect.qtviews.QTDownloadProgress;
import com.gartanex.qtconnect.qtviews.waveform.PlayerVisualizerView;
import com.gartanex.qtconnect.ui.chat.ChatActivity;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.messageinfo.MessageInfoActivity;

import app.ui.chat.ChatPresenter;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.FileIconUtils;
import app.transfer2.FileEntry;
import app.chat.groupchat.ChatLostDialogRunnable;
import e.a.a.palette.ColorPalette;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The adapter is also the Handler.Callback of its own handler, so the delayed what-1845 messages
 * posted by updateProgress and handleMessage come back into handleMessage on the handler's thread.
 */
public class AudioController extends RecyclerView.Adapter implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter, Handler.Callback {

    /**
     * Backs every adapter position: view types, item ids, header ids and click handling all index
     * into it, so it should only change together with a notify call.
     */
    public final List<Message> messages = new ArrayList<>();
    /**
     * new Handler(Callback) binds to the looper of the thread that constructs the adapter; the
     * progress ticks write to views, so that thread is expected to be the UI thread.
     */
    public final Handler handler = new Handler(this);
    public final Activity activity;
    public final com.bumptech.glide.RequestManager glide;
    /**
     * Not set by the constructor. Meta rows, file retry icons, canEdit, toggleSelection and the
     * click handlers all dereference it.
     */
    public ChatPresenter chatPresenter;
    /**
     * Only one player exists at a time: starting a different voice note releases the current
     * player before the next one is created.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Adapter position of the voice note loaded in mediaPlayer, or -1 when none is.
     * onBindViewHolder compares each bound position with it to reattach progress updates.
     */
    public int playingPosition = -1;
    /**
     * The row currently showing playback progress. It is replaced when the playing position is
     * rebound into another holder and cleared when the row is recycled.
     */
    public PlaybackState playingHolder;
    /**
     * The three Glide option sets start empty and are configured in the constructor.
     */
    public com.bumptech.glide.request.RequestOptions messageImageOptions = new com.bumptech.glide.request.RequestOptions();
    public com.bumptech.glide.request.RequestOptions replyImageOptions = new com.bumptech.glide.request.RequestOptions();
    public com.bumptech.glide.request.RequestOptions thumbnailOptions = new com.bumptech.glide.request.RequestOptions();
    /**
     * Position whose row flashes when bound, or -1 for none. Nothing in this adapter resets it
     * after the flash, so each rebind of that position replays the flash until
     * setHighlightPosition changes it.
     */
    public int highlightPosition = -1;
    /**
     * Shared by every row: a click within 1000 ms of the last accepted click on any row is
     * dropped.
     */
    public long lastClickTime = 0;
    /**
     * selectionMode is switched on by a long press; selectedMessages holds the chosen messages and
     * actionMode the contextual bar whose menu toggleSelection updates.
     */
    public boolean selectionMode;
    /**
     * Position of the last row toggled. When the selection drops back to one message it is
     * recomputed from that message's index.
     */
    public int lastSelectedPosition;
    public List<Message> selectedMessages = new ArrayList<>();
    public ActionMode actionMode;
    /**
     * The pattern is unanchored, so find() also succeeds inside longer digit runs: in
     * "12345678901" it matches the first ten digits. It both adds tel: links and withdraws
     * LinkMovementMethod in bindText.
     */
    public final Pattern phonePattern = Pattern.compile("\\d{9,10}");
    /**
     * Handed to the highlighter in bindText; it is null after setMessages.
     */
    public String searchQuery = null;
    /**
     * Runs openFile off the UI thread; openFile posts its toasts and activity launches back
     * through runOnUiThread.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Base context of the activity, used for strings, colors and the gesture detector, while
     * startActivity and runOnUiThread go through activity itself.
     */
    public final Context context;


    public AudioController(Activity activity, com.bumptech.glide.RequestManager glide) {
        super();
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.glide = glide;
        // Glide's frame() takes microseconds, so 1000L picks the video frame at 1 ms; the result
        // is center-cropped for the small thumbnail request.
        thumbnailOptions = thumbnailOptions.frame(1000L).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
        // Bubble images show a translucent placeholder while loading, cache the transformed result
        // on disk (RESOURCE), and are cropped and then rounded with a 10 px radius.
        messageImageOptions = messageImageOptions.placeholder(R.color.black35Trans).frame(1_000L).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10));
        // Quote previews cache the original source data (DATA) and round only the top-right and
        // bottom-right corners, because GranularRoundedCorners takes topLeft, topRight,
        // bottomRight, bottomLeft; dontAnimate stops the crossfade on rebinds.
        replyImageOptions = replyImageOptions.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners(0, 10, 10, 0)).dontAnimate();
    }

    /**
     * Takes effect only on the next bind of that position, so the caller has to notify the
     * adapter.
     */
    public void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    /**
     * Any message in a mode-1 conversation groups with its predecessor; otherwise the gap must be
     * at most one day. Example: messages 86,400,000 ms apart group, 86,400,001 ms apart do not,
     * and a negative gap, where the new message is older, also groups.
     */
    public final boolean isGroupedWithPrevious(Message newMsg, Message prevMessage) {
        return newMsg.getConversation().mode == 1 ||
                (newMsg.timeCreation - prevMessage.timeCreation) <= TimeUnit.DAYS.toMillis(1);
    }

    /**
     * Casts activity to GroupChatActivity without checking; onBindViewHolder registers this
     * listener only when the activity is one.
     */
    public void onJoinGroupClick(View v) {
        ((GroupChatActivity) activity).runOnUiThread(new ChatLostDialogRunnable((GroupChatActivity) activity));
    }

    /**
     * Runs on the executor. It returns without action when fileTransferStatus is 1 and either a
     * transfer exists or the status is 6, and also for voice notes (file type 2), which play in
     * place instead.
     */
    public void openFile(Message message) {
        if ((message.transferable != null || message.getStatus() == 6)
                && message.fileTransferStatus == 1) {
            return;
        }

        if (message.getFileType() == 2) {
            return;
        }

        // The file handle is resolved on the executor thread before the UI work is posted.
        final QTConnectFile file = k.a0.a0.G1(message);
        activity.runOnUiThread(() -> {
            // Statuses 5 and 0 report a failed transfer even when a file exists on disk.
            if (message.getStatus() == 5
                    || message.getStatus() == 0) {
                Toast.makeText(activity, R.string.error_file_transmission_failed, Toast.LENGTH_SHORT).show();
            } else if (file.exists()) {
                String mimeType = file.getMimeType();
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = null;
                // A SecurityException while building the uri ends the open with a toast naming the
                // file's absolute path.
                try {
                    uri = k.a0.a0.A2(activity, file);
                } catch (SecurityException ignored) {
                    Toast.makeText(
                            activity.getBaseContext(),
                            activity.getString(
                                    R.string.error_no_permission_to_access_x,
                                    file.getAbsolutePath()),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                // Photos and videos (types 0 and 1) open in the in-app viewer: ChatActivity's
                // openItemViewer, or otherwise MessageInfoActivity's openMessageViewer after an
                // unchecked cast.
                if (message.getFileType() == 0 || message.getFileType() == 1 || message.getFileType() == 2) {
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).openItemViewer(message);
                    } else {
                        ((MessageInfoActivity) activity).openMessageViewer(message);
                    }
                } else {
                    // Other types go to an external app through ACTION_VIEW with the file's MIME
                    // type; the read grant lets that app open the uri.
                    openIntent.setDataAndType(uri, mimeType);
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Any exception from startActivity, including having no matching app, is
                    // logged through Timber and reported with a toast.
                    try {
                        activity.startActivity(openIntent);
                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                        Toast.makeText(
                                activity,
                                R.string.error_no_application_found_to_open_file,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            } else {
                Toast.makeText(activity, R.string.file_deleted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Completion listener set when a voice note starts; it releases the player and clears the
     * playing position.
     */
    public void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        stopPlayback();
    }

    /**
     * Same as submitList with no search highlight.
     */
    public void setMessages(List<Message> messages) {
        submitList(messages, null);
    }

    /**
     * Copies the element references into messages, so later changes to the passed list do not
     * reach the adapter; notifyDataSetChanged then rebinds every row with the new searchQuery.
     */
    public void submitList(List<Message> messages, String searchQuery) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }

    /**
     * The row's button is reset while playingHolder still points at it, which also removes its
     * pending tick; only then is the player released. playingHolder itself stays set.
     */
    public final void stopPlayback() {
        if (playingHolder != null) {
            resetPlayButton(playingHolder);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPosition = -1;
    }

    /**
     * Chooses the delivery icon from the status, with retracted messages limited to the wait and
     * info icons. Rows without an indicator view return before anything is touched, including the
     * body styling for statuses 1 and 2.
     */
    public final void bindStatusIcon(Message message, PlaybackState holder) {
        if (holder.statusIndicator == null) {
            new StringBuilder("imgMsgIndicator ").append(holder.statusIndicator).append(" and holder ").append(holder).toString();
            return;
        }

        // Retracted: status 6 shows the wait icon, 5 the info icon, and any other status hides the
        // indicator; the regular status switch is skipped.
        if (message.isRetracted()) {
            if (message.status == 6) {
                holder.statusIndicator.setImageResource(R.drawable.ic_wait_black_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
            } else if (message.status == 5) {
                holder.statusIndicator.setImageResource(R.drawable.ic_info_red_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.statusIndicator.setVisibility(View.GONE);
            }
            return;
        }

        // Statuses -1 and 7 share the cancel icon, 0 and 5 the red info icon, 6 the wait icon, and
        // 8, 9 and 10 each show a tick icon; 1 and 2 hide the indicator.
        switch (message.status) {
            case -1:
            case 7:
                holder.statusIndicator.setImageResource(R.drawable.ic_cancel_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.statusIndicator.setImageResource(R.drawable.ic_info_red_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            // For type -1 messages, status 1 turns the body italic in red800 and status 2 restores
            // normal black87, overriding the styling set before this call.
            case 1:
                if (message.type == -1) {
                    holder.messageBody.setTypeface(holder.messageBody.getTypeface(), Typeface.ITALIC);
                    holder.messageBody.setTextColor(activity.getResources().getColor(R.color.red800));
                }
                if (holder.statusIndicator != null) holder.statusIndicator.setVisibility(View.GONE);
                break;
            case 2:
                if (message.type == -1) {
                    holder.messageBody.setTypeface(holder.messageBody.getTypeface(), Typeface.NORMAL);
                    holder.messageBody.setTextColor(activity.getResources().getColor(R.color.black87));
                }
                if (holder.statusIndicator != null) holder.statusIndicator.setVisibility(View.GONE);
                break;
            case 5:
                holder.statusIndicator.setImageResource(R.drawable.ic_info_red_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            case 6:
                holder.statusIndicator.setImageResource(R.drawable.ic_wait_black_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            case 8:
                holder.statusIndicator.setImageResource(R.drawable.ic_done_all_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            case 9:
                holder.statusIndicator.setImageResource(R.drawable.ic_done_all_blue_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            case 10:
                holder.statusIndicator.setImageResource(R.drawable.ic_done_black_24dp);
                holder.statusIndicator.setVisibility(View.VISIBLE);
                break;
            // Any other status leaves whatever icon and visibility the recycled view already had.
            default:
                break;
        }
    }

    /**
     * A null message clears the tint, leaving the drawable's own colors; otherwise received
     * messages are tinted colorAccent and sent ones grey500.
     */
    public final void tintStatusIcon(ImageView imageView, Message message) {
        if (message == null) {
            androidx.core.widget.ImageViewCompat.setImageTintList(imageView, null);
        } else {
            androidx.core.widget.ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(context,
                    message.isReceived() ? R.color.colorAccent : R.color.grey500)));
        }
    }

    /**
     * Decides whether the reply action shows for a single selection. A file whose local copy is
     * gone, or a group where the user is not an admin, fails first; the remaining checks read a
     * selected message.
     */
    public boolean canEdit(int position) {
        Message message = messages.get(position);
        if (message.isFile() && !k.a0.a0.G1(message).exists()) {
            return false;
        }

        if (chatPresenter.conversation.mode == 1 && chatPresenter.conversation.getGroupDetail() != null &&
                !chatPresenter.conversation.getGroupDetail().isOwnAdmin()) {
            return false;
        }

        // With a selection, the status checks use selectedMessages.get(0), which is not
        // necessarily the row at position; with none, they use that row.
        Message tApp = (selectedMessages.size() == 0 ? messages.get(position) : selectedMessages.get(0));

        // The message must be content, not retracted, and outside the statuses 6, 0, 5, 7 and -1.
        return (tApp.isContent()
                && !tApp.isRetracted()
                && tApp.status != 6
                && tApp.status != 0
                && tApp.status != 5
                && tApp.status != 7
                && tApp.status != -1);
    }

    /**
     * Stops only when a player exists; stopPlayback on its own also copes with a null player.
     */
    public void stopIfPlaying() {
        if (mediaPlayer != null) {
            stopPlayback();
        }
    }

    /**
     * Pending ticks are removed only when resetting the tracked holder, so resetting some other
     * row leaves the live progress loop running.
     */
    public final void resetPlayButton(PlaybackState holder) {
        if (holder == playingHolder) {
            handler.removeMessages(1845);
        }
        holder.audioVisualizer.updatePlayerPercent(0f);
        holder.fileIcon.setImageResource(R.drawable.ic_play_circle_outline);
    }

    /**
     * Integer percent: 45,000 ms into a 120,000 ms note gives 4,500,000 / 120,000 = 37. While
     * playing, it queues the next tick in 100 ms and shows pause; when paused, it cancels ticks
     * and shows play. A zero duration throws ArithmeticException, which the catch absorbs together
     * with player state errors.
     */
    public final void updateProgress() {
        try {
            if (mediaPlayer != null && playingHolder != null) {
                playingHolder.audioVisualizer.updatePlayerPercent(
                        mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration());
                if (mediaPlayer.isPlaying()) {
                    handler.sendEmptyMessageDelayed(1845, 100);
                    playingHolder.fileIcon.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                } else {
                    handler.removeMessages(1845);
                    playingHolder.fileIcon.setImageResource(R.drawable.ic_play_circle_outline);
                }
                playingHolder.audioDuration.setText(
                        TimeUtilsKt.formatDuration(mediaPlayer.getCurrentPosition()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Headers reuse PlaybackState on the message_date layout. Views that this layout lacks stay
     * null, and only messageDate is read.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_date, parent, false);
        return new PlaybackState(v);
    }

    /**
     * Falls back to "TODAY" if the position is out of range or formatting throws.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView dateView = ((PlaybackState) viewholder).messageDate;
        String date = "TODAY";
        try {
            date = TimeUtilsKt.formatRelativeDate(activity,
                    messages.get(position).timeCreation,
                    true);
        } catch (Exception ignored) {
        }
        dateView.setText(date);
    }

    /**
     * Rows on the same day share one id, so the sticky-header adapter draws one header per day; -1
     * is returned on failure.
     */
    @Override
    public long getHeaderId(int position) {
        try {
            return TimeUtilsKt.startOfDayMillis(messages.get(position).timeCreation);
        } catch (Exception ex) {
            return -1;
        }
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The creation time serves as the id, so two messages created in the same millisecond share
     * one.
     */
    @Override
    public long getItemId(int position) {
        return messages.get(position).timeCreation;
    }

    /**
     * The returned view type is the layout resource id itself, which onCreateViewHolder inflates
     * directly. Order matters: the special kinds are checked before direction, so an unread-count,
     * name or control message never gets a bubble layout.
     */
    @Override
    public int getItemViewType(int position) {
        int result;
        Message message = messages.get(position);
        // Message carrying unread count.
        if (message.isStatus()) {
            result = R.layout.unread_count;
        } else if (message.isName() || message.isGroupName()) {
            result = R.layout.row_chat_name;
        } else if (message.isError()) {
            result = R.layout.row_chat_error;
        } else if (message.isGroupSecurityError()) {
            result = R.layout.row_chat_group_error;
        } else if (message.isGroupControl()) {
            result = R.layout.row_grp_meta_data;
        } else if (message.isReceived()) {
            // Types -14 and -1 are text, 0 and 1 image or video, 2 voice, and every other type a
            // generic file row; sent messages mirror the same mapping.
            switch (message.type) {
                case -14:
                case -1:
                    result = R.layout.message_received_text_new;
                    break;
                case 0:
                case 1:
                    result = R.layout.message_received_img_video_new;
                    break;
                case 2:
                    result = R.layout.message_received_voice_new;
                    break;
                default:
                    result = R.layout.message_received_file_new;
                    break;
            }
        } else {
            switch (message.type) {
                case -14:
                case -1:
                    result = R.layout.message_sent_text_new;
                    break;
                case 0:
                case 1:
                    result = R.layout.message_sent_img_video_new;
                    break;
                case 2:
                    result = R.layout.message_sent_voice_new;
                    break;
                default:
                    result = R.layout.message_sent_file_new;
                    break;
            }
        }
        return result;
    }

    /**
     * When the recycled row sits at the playing position, the tracked holder is reset and dropped,
     * so the view about to be reused for another message is no longer the progress target. The
     * player itself keeps running.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewholder) {
        if (viewholder instanceof PlaybackState) {
            if (playingPosition == viewholder.getAdapterPosition()) {
                final PlaybackState playingHolder = this.playingHolder;
                if (playingHolder != null) {
                    resetPlayButton(playingHolder);
                    this.playingHolder = null;
                }
            }
        }
    }

    /**
     * The five non-message layouts get dedicated holders; every message layout, whichever bubble
     * it is, falls through to PlaybackState.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder result = null;
        switch (viewType) {
            case R.layout.row_chat_error:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new ErrorHolder(view);
                break;
            case R.layout.row_chat_name:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new ChatNameHolder(view);
                break;
            case R.layout.row_grp_meta_data:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new MetaHolder(view);
                break;
            case R.layout.row_chat_group_error:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new GroupErrorHolder(view);
                break;
            case R.layout.unread_count:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new UnreadHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                result = new PlaybackState(view);
                break;
        }
        return result;
    }

    // 1845: periodic update of the playing voice message's progress
    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Unlike updateProgress, this reposts itself unconditionally; the loop ends only when
        // removeMessages(1845) runs in resetPlayButton, updateProgress or onBindViewHolder. The
        // percent uses the same integer math as updateProgress.
        switch (msg.what) {
            case 1845:
                int currentPosition = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                playingHolder.audioVisualizer.updatePlayerPercent(currentPosition);
                playingHolder.audioDuration.setText(TimeUtilsKt.formatDuration(mediaPlayer.getCurrentPosition()));
                handler.sendEmptyMessageDelayed(1845, 100);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Binds in two passes: message rows first get their bubble background and margins from how
     * they group with the previous row, then each holder kind fills in its own content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {

        BaseHolder holder = (BaseHolder) viewHolder;
        Message message = messages.get(pos);

        if (holder instanceof PlaybackState) {
            PlaybackState _holder = (PlaybackState) holder;
            // The params are cast to RecyclerView.LayoutParams, so rowParent's params must be of
            // that type; the same object is edited and set back below.
            ViewGroup.MarginLayoutParams _params = (RecyclerView.LayoutParams) _holder.rowParent.getLayoutParams();

            if (activity instanceof ChatActivity) {
                if (pos - 1 < 0 && message.isName()) {
                    return;
                }
            }

            // Null for the first row, which therefore always starts a new bubble.
            Message prevMessage = pos == 0 ? null : messages.get(pos - 1);

            // A received row continues the previous bubble only when that row is also received,
            // falls inside the grouping window and has the same displayName. The "new" tag marks
            // rows that start a bubble, and the group header logic below reads it.
            if (message.isReceived()) {
                if (prevMessage != null && prevMessage.isReceived() && message.isReceived() &&
                        isGroupedWithPrevious(message, prevMessage) && prevMessage.displayName.equals(message.displayName)) {
                    // Continuation rows get -2 top and bottom margins to sit against their
                    // neighbour; a new bubble gets a 16 top margin.
                    _holder.messageBox.setBackgroundResource(R.drawable.chat_incoming_ext_bg);
                    _holder.messageBox.setTag(null);
                    _params.setMargins(0, -2, 0, -2);
                    _holder.rowParent.setLayoutParams(_params);
                } else {
                    _holder.messageBox.setBackgroundResource(R.drawable.chat_incoming_bg);
                    _holder.messageBox.setTag("new");
                    _params.setMargins(0, 16, 0, -2);
                    _holder.rowParent.setLayoutParams(_params);
                }
            } else {
                // A sent row continues only after another sent row that is not a chat-name or
                // group-name row; its tag is not touched.
                if (prevMessage != null && !prevMessage.isName() && !prevMessage.isGroupName() && !prevMessage.isReceived() &&
                        !message.isReceived() && isGroupedWithPrevious(message, prevMessage)) {

                    _holder.messageBox
                            .setBackgroundResource(R.drawable.chat_outgoing_ext_bg);

                    _params.setMargins(0, -2, 0, -2);
                    _holder.rowParent.setLayoutParams(_params);

                } else {
                    _holder.messageBox.setBackgroundResource(R.drawable.chat_outgoing_bg);
                    _params.setMargins(0, 16, 0, -2);
                    _holder.rowParent.setLayoutParams(_params);
                }
            }
        }

        // The body must hold a decimal integer, since Integer.parseInt throws otherwise. The count
        // selects the plural form, so 1 and 3 produce different strings.
        if (holder instanceof UnreadHolder) {
            UnreadHolder _holder = (UnreadHolder) holder;
            if (message.isStatus()) {
                int count = Integer.parseInt(message.body);
                _holder.unreadText.setText(activity.getResources().getQuantityString(R.plurals.conversation_unread_messages, count, count));
            }
        } else if (holder instanceof ChatNameHolder) {
            ChatNameHolder _holder = (ChatNameHolder) holder;
            _holder.chatName.setText(
                    message.isName() ? AppUtils.fromHtml(context.getString(R.string.chat_name, message.body)) :
                            AppUtils.fromHtml(context.getString(R.string.chat_name_group)));
        } else if (holder instanceof ErrorHolder) {
            ErrorHolder _holder = (ErrorHolder) holder;
            // Defaults are set first (keys-expired text, red text and icon), then errorCode
            // overrides them: -3 gives reset-key, -2 the plain keys-expired string, -1
            // reset-session, and 0 a no-error text in pickup colors. Other codes keep the
            // defaults.
            if (message.isError()) {
                _holder.errorText.setText(AppUtils.fromHtml(context.getString(R.string.error_contact_keys_expired)));
                _holder.errorText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.errorTextRedDark));
                _holder.errorIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.call_red_dark));
                switch (message.errorCode) {
                    case -3:
                        _holder.errorText.setText(AppUtils.fromHtml(context.getString(R.string.error_contact_reset_key)));
                        break;
                    case -2:
                        _holder.errorText.setText(context.getString(R.string.error_contact_keys_expired));
                        break;
                    case -1:
                        _holder.errorText.setText(
                                AppUtils.fromHtml(context.getString(R.string.error_contact_reset_session)));
                        break;
                    case 0:
                        _holder.errorText.setText(AppUtils.fromHtml(context.getString(R.string.error_contact_none)));
                        _holder.errorText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorCallPickUp));
                        _holder.errorIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.colorCallPickUp));
                        break;
                }
            }
        } else if (holder instanceof GroupErrorHolder) {
            GroupErrorHolder _holder = (GroupErrorHolder) holder;
            // Group security warnings are drawn in orange for both text and icon.
            if (message.isGroupSecurityError()) {
                _holder.errorText
                        .setText(
                                AppUtils.fromHtml(context.getString(R.string.msg_grp_admin_reset_security_msg)));
                _holder.errorText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.orange));
                _holder.errorIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.orange));
            }
        } else if (holder instanceof MetaHolder) {
            MetaHolder _holder = (MetaHolder) holder;
            // Group creation text uses the body, else the conversation's groupName, else an empty
            // string when no conversation is attached.
            if (message.isGroupCreated()) {
                String createMsg =
                        (message.body == null || message.body.isEmpty()) ? (message.getConversation() == null ? ""
                                : message.getConversation().groupName) : message.body;
                _holder.metaText.setText(context.getString(R.string.msg_grp_created, createMsg));
            } else if (message.isGroupAddMember()) {
                // Member names come from chatPresenter.messageService, so these rows need
                // chatPresenter set.
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_added,
                        chatPresenter.messageService.getAddedMemberNames(message.body)));
            } else if (message.isGroupAddRequest()) {
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_add_request,
                        chatPresenter.getDisplayName(message.body)));
            } else if (message.isGroupMemberRemove()) {
                // Removal text names the acting member from the remote pin and the removed members
                // from the body.
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_removed,
                        chatPresenter.getDisplayName(message.remoteQTPin),
                        chatPresenter.messageService.getMemberNames(message.body)));
            } else if (message.isGroupNameChanged()) {
                _holder.metaText.setText(context.getString(R.string.msg_grp_name_changed,
                        chatPresenter.getDisplayName(message.remoteQTPin), message.body));
            } else if (message.isGroupDescriptionChanged()) {
                _holder.metaText.setText(
                        context.getString(R.string.msg_grp_desc_changed, chatPresenter.getDisplayName(message.remoteQTPin)));
            } else if (message.isGroupMemberExit()) {
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_left,
                        chatPresenter.messageService.getLeftMemberName(message.remoteQTPin)));
            } else if (message.isGroupMessageLost()) {
                // A lost-message row becomes clickable only in a group chat and only when another
                // member's pin is on it; the click runs ChatLostDialogRunnable on the UI thread.
                _holder.metaText.setText(context.getString(R.string.mgs_grp_member_message_lost,
                        chatPresenter.messageService.getMemberNames(message.remoteQTPin), message.body));
                if (activity instanceof GroupChatActivity) {
                    if (message.remoteQTPin != null &&
                            !message.remoteQTPin.equals(Account.instance.qtPin)) {
                        _holder.metaText.setOnClickListener(this::onJoinGroupClick);
                    }
                }
            } else if (message.isGroupAdmin()) {
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_now_admin,
                        chatPresenter.messageService.getAdminName(message.remoteQTPin)));
            } else if (message.isGroupDismissAdmin()) {
                _holder.metaText.setText(context.getString(R.string.msg_grp_member_dismiss_admin,
                        chatPresenter.messageService.getAdminName(message.remoteQTPin)));
            } else if (message.isGroupSecurityError()) {
                // This is the only meta branch that recolours its text.
                _holder.metaText.setText(context.getString(R.string.msg_grp_security_msg));
                _holder.metaText.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorCallEnd));
            }
        } else if (holder instanceof PlaybackState) {
            PlaybackState _holder = (PlaybackState) holder;
            // getTimeFormat follows the device's 12- or 24-hour setting.
            String time = DateFormat.getTimeFormat(activity).format(message.timeCreation);
            _holder.messageTime.setText(time);


            // Group conversations only. The sender header shows on rows that start a bubble (tag
            // "new") with status at most 2; continuation rows and higher statuses hide it.
            if (message.getConversation().mode == 1) {
                if (_holder.contactName != null && _holder.messageBox.getTag() != null && _holder.messageBox.getTag().equals("new")) {
                    if (message.status <= 2) {
                        if (_holder.chatTextLayout != null)
                            _holder.chatTextLayout.setWithGroupHeader(true);
                        // For named senders with isServerName, the remote pin takes the name slot
                        // and displayName moves to serverName. The text color is the palette color
                        // for displayName's first character.
                        if (!message.displayName.isEmpty()) {
                            _holder.userLayout.setVisibility(View.VISIBLE);
                            String mName = message.isServerName ? message.remoteQTPin : message.displayName;
                            _holder.contactName.setText(mName);
                            _holder.contactName.setTextColor(ColorPalette.alternatePalette.colorFor(message.displayName.charAt(0)));
                            _holder.contactName.setVisibility(View.VISIBLE);
                            if (message.isServerName) {
                                _holder.serverName.setText(message.displayName);
                                _holder.serverName.setVisibility(View.VISIBLE);
                            } else {
                                _holder.serverName.setVisibility(View.GONE);
                            }
                        } else {
                            // Without a display name, the remote pin is shown and its first
                            // character picks the color.
                            _holder.contactName.setText(message.remoteQTPin);
                            _holder.contactName.setTextColor(ColorPalette.alternatePalette.colorFor(message.remoteQTPin.charAt(0)));
                            _holder.contactName.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (_holder.chatTextLayout != null)
                            _holder.chatTextLayout.setWithGroupHeader(false);
                        _holder.userLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (_holder.chatTextLayout != null)
                        _holder.chatTextLayout.setWithGroupHeader(false);
                    if (_holder.userLayout != null)
                        _holder.userLayout.setVisibility(View.GONE);
                }
            }

            // A quote sets withGroupHeader on the text layout even outside groups.
            QuotedMessage quotedMessage = message.quotedMessage;
            if (quotedMessage != null && _holder.replyLayout != null) {
                _holder.replyLayout.setVisibility(View.VISIBLE);
                if (_holder.chatTextLayout != null)
                    _holder.chatTextLayout.setWithGroupHeader(true);

                SenderModel senderModel = quotedMessage.senderModel;

                // Server senders show the remote pin rather than their name.
                if (senderModel != null) {
                    String userName = senderModel.server ? quotedMessage.remoteQTPin : senderModel.name;
                    _holder.replyTitle.setText(userName);
                } else {
                    _holder.replyTitle.setText(quotedMessage.remoteQTPin);
                }

                // Media quotes show a type icon and a description. Voice notes, the file types 3,
                // 4, 6, 8, 9 and 10, and unknown types hide the preview thumbnail; unknown types
                // keep the quote body as their description.
                if (quotedMessage.isMedia()) {
                    _holder.replyPreview.setVisibility(View.VISIBLE);
                    _holder.replyMediaType.setVisibility(View.VISIBLE);

                    String defaultDescription = quotedMessage.body;
                    int mediaTypeImageResource = R.drawable.icon_file_unknown;

                    switch (quotedMessage.type) {
                        case 0:
                            mediaTypeImageResource = android.R.drawable.ic_menu_camera;
                            defaultDescription = context.getString(R.string.photo);
                            break;
                        case 1:
                            mediaTypeImageResource = R.drawable.ic_videocam_black_24dp;
                            defaultDescription = context.getString(R.string.video);
                            break;
                        case 2:
                            mediaTypeImageResource = R.drawable.ic_keyboard_voice_black_24dp;
                            _holder.replyPreview.setVisibility(View.GONE);
                            // For voice notes the description joins the audio label and the
                            // quote's caption.
                            defaultDescription = context.getString(R.string.audio) + " : " + quotedMessage.caption;
                            break;
                        case 3:
                        case 4:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                            _holder.replyPreview.setVisibility(View.GONE);
                            defaultDescription = quotedMessage.fileName;
                            break;
                        default:
                            _holder.replyPreview.setVisibility(View.GONE);
                            break;
                    }

                    // A non-empty caption wins over the type default. Example: a photo quote with
                    // caption "" shows the photo label, and with caption "Beach" it shows "Beach".
                    // The caption must be non-null.
                    String description = (quotedMessage.caption.equals("") ? "" + defaultDescription : new StringBuilder()
                            .append("").append(quotedMessage.caption).toString());
                    _holder.replyDescription.setText(description);

                    glide
                            .load(mediaTypeImageResource)
                            .into(_holder.replyMediaType);

                    // The thumbnail load runs even when the preview view is hidden.
                    glide.
                            asBitmap()
                            .load(quotedMessage.thumbnail)
                            .apply(replyImageOptions)
                            .into(_holder.replyPreview);


                } else {
                    _holder.replyPreview.setVisibility(View.GONE);
                    _holder.replyMediaType.setVisibility(View.GONE);
                    // Plain quotes show mBodyToDisplay with both images hidden.
                    _holder.replyDescription.setText(quotedMessage.mBodyToDisplay);
                }

                // An empty title takes the palette color for "#", otherwise the color for its
                // first character. The strip's background must be a GradientDrawable for the cast.
                if (_holder.replyTitle.getText().equals("")) {
                    int colorName = ColorPalette.alternatePalette.colorFor("#");
                    _holder.replyTitle.setTextColor(colorName);
                    ((GradientDrawable) _holder.replyStrip.getBackground()).setColor(colorName);
                } else {
                    int colorName = ColorPalette.alternatePalette.colorFor(_holder.replyTitle.getText().charAt(0));
                    _holder.replyTitle.setTextColor(colorName);
                    ((GradientDrawable) _holder.replyStrip.getBackground()).setColor(colorName);
                }

            } else {
                if (_holder.replyLayout != null) {
                    _holder.replyLayout.setVisibility(View.GONE);
                }
            }

            // Resets explicitly to 0 (transparent) so a recycled row does not keep a previous
            // selection highlight.
            if (selectedMessages.contains(message)) {
                _holder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.selectedRow));
            } else {
                _holder.itemView.setBackgroundColor(0);
            }

            // File messages split three ways: images and videos, voice notes, and all other files.
            if (message.isFile()) {

                Transferable transferable = message.transferable;
                int messageType = message.getFileType();

                if (messageType == 0 || messageType == 1) {


                    // The thumbnail source is mediaMetadataData.thumbnails when present, else the
                    // local path held in model.
                    String absolutePath = k.a0.a0.G1(message).getAbsolutePath();
                    Object model = absolutePath;

                    if (transferable != null) {
                        // Transfer status 514 shows the longer chat timestamp, hides the progress
                        // ring and the overlay (whose image is still set to retry), and loads the
                        // full file with a half-size thumbnail request shown until it arrives.
                        if (transferable.getStatus() == 514) {
                            String timestamp = TimeUtilsKt.formatChatTimestamp(activity, message.timeCreation);
                            _holder.messageTime.setText(timestamp);
                            _holder.downloadProgress.setVisibility(View.GONE);
                            _holder.videoIcon.setVisibility(View.GONE);
                            _holder.videoIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                            glide.asBitmap()
                                    .load(absolutePath).apply(messageImageOptions)
                                    .thumbnail(glide.asBitmap().apply(thumbnailOptions)
                                            .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                            .sizeMultiplier(0.5f))
                                    .into(_holder.messageImage);

                        } else {
                            // Any other transfer: at 100 the ring hides and videos (type 1) show a
                            // play overlay; below 100 the ring shows downloading. Progress is
                            // scaled to a fraction, so 40 becomes 0.4.
                            _holder.videoIcon.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                            if (transferable.getProgress() == 100) {
                                _holder.downloadProgress.setDownloading(false);
                                _holder.videoIcon.setVisibility(
                                        message.type == 1 ? View.VISIBLE : View.GONE);
                                _holder.downloadProgress.setVisibility(View.GONE);
                            } else {
                                _holder.downloadProgress.setDownloading(true);
                                _holder.videoIcon.setVisibility(View.GONE);
                                _holder.downloadProgress.setVisibility(View.VISIBLE);
                            }

                            glide.asBitmap()
                                    .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                    .apply(messageImageOptions)
                                    .into(_holder.messageImage);

                            _holder.downloadProgress.setProgress(transferable.getProgress() / 100f);
                        }
                    } else {

                        // Without a transfer, statuses -1 and 7, or fileTransferStatus 1 with
                        // compressProgress outside 1..99, show the retry overlay over the
                        // thumbnail. Example: fileTransferStatus 1 with compressProgress 50 skips
                        // this branch and reaches the compressing path below.
                        if (message.status == -1 || message.status == 7 || (message.fileTransferStatus == 1 && (message.compressProgress >= 100 || message.compressProgress <= 0))) {
                            String timestamp = TimeUtilsKt.formatChatTimestamp(activity, message.timeCreation);
                            _holder.messageTime.setText(timestamp);
                            _holder.downloadProgress.setVisibility(View.GONE);
                            _holder.videoIcon.setVisibility(View.VISIBLE);
                            _holder.videoIcon.setImageResource(R.drawable.ic_retry_white_24dp);

                            glide.asBitmap()
                                    .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                    .apply(messageImageOptions)
                                    .into(_holder.messageImage);

                        } else {

                            // The ring is hidden by default here; only status-6 videos show it
                            // again.
                            _holder.downloadProgress.setVisibility(View.GONE);

                            // At 15 or more retries the overlay starts hidden, though later
                            // branches may still make it visible.
                            if (message.retryCount >= 15) {
                                _holder.videoIcon.setVisibility(View.GONE);
                            }

                            // For statuses other than 0 and 5, videos show a play overlay, except
                            // at status 6, which shows the ring instead: compressing for 1..99 (42
                            // becomes 0.42), otherwise downloading from 0.
                            if (message.status != 0 && message.status != 5) {
                                if (message.getFileType() == 1) {
                                    _holder.videoIcon.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    _holder.videoIcon.setVisibility(View.VISIBLE);
                                    if (message.status == 6) {
                                        _holder.downloadProgress.setVisibility(View.VISIBLE);
                                        _holder.videoIcon.setVisibility(View.GONE);
                                        if (message.compressProgress < 100 && message.compressProgress > 0) {
                                            _holder.downloadProgress.setDownloading(false);
                                            _holder.downloadProgress.setCompressing(true);
                                            _holder.downloadProgress.setProgress(Float.valueOf(message.compressProgress) / 100f);
                                        } else {
                                            _holder.downloadProgress.setCompressing(false);
                                            _holder.downloadProgress.setDownloading(true);
                                            _holder.downloadProgress.setProgress(0f);
                                        }

                                        // While status 6 is pending, only the thumbnail source is
                                        // loaded, never the full file.
                                        glide.asBitmap()
                                                .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                                .apply(messageImageOptions)
                                                .into(_holder.messageImage);

                                    } else {

                                        glide.asBitmap()
                                                .load(absolutePath).apply(messageImageOptions)
                                                .thumbnail(glide.asBitmap().apply(thumbnailOptions)
                                                        .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                                        .sizeMultiplier(0.5f))
                                                .into(_holder.messageImage);

                                        _holder.videoIcon.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        _holder.videoIcon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Images load the full file with a half-size thumbnail request
                                    // and no overlay.
                                    glide.asBitmap()
                                            .load(absolutePath).apply(messageImageOptions)
                                            .thumbnail(glide.asBitmap().apply(thumbnailOptions)
                                                    .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                                    .sizeMultiplier(0.5f))
                                            .into(_holder.messageImage);
                                    _holder.videoIcon.setVisibility(View.GONE);
                                }
                            } else {

                                // Statuses 0 and 5. A private chat on a messageVersion other than
                                // 3 needs fileName, relativeFilePath and fewer than 15 retries for
                                // the retry overlay. A group needs only a fileName, at any retry
                                // count; a version-3 private message needs a fileName and fewer
                                // than 15 retries.
                                if (chatPresenter.conversation.mode != 1 && message.messageVersion != 3) {
                                    if (message.fileName != null && message.relativeFilePath != null && message.retryCount < 15) {
                                        _holder.videoIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                                        _holder.videoIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        _holder.videoIcon.setVisibility(View.GONE);
                                    }
                                } else if (message.fileName != null && (chatPresenter.conversation.mode == 1 || message.retryCount < 15)) {
                                    _holder.videoIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                                    _holder.videoIcon.setVisibility(View.VISIBLE);
                                } else {
                                    _holder.videoIcon.setVisibility(View.GONE);
                                }

                                glide.asBitmap()
                                        .load(message.mediaMetadataData != null && message.mediaMetadataData.thumbnails != null ? message.mediaMetadataData.thumbnails : model)
                                        .apply(messageImageOptions)
                                        .into(_holder.messageImage);
                            }
                        }
                    }
                    // The caption must be non-null; an empty one hides the caption view.
                    if (!message.caption.isEmpty()) {
                        String body = message.caption;
                        _holder.captionText.setVisibility(View.VISIBLE);
                        _holder.captionText.setText(body);
                        // The mask form of addLinks first removes existing URLSpans, so it runs
                        // before the pattern pass, whose tel: spans would otherwise be wiped.
                        Linkify.addLinks(_holder.captionText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                        Linkify.addLinks(_holder.captionText, phonePattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
                    } else {
                        _holder.captionText.setVisibility(View.GONE);
                    }

                } else {
                    message.getFileType();
                    // For voice notes the caption is shown as the duration text until playback
                    // overwrites it, and the icon is tinted by direction.
                    if (message.getFileType() == 2) {
                        _holder.audioDuration.setText(message.caption);
                        _holder.fileIcon.setImageResource(FileIconUtils.getFileIconRes(message.getFileType()));
                        tintStatusIcon(_holder.fileIcon, message);
                        // Rebinding the playing position makes this holder the progress target
                        // again, so the display resumes after the row was recycled and rebound.
                        if (pos == playingPosition) {
                            playingHolder = _holder;
                            updateProgress();
                        } else {
                            // If this holder was still the target for another note, its ticks stop
                            // before it shows a different one.
                            if (_holder == playingHolder) {
                                handler.removeMessages(1845);
                            }
                            // The waveform is drawn from the file's raw bytes, read whole during
                            // binding. A null path or an empty file gives a four-element zero
                            // array, and since File.length() returns 0 for a missing file, that
                            // case lands there too.
                            byte[] bytes;
                            if (message.relativeFilePath == null) {
                                bytes = new byte[]{0, 0, 0, 0};
                            } else {
                                File file = new File(message.relativeFilePath);
                                int length = (int) file.length();
                                if (length == 0) {
                                    bytes = new byte[]{0, 0, 0, 0};
                                } else {
                                    bytes = new byte[length];
                                    if (file.exists()) {
                                        try {
                                            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
                                            stream.read(bytes, 0, length);
                                            stream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // Non-playing notes show the waveform at 0% with the play icon.
                            _holder.audioVisualizer.setWaveform(bytes);
                            _holder.audioVisualizer.invalidate();
                            _holder.audioVisualizer.updatePlayerPercent(0f);
                            _holder.fileIcon.setImageResource(R.drawable.ic_play_circle_outline);
                        }
                    } else {

                        // Other files get an untinted type icon, with info text from getMediaInfo
                        // when available, else from the size and extension.
                        _holder.fileIcon.setImageResource(FileIconUtils.getFileIconRes(message.getFileType()));
                        tintStatusIcon(_holder.fileIcon, null);
                        FileEntry fileEntry = message.getMediaInfo();
                        if (fileEntry != null) {
                            _holder.fileInfoText
                                    .setText(
                                            activity.getString(R.string.msg_file_info,
                                                    fileEntry.path,
                                                    fileEntry.name
                                            ));
                            _holder.fileNameText.setText(message.fileName);

                        } else {
                            try {
                                if (message.fileName != null) {
                                    _holder.fileNameText.setText(message.fileName);
                                    String fileSize = k.a0.a0.n2(message.fileSize);
                                    String extension = "";
                                    String fileName = message.fileName;
                                    // The extension is everything after the last dot, upper-cased:
                                    // "report.final.pdf" gives "PDF", and a name without a dot
                                    // gives an empty extension.
                                    if (fileName != null && fileName.contains(".")) {
                                        extension = fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
                                    }
                                    _holder.fileInfoText
                                            .setText(
                                                    activity.getString(R.string.msg_file_info,
                                                            fileSize,
                                                            extension
                                                    ));
                                } else {
                                    // A null file name shows the not-found text and clears the
                                    // info line.
                                    _holder.fileNameText.setText(context.getString(R.string.error_file_not_found));
                                    _holder.fileInfoText
                                            .setText("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Applies to voice notes and other files alike: an active transfer replaces
                    // the icon with the progress ring.
                    if (transferable != null) {
                        _holder.fileIcon.setVisibility(View.GONE);
                        _holder.downloadProgress.setVisibility(View.VISIBLE);
                        _holder.downloadProgress.setDownloading(true);
                        _holder.downloadProgress.setProgress(transferable.getProgress() / 100f);

                    } else {

                        // Without a transfer, statuses other than 0, 5, 7 and -1 combined with a
                        // fileTransferStatus other than 1 show the normal icon; everything else
                        // falls to the retry handling.
                        if (message.status != 0
                                && message.status != 5
                                && message.status != 7
                                && message.status != -1
                                && message.fileTransferStatus != 1) {
                            if (message.status == -1 && message.type != 2) {
                                _holder.fileIcon.setVisibility(View.GONE);
                                _holder.downloadProgress.setVisibility(View.GONE);
                            } else {
                                _holder.fileIcon.setVisibility(View.VISIBLE);
                                _holder.downloadProgress.setVisibility(View.GONE);
                            }
                        } else {

                            // The retry icon is set and tinted by direction before the retry-count
                            // rules below may replace it.
                            _holder.fileIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                            _holder.fileIcon.setVisibility(View.VISIBLE);
                            tintStatusIcon(_holder.fileIcon, message);
                            _holder.downloadProgress.setVisibility(View.GONE);

                            // Below 15 retries, the retry icon is kept when a file reference
                            // exists: fileName in groups, fileName and relativeFilePath in mode 0.
                            // Otherwise FileIconUtils picks the type icon. Only voice notes are
                            // tinted.
                            if (message.retryCount < 15) {
                                if (chatPresenter.conversation.mode == 1 && message.fileName != null) {
                                    _holder.fileIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                                } else if (chatPresenter.conversation.mode == 0 && message.relativeFilePath != null &&
                                        message.fileName != null) {
                                    _holder.fileIcon.setImageResource(R.drawable.ic_retry_white_24dp);
                                } else {
                                    _holder.fileIcon.setImageResource(FileIconUtils.getFileIconRes(message.getFileType()));
                                    tintStatusIcon(_holder.fileIcon, message.getFileType() == 2 ? message : null);
                                }
                            } else {
                                _holder.fileIcon.setImageResource(FileIconUtils.getFileIconRes(message.getFileType()));
                                tintStatusIcon(_holder.fileIcon, message.getFileType() == 2 ? message : null);
                            }
                        }
                    }
                }
            } else if (message.isRetracted()) {
                // Retracted text shows the body in italic black54.
                _holder.messageBody.setTypeface(_holder.messageBody.getTypeface(), Typeface.ITALIC);
                _holder.messageBody.setText(message.body);
                _holder.messageBody.setTextColor(activity.getResources().getColor(R.color.black54));
            } else {
                // Typeface and color are reset because a recycled view may still carry the italic
                // or red styling of another message. If bindText throws, the method returns before
                // the status icon and highlight are bound.
                try {
                    // normal text message
                    _holder.messageBody.setTypeface(null, Typeface.NORMAL);
                    _holder.messageBody.setTextColor(activity.getResources().getColor(android.R.color.primary_text_light));
                    bindText(_holder, message);
                } catch (Exception ex) {
                    timber.log.Timber.e(ex.toString(), new Object[0]);
                    return;
                }
            }

            // Runs after the text is bound so that its status-1 and status-2 styling for type -1
            // messages is not overwritten by the reset above.
            bindStatusIcon(message, _holder);
            // The flash fades the row background from selectedRow to transparent over 1200 ms on a
            // fast-out-slow-in curve.
            if (highlightPosition == pos) {
                AnimatorSet animationSet = new AnimatorSet();
                animationSet.playTogether(
                        ObjectAnimator.ofObject(_holder.itemView, "backgroundColor",
                                new ArgbEvaluator(),
                                activity.getResources().getColor(R.color.selectedRow),
                                Color.TRANSPARENT));
                animationSet.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                animationSet.setDuration(1200);
                animationSet.addListener(new SwipeAnimEndListener(this, _holder));
                animationSet.start();
            }
        }
    }

    /**
     * Holder for every message bubble and for date headers. Its constructor wires clicks, long
     * presses and touch routing, all acting on the outer adapter's state.
     */
    public class PlaybackState extends BaseHolder implements SeekBar.OnSeekBarChangeListener, View.OnLongClickListener, View.OnClickListener {

        /**
         * Each field stays null when the inflated layout has no view with that id, so the
         * constructor guards its listener setup with null checks.
         */
        public ConstraintLayout rowParent;
        public ConstraintLayout fileLayout;
        public ViewGroup messageBox;
        public QTChatTextLayout chatTextLayout;
        public ConstraintLayout userLayout;
        public ImageView statusIndicator;
        public TextView contactName;
        public TextView serverName;
        public AppCompatTextView messageBody;
        public ImageView messageImage;
        public ImageView videoIcon;
        public TextView captionText;
        public ImageView fileIcon;
        public TextView fileNameText;
        public TextView fileInfoText;
        public TextView audioDuration;
        public PlayerVisualizerView audioVisualizer;
        public TextView messageDate;
        public QTDownloadProgress downloadProgress;
        public ConstraintLayout replyLayout;
        public TextView replyTitle;
        public TextView replyDescription;
        public ImageView replyPreview;
        public ImageView replyMediaType;
        public View replyStrip;

        @SuppressLint("ClickableViewAccessibility")
        public PlaybackState(View v) {
            super(v);

            rowParent = v.findViewById(R.id.message_row_parent);
            fileLayout = v
                    .findViewById(R.id.fileConstraintLayout);
            messageBox = v.findViewById(R.id.message_box);
            chatTextLayout = v
                    .findViewById(R.id.qt_chat_text_layout);
            userLayout = v
                    .findViewById(R.id.user_layout);
            statusIndicator = v
                    .findViewById(R.id.indicator_received);

            contactName = v
                    .findViewById(R.id.tvContactName);
            serverName = v
                    .findViewById(R.id.tvServerName);
            messageBody = v.findViewById(R.id.message_body);
            messageImage = v.findViewById(R.id.message_image);
            videoIcon = v.findViewById(R.id.video_icon);

            captionText = v.findViewById(R.id.txt_caption);
            fileIcon = v.findViewById(R.id.image_file_icon);
            fileNameText = v.findViewById(R.id.txt_file_name);
            fileInfoText = v.findViewById(R.id.txt_file_info);
            audioDuration = v.findViewById(R.id.txt_audio_duration);
            audioVisualizer = v.findViewById(R.id.seekbar_audio);

            messageDate = v.findViewById(R.id.message_date);
            downloadProgress = v
                    .findViewById(R.id.download_process);
            replyLayout = v
                    .findViewById(R.id.message_reply);

            replyTitle = v.findViewById(R.id.tvReplyTitle);
            replyDescription = v.findViewById(R.id.tvReplyDescription);

            replyPreview = v.findViewById(R.id.ivReplyPreview);
            replyMediaType = v.findViewById(R.id.ivReplyMediaType);
            replyStrip = v.findViewById(R.id.vertical_strip);

            // Icon clicks are wired only inside a ChatActivity; the tag stores this holder so
            // onClick can recover it from the clicked view.
            if (videoIcon != null && activity instanceof ChatActivity) {
                videoIcon.setOnClickListener(this);
                videoIcon
                        .setTag(this);
            }

            if (fileIcon != null && activity instanceof ChatActivity) {
                fileIcon.setOnClickListener(this);
                fileIcon.setTag(this);
            }

            if (audioVisualizer != null) {
                audioVisualizer.setOnProgressListener(new PlaybackProgressListener() {

                });
            }

            // Image taps open the file, and long presses start or extend a selection.
            if (messageImage != null) {
                messageImage.setOnClickListener(this);
                messageImage.setOnLongClickListener(this);
            }

            if (fileLayout != null) {
                fileLayout.setOnClickListener(this);
            }

            //chat body to forward, delete and info
            v.setOnLongClickListener(this);
            // The root also takes plain clicks, which toggle the row while selection mode is on.
            v.setOnClickListener(this);

            // The ring's toggle callback goes to onTransferToggle, which resends or cancels.
            if (downloadProgress != null) {
                downloadProgress.setProgressListener(this::onTransferToggle);
            }

            // One detector per row, active only in selection mode, where a single tap on a content
            // row toggles it. onDown returns selectionMode, so outside that mode the detector
            // declines the gesture and normal click handling applies.
            final androidx.core.view.GestureDetectorCompat detector =
                    new androidx.core.view.GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // -1 is RecyclerView's NO_POSITION, returned while the row has no
                            // valid adapter position.
                            int position = getAdapterPosition();
                            if (position > -1 && AudioController.this.selectionMode) {
                                // Taps toggle only once at least one message is already selected.
                                if (selectedMessages.size() >= 1) {
                                    final Message message = messages.get(position);
                                    if (!message.isContent()) return false;
                                    //toggle the select actions of single instant tap
                                    lastSelectedPosition = position;
                                    toggleSelection(AudioController.this, position);
                                    return true;
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onDown(MotionEvent motionEvent) {
                            return AudioController.this.selectionMode;
                        }
                    });


            // rowParent forwards raw touches to the detector, and its result decides whether the
            // touch is consumed.
            if (rowParent != null) {
                rowParent.setOnTouchListener((view, motionEvent) -> {
                    return onTouchInterceptStatic(detector, view, motionEvent);
                });
            }

            if (replyLayout != null && activity instanceof ChatActivity) {
                replyLayout.setOnClickListener(this);
                replyLayout.setOnLongClickListener(this);
                // The quote block routes touches through onReplyTouch, only inside a ChatActivity.
                replyLayout.setOnTouchListener((view, event) -> {
                    return onReplyTouch(detector, view, event);
                });
            }

            if (messageBody != null) {
                messageBody.setOnLongClickListener(this);
                // The body routes touches through onMessageTouch so links keep working outside
                // selection mode.
                messageBody.setOnTouchListener((view, event) -> {
                    return onMessageTouch(detector, view, event);
                });
            }
        }

        /**
         * Static so both lambdas can pass the shared detector straight through.
         */
        public static boolean onTouchInterceptStatic(androidx.core.view.GestureDetectorCompat detector, View view, MotionEvent motionEvent) {
            return detector.onTouchEvent(motionEvent);
        }

        /**
         * Moves let the parent intercept again, so the list can scroll, and are consumed. Outside
         * selection mode other events forbid interception and return false, leaving links and long
         * presses to the TextView; in selection mode the detector receives them and they are
         * consumed.
         */
        public boolean onMessageTouch(androidx.core.view.GestureDetectorCompat detector, View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
            if (selectionMode) {
                detector.onTouchEvent(motionEvent);
            } else {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return selectionMode;
        }

        /**
         * Selection mode turns every click into a toggle; otherwise the click is debounced and
         * dispatched by the clicked view's id.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (!selectionMode) {

                // Debounce example: a click at 5,000 ms elapsed after one accepted at 4,200 ms is
                // dropped (800 < 1000), while one at 5,200 ms is handled.
                if (position == -1 || SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Message message = messages.get(position);
                switch (view.getId()) {

                    // Image and file areas open the file on the executor unless a transfer is
                    // running.
                    case R.id.message_image:
                    case R.id.fileConstraintLayout:
                        if (message.isFile()) {
                            if (message.transferable != null) break;
                            executor.execute(() -> openFile(message));
                        } else break;
                        break;

                    // Statuses 5, 0, 7 and -1, or fileTransferStatus 1, make the icons act as
                    // retry, and only inside a group or private chat activity; otherwise they play
                    // voice notes or open files.
                    case R.id.image_file_icon:
                    case R.id.video_icon:
                        if (message.status == 5 || message.status == 0 || message.status == 7 || message.status == -1
                                || message.fileTransferStatus == 1) {
                            if (activity instanceof GroupChatActivity || activity instanceof PrivateChatActivity) {
                                // Private chats resend below 15 retries, first hiding the icon and
                                // showing a downloading ring; at 15 or more nothing happens there.
                                if (message.retryCount < 15 && activity instanceof PrivateChatActivity) {
                                    PlaybackState holder = (PlaybackState) view.getTag();
                                    if (holder != null) {
                                        view.setVisibility(View.GONE);

                                        holder.downloadProgress.setVisibility(View.VISIBLE);
                                        holder.downloadProgress.setDownloading(true);
                                        chatPresenter.resendMessage(message);

                                    }
                                } else {
                                    // Groups resend whatever the count; a count above 15 is reset
                                    // to 0 and saved first, so exactly 15 is kept.
                                    if (activity instanceof GroupChatActivity) {
                                        if (message.retryCount > 15) {
                                            message.retryCount = 0;
                                            message.save();
                                        }
                                        PlaybackState holder = (PlaybackState) view.getTag();
                                        if (holder != null) {
                                            view
                                                    .setVisibility(View.GONE);
                                            holder.downloadProgress.setVisibility(View.VISIBLE);
                                            holder.downloadProgress.setDownloading(true);
                                            chatPresenter.resendMessage(message);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A voice note without a transfer: tapping the same note pauses or
                            // resumes it, and tapping another stops the current one and starts the
                            // new one.
                            if (message.isFile() && message.getFileType() == 2
                                    && message.transferable == null) {
                                PlaybackState holder = (PlaybackState) view.getTag();
                                // indexOf returns the first equal message, whose index becomes the
                                // new playing position.
                                int newPlayingPosition = messages.indexOf(message);
                                if (newPlayingPosition == playingPosition) {
                                    if (mediaPlayer == null) {
                                        break;
                                    }
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    } else {
                                        mediaPlayer.start();
                                    }
                                } else {
                                    // The old note is looked up before playingPosition changes, so
                                    // its caption can be restored as the duration text on the old
                                    // row.
                                    Message playing =
                                            playingPosition == -1
                                                    ? null
                                                    : AudioController.this.messages
                                                            .get(playingPosition);
                                    playingPosition = newPlayingPosition;
                                    if (mediaPlayer != null) {
                                        if (playingHolder != null) {
                                            if (playing != null) {
                                                playingHolder.audioDuration.setText(playing.caption);
                                            }
                                            resetPlayButton(playingHolder);
                                        }
                                        mediaPlayer.release();
                                    }
                                    playingHolder = holder;
                                    try {
                                        // Cleared first so that a failed create does not leave the
                                        // just-released player referenced. MediaPlayer.create
                                        // returns null on failure; if it throws instead, a player
                                        // is built and prepared directly from the path.
                                        mediaPlayer = null;
                                        try {
                                            mediaPlayer = MediaPlayer.create(context, Uri.parse(message.relativeFilePath));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            mediaPlayer = new MediaPlayer();
                                            mediaPlayer.setDataSource(message.relativeFilePath);
                                            mediaPlayer.prepare();
                                        }
                                        // The completion listener releases the player at the end;
                                        // start is skipped when there is no holder.
                                        if (mediaPlayer != null) {
                                            mediaPlayer.setOnCompletionListener(AudioController.this::onPlaybackCompleted);
                                            if (playingHolder != null) {
                                                mediaPlayer.start();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Starts the 100 ms tick loop and switches the icon to pause while
                                // the note plays.
                                updateProgress();
                            } else {
                                if (message.isFile() && message.transferable == null)
                                    executor.execute(() -> openFile(message));
                            }
                        }
                        break;

                    // A quote tap looks for the parent first in the loaded conversation, then in
                    // the repository, and scrolls only when it is found.
                    case R.id.message_reply:
                        if (message.parentMsgId != null) {
                            Message parentMessage = chatPresenter.conversation.findFirstMessageByUuid(message.parentMsgId);
                            if (parentMessage == null) {
                                parentMessage = chatPresenter.messageService.messageRepository.getMessageByUuid(message.parentMsgId);
                            }
                            if (parentMessage != null) {
                                chatPresenter.view.scrollToMessage(parentMessage);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                toggleSelection(AudioController.this, position);
            }
        }

        /**
         * Same as onMessageTouch, except that moves are not consumed.
         */
        public boolean onReplyTouch(androidx.core.view.GestureDetectorCompat detector, View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            if (selectionMode) {
                detector.onTouchEvent(motionEvent);
            } else {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return selectionMode;
        }

        /**
         * NO_POSITION consumes the press without action, and non-content rows decline it. In the
         * two chat activities the first long press switches on selection mode and starts the
         * action mode once, using ChatActivity's callback; every press, the first included,
         * toggles the row.
         */
        @Override
        public boolean onLongClick(View view) {
            final int position = getAdapterPosition();
            if (position == -1) {
                return true;
            }
            final Message message = messages.get(position);

            if (!message.isContent()) return false;
            if (activity instanceof PrivateChatActivity || activity instanceof GroupChatActivity) {
                if (!selectionMode) {
                    selectionMode = true;
                    lastSelectedPosition = position;

                    if (actionMode == null) {
                        actionMode =
                                activity.startActionMode(((ChatActivity) activity).actionModeCallback);
                    }
                }
                toggleSelection(AudioController.this, position);
                return true;
            }
            return false;
        }

        /**
         * Returns null where the Kotlin callback expects Unit. For true, by operator precedence, a
         * message with fileTransferStatus 1 and status not 7 or -1, or any message at 15 or more
         * retries, is marked failed (0 received, 5 sent), saved, and every row rebinds; anything
         * else is resent. For false, the transfer is cancelled.
         */
        public kotlin.Unit onTransferToggle(Boolean aBoolean) {
            Message message = messages.get(getAdapterPosition());
            if (aBoolean) {
                if (message.status != 7 && message.status != -1 && message.fileTransferStatus == 1
                        || message.retryCount >= 15) {
                    message.status = message.isReceived() ? 0 : 5;
                    message.save();
                    notifyDataSetChanged();
                } else {
                    chatPresenter.resendMessage(message);
                }
            } else {
                // Cancelling marks the message -1 when received and 7 when sent, hands it to
                // sendMessage, then saves it.
                if (message != null && message.transferable != null) {
                    message.transferable.cancel();
                    message.status = message.isReceived() ? -1 : 7;
                    chatPresenter.sendMessage(message);
                    message.save();
                }
            }
            return null;
        }

        /**
         * Seeks only for drags by the user, and only on the row that is currently playing.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mediaPlayer != null) {
                final int position = getAdapterPosition();
                if (position == playingPosition) {
                    mediaPlayer.seekTo(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Holds the unread-count line; it reads no adapter state, so it is static.
     */
    public static class UnreadHolder extends BaseHolder {
        public TextView unreadText;

        public UnreadHolder(View view) {
            super(view);
            unreadText = (TextView) view.findViewById(R.id.tv_unread);
        }
    }

    public static class ChatNameHolder extends BaseHolder {
        public TextView chatName;

        public ChatNameHolder(View view) {
            super(view);
            chatName = (TextView) view.findViewById(R.id.tv_chat_name);
        }
    }

    public class GroupErrorHolder extends BaseHolder {
        public ImageView errorIcon;
        public TextView errorText;

        public GroupErrorHolder(View view) {
            super(view);
            errorText = (TextView) view.findViewById(R.id.tv_chat_error);
            errorIcon = (ImageView) view.findViewById(R.id.image_call_error);
        }
    }

    /**
     * Error rows are clickable: in an enabled private chat outside selection mode, a click shows
     * the retry message through the presenter's view.
     */
    public class ErrorHolder extends BaseHolder {
        public ImageView errorIcon;
        public TextView errorText;

        public ErrorHolder(View view) {
            super(view);
            errorText = (TextView) view.findViewById(R.id.tv_chat_error);
            errorIcon = (ImageView) view.findViewById(R.id.image_call_error);
            view.setOnClickListener(this::onErrorClick);
        }

        public void onErrorClick(View view) {
            if (activity instanceof PrivateChatActivity && !selectionMode &&
                    ((PrivateChatActivity) activity).isChatEnabled()) {
                chatPresenter.view.showErrorResId(R.string.main_contact_retry);
            }
        }
    }

    public static class MetaHolder extends BaseHolder {
        public TextView metaText;

        public MetaHolder(View view) {
            super(view);
            metaText = (TextView) view.findViewById(R.id.tv_meta_msg);
        }
    }

    /**
     * Base of every holder; messageTime stays null in layouts without a message_time view.
     */
    public static class BaseHolder extends RecyclerView.ViewHolder {
        public TextView messageTime;

        public BaseHolder(final View itemView) {
            super(itemView);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
        }
    }

    /**
     * Does nothing unless actionMode exists, so a long press must start it first. It adds or
     * removes the message at position, then either rebuilds the action menu or ends the action
     * mode when the selection empties; the toggled row is rebound in both cases.
     */
    public static void toggleSelection(AudioController audioController, int position) {
        if (audioController.actionMode != null) {
            Message message = audioController.messages.get(position);
            if (audioController.selectedMessages.contains(message)) {
                audioController.selectedMessages.remove(message);
            } else {
                audioController.selectedMessages.add(message);
            }
            if (audioController.selectedMessages.size() > 0) {
                // Menu updates need the first selected message's contact (private chat) or group
                // detail (group) to load; otherwise the title and items keep their previous state.
                if ((audioController.chatPresenter.conversation.mode == 0
                        && audioController.selectedMessages.get(0).getConversation().loadContact() != null)
                        || (audioController.chatPresenter.conversation.mode == 1
                        && audioController.selectedMessages.get(0).getConversation().getGroupDetail() != null)) {

                    audioController.actionMode.setTitle(new StringBuilder()
                            .append("").append(audioController.selectedMessages.size()).toString());
                    MenuItem retractItem = audioController.actionMode.getMenu().findItem(R.id.action_retract);
                    MenuItem infoItem = audioController.actionMode.getMenu().findItem(R.id.action_info);
                    MenuItem forwardItem = audioController.actionMode.getMenu().findItem(R.id.action_forward);
                    MenuItem replyItem = audioController.actionMode.getMenu().findItem(R.id.action_reply);
                    MenuItem editMsgItem = audioController.actionMode.getMenu().findItem(R.id.action_edit);
                    MenuItem selectAllItem = audioController.actionMode.getMenu().findItem(R.id.action_select_all);
                    MenuItem shareItem = audioController.actionMode.getMenu().findItem(R.id.action_share);
                    MenuItem copyItem = audioController.actionMode.getMenu().findItem(R.id.action_copy);

                    // Reply, retract, info and edit show only for a single, non-retracted
                    // selection, with the retracted check reading the toggled message.
                    if (audioController.selectedMessages.size() == 1 && !message.isRetracted()) {
                        replyItem.setVisible(audioController.canEdit(position));

                        boolean retractBtnVisible;
                        Conversation conversation = audioController.chatPresenter.conversation;
                        Contact contact;
                        // Retract: private chats need the contact at status 5 and groups need
                        // admin rights; the message must then be sent and not retracted and, for
                        // files, finished with no transfer.
                        if (conversation.mode == 0
                                && ((contact = audioController.selectedMessages.get(0).getConversation().loadContact()) == null
                                || contact.status != 5)) {
                            retractBtnVisible = false;
                        } else if (conversation.mode == 1 && conversation.getGroupDetail() != null
                                && !audioController.chatPresenter.conversation.getGroupDetail().isOwnAdmin()) {
                            retractBtnVisible = false;
                        } else {
                            Message selected = audioController.selectedMessages.get(0);
                            retractBtnVisible = selected.isFile()
                                    ? !selected.isReceived() && !selected.isRetracted()
                                    && selected.fileTransferStatus == 0 && selected.transferable == null
                                    : !selected.isReceived() && !selected.isRetracted();
                        }

                        retractItem.setVisible(retractBtnVisible);

                        // Info: in groups, any sent message; in private chats, a sent,
                        // non-retracted message not at status 5 or 7 and without a transfer.
                        Message selected = audioController.selectedMessages.get(0);
                        infoItem.setVisible(audioController.activity instanceof GroupChatActivity
                                ? !selected.isReceived()
                                : !selected.isReceived() && !selected.isRetracted() && selected.status != 5
                                && selected.status != 7 && selected.transferable == null);
                        // Edit is hidden for files and for group chats that are not active (locked).
                        editMsgItem.setVisible(!(audioController.chatPresenter.conversation.mode == 1 &&
                                audioController.chatPresenter.conversation.getGroupDetail() != null &&
                                !audioController.chatPresenter.conversation.getGroupDetail().isActive())
                                && !audioController.selectedMessages.get(0).isFile());

                    } else {
                        replyItem.setVisible(false);
                        retractItem.setVisible(false);
                        infoItem.setVisible(false);
                        editMsgItem.setVisible(false);
                    }

                    message.isFile();

                    boolean messageForwardIfAvailable = false;
                    // Forwarding needs more than one conversation in the service and at most 5
                    // selected. A multi-selection needs none retracted or still transferring. A
                    // single selection uses the one selected message: text only for non-files, and
                    // files only after a finished transfer.
                    if (audioController.chatPresenter.messageService.conversations.size() > 1
                            && audioController.selectedMessages.size() <= 5) {
                        if (audioController.selectedMessages.size() != 1) {
                            messageForwardIfAvailable = true;
                            for (Message msg : audioController.selectedMessages) {
                                if (msg.isRetracted() || msg.fileTransferStatus != 0 || msg.transferable != null) {
                                    messageForwardIfAvailable = false;
                                    break;
                                }
                            }
                        } else {
                            Message lastSelected = audioController.selectedMessages.get(0);
                            if (!lastSelected.isRetracted()) {
                                if (!lastSelected.isFile()) {
                                    messageForwardIfAvailable = lastSelected.isText();
                                } else {
                                    messageForwardIfAvailable = lastSelected.fileTransferStatus == 0
                                            && lastSelected.transferable == null;
                                }
                            }
                        }
                    }

                    forwardItem.setVisible(messageForwardIfAvailable);

                    // Share uses the same thresholds as forward. Example: one image alone shows
                    // share, two images hide it because files are refused in a multi-selection,
                    // and any text or retracted message hides it.
                    boolean shareable = audioController.chatPresenter.messageService.conversations.size() > 1 &&
                            audioController.selectedMessages.size() <= 5;

                    boolean containsOnlyMedia = false;
                    if (shareable) {

                        containsOnlyMedia = true;

                        for (Message msg : audioController.selectedMessages) {
                            if (msg.isRetracted() || msg.isText() || (msg.isFile() && audioController.selectedMessages.size() > 1)) {
                                containsOnlyMedia = false;
                                break;
                            }
                        }
                    }

                    shareItem.setVisible(containsOnlyMedia);

                    // Copy shows only when every selected message is text.
                    boolean onlyText = true;
                    for (Message msg : audioController.selectedMessages) {
                        if (!msg.isText()) {
                            onlyText = false;
                            break;
                        }
                    }
                    copyItem.setVisible(onlyText);
                    // Select-all is always hidden in this menu.
                    selectAllItem.setVisible(false);

                    // With one message left, lastSelectedPosition is resynced to it.
                    if (audioController.selectedMessages.size() == 1) {
                        audioController.lastSelectedPosition =
                                audioController.messages.indexOf(audioController.selectedMessages.get(0));
                    }
                }

            } else {
                // An empty selection clears the title and ends the action mode.
                audioController.actionMode.setTitle("");
                audioController.actionMode.finish();
            }
            // Rebinds only the toggled row so its selection background updates.
            audioController.notifyItemChanged(position);
        }
    }


    /**
     * Ends the action mode without clearing selectedMessages.
     */
    public void finishSelection() {
        if (actionMode != null) {
            actionMode.setTitle("");
            actionMode.finish();
        }
    }

    /**
     * Clickable span over a mention in the body. Its colors are resolved once per span; underlined
     * switches to red text on link_color1, otherwise link_color text on transparent, and the
     * underline is always removed.
     */
    public class PinClickSpan extends ClickableSpan {
        public final int linkColor = androidx.core.content.ContextCompat
                .getColor(context, R.color.link_color1);
        public final int linkPressedColor = androidx.core.content.ContextCompat
                .getColor(context, R.color.link_color);
        public final int redColor = androidx.core.content.ContextCompat
                .getColor(context, R.color.red);
        public final int transparentColor = androidx.core.content.ContextCompat
                .getColor(context, android.R.color.transparent);
        public String pin;
        public boolean underlined;

        public PinClickSpan(String pin) {
            this.pin = pin;
        }

        /**
         * Only contacts found in the roster open a conversation; an unknown pin does nothing.
         */
        @Override
        public void onClick(View view) {
            Contact contact = Account.instance.roster.findContact(pin);
            if (contact != null) {
                Conversation conversation = chatPresenter.messageService.getOrCreateConversationFor(contact);
                chatPresenter.view.openConversation(conversation.uuid);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(underlined ? redColor : linkPressedColor);
            textPaint.bgColor = underlined ? linkColor : transparentColor;
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Private chats (mode 0) show the body with search highlights only. With no presenter, or any
     * other mode, mBodyToDisplay gets highlights, a movement method and the mention and bold
     * spans; both paths end with Linkify.
     */
    public final void bindText(PlaybackState holder, Message chatMessage) {
        if (chatPresenter != null && chatPresenter.conversation.mode == 0) {
            SpannableString string = new SpannableString(chatMessage.body);
            Spannable spanString = k.a0.a0.K1(
                    Locale.getDefault(),
                    // create highlight span on demand
                    () -> new BackgroundColorSpan(context.getResources().getColor(R.color.colorAccentYellow)),
                    string,
                    searchQuery
            );

            holder.messageBody.setText(spanString);
        } else {
            SpannableString string = new SpannableString(chatMessage.mBodyToDisplay);
            Spannable spanString = k.a0.a0.K1(
                    Locale.getDefault(),
                    // create highlight span on demand
                    () -> new BackgroundColorSpan(context.getResources().getColor(R.color.colorAccentYellow)),
                    string,
                    searchQuery
            );
            // BufferType.SPANNABLE makes getText() return a Spannable, so the cast below holds and
            // the spans added to it show in the view.
            holder.messageBody.setText(spanString, TextView.BufferType.SPANNABLE);
            Spannable spannable;
            spannable = (Spannable) holder.messageBody.getText();
            holder.messageBody.setMovementMethod(null);

            // LinkMovementMethod is set only when the text has no web URL. It is removed again if
            // a 9–10 digit run is present.
            if (!Patterns.WEB_URL.matcher(holder.messageBody.getText().toString()).find()) {
                holder.messageBody.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
            }
            if (phonePattern.matcher(holder.messageBody.getText().toString()).find()) {
                holder.messageBody.setMovementMethod(null);
            }

            // Each "q" entry grays the marker character at index 0 and turns the range from the
            // next character up to index 1 into a PinClickSpan for its pin; "b" bolds the range.
            // Example: [4, 10] grays 4 and links 5 to 9. A null list or bad indexes throw, the
            // catch logs, and the text stays without spans.
            try {
                int size = chatMessage.spanIndexs.size();
                for (int i = 0; i < size; i++) {
                    SpanIndex spanIndex = chatMessage.spanIndexs.get(i);
                    if ("q".equals(spanIndex.spanType)) {
                        spannable.setSpan(
                                new ForegroundColorSpan(Color.GRAY),
                                spanIndex.spanIndexs[0],
                                spanIndex.spanIndexs[0] + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable
                                .setSpan(
                                        new PinClickSpan(spanIndex.qtPin),
                                        spanIndex.spanIndexs[0] + 1,
                                        spanIndex.spanIndexs[1],
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("b".equals(spanIndex.spanType)) {
                        spannable.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                spanIndex.spanIndexs[0],
                                spanIndex.spanIndexs[1],
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The mask pass removes only URLSpans, so the PinClickSpan and style spans survive. When
        // links are found, Linkify also installs LinkMovementMethod on a TextView whose links are
        // clickable, so the movement method chosen above can change here.
        Linkify.addLinks(holder.messageBody, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        Linkify.addLinks(holder.messageBody, phonePattern, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
    }

    /**
     * Inserts at the front without notifying, so the caller must notify. Stored positions such as
     * playingPosition, highlightPosition and lastSelectedPosition are not shifted.
     */
    public void prependMessages(List<Message> messages) {
        this.messages.addAll(0, messages);
    }
}
