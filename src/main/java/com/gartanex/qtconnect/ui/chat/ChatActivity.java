package com.gartanex.qtconnect.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.creativityapps.badgedimageviews.BadgedSquareImageView;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.chat.views.EditMessage;
import com.gartanex.qtconnect.ui.contackpicker.ContactPickerActivity;
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;
import com.gartanex.qtconnect.ui.gallery.ui.GridViewActivity;
import com.gartanex.qtconnect.ui.gallery.ui.ItemViewerActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.messageinfo.MessageInfoActivity;
import com.gartanex.qtconnect.ui.upload.UploadPreviewActivity;

import app.data.PreferenceStore;
import app.listener.MessageListener;
import e.a.a.palette.ColorPalette;
import app.base.BaseActivity;
import app.ui.chat.ChatPresenter;
import app.ui.chat.ChatView;
import app.chat.swipe.AudioController;
import app.chat.swipe.ReplySwipeCallback;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.CenterScrollHelper;
import app.ui.widget.ComposeState;
import app.ui.widget.DialogHelper;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.view.ViewCompat;

public abstract class ChatActivity extends BaseActivity implements ChatView, EditMessage.KeyboardListener,
        DialogHelper.DialogCallback, AudioManager.OnAudioFocusChangeListener {
    private static final int READ_AUDIO_FILES_REQUEST_CODE = 99;
    private static final int FORWARD_MESSAGES_REQUEST_CODE = 102;

    @BindView(R.id.messages_view)
    public RecyclerView mRecyclerMessage;

    /**
     * Tapping the badge leaves search mode: the search results are removed from the list,
     * startPosition is reset and the unread badge is hidden.
     */
    public void scrollToBottom(View view) {
        startPosition = 0;
        if (mPresenter.conversation.searchMessageList.size() > 0) {
            mMessageList.removeAll(mPresenter.conversation.searchMessageList);
            mPresenter.conversation.searchMessageList.clear();
            mMessageAdapter.submitList(mMessageList, searchQuery);
        }
        mRecyclerMessage.scrollToPosition(mRecyclerMessage.getAdapter().getItemCount() - 1);
        badgeUnreadCount.setBadgeText("");
        badgeUnreadCount.q = false;
        badgeUnreadCount.setVisibility(View.GONE);
    }

    public ChatPresenter mPresenter;

    public AudioController mMessageAdapter;
    public LinearLayoutManager mLayoutManager;
    public com.bumptech.glide.RequestManager mGlide;
    public String mConversationID;

    public Animation show_fab_2, hide_fab;
    public com.vanniktech.emoji.EmojiPopup mEmojiPopup;
    /**
     * The list is final because it is both the lock for list updates and the instance handed to
     * the adapter. Reassigning it would split the lock from the displayed data.
     */
    public final List<Message> mMessageList = new ArrayList<>();
    /**
     * The single thread runs picked-file and shared-data work in the order it was submitted.
     */
    public ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    @BindView(R.id.rlMsgreply)
    public ViewGroup rlMsgReply;
    @BindView(R.id.main_activity_root_view)
    public ViewGroup rootView;
    @BindView(R.id.edit_message)
    public EditMessage mEditMessage;

    /** show how many unread message */
    @BindView(R.id.unread_badge)
    public BadgedSquareImageView badgeUnreadCount;
    public DialogHelper mDialogHelper;

    @BindView(R.id.btn_attach)
    public ImageButton mBtnAttach;

    @BindView(R.id.btn_send)
    public RecordButton mBtnSend;

    @BindView(R.id.btn_emoji)
    public ImageButton mBtnEmoji;

    @BindView(R.id.rlEditor)
    public ViewGroup mBottomEditor;

    @BindView(R.id.record_view)
    public RecordView recordView;

    public boolean moveToMain = false;

    /**
     * This ensures only one page request is in flight at a time. Every load callback sets it back
     * to true, including on an empty page, otherwise paging would stop for good.
     */
    public boolean isLoadEnabled = true;
    /**
     * A value above zero means the screen was opened on a search hit. It switches loading to
     * loadSearchMessages, and scrollToBottom resets it to zero.
     */
    public int startPosition = 0;
    public int mUnreadCount = 0;
    public String searchQuery = null;
    /**
     * An empty value means no reply is pending. Every send path passes this value, so it must be
     * cleared after use.
     */
    public String mReplyUUID = "";

    public Message lastMessage;
    /**
     * This status message carries the unread count as its body. A null value means no marker is
     * present.
     */
    public Message unReadMarkerMessage;
    public RecyclerView.SmoothScroller smoothScroller;

    @Override
    public void onNeutralClick(int requestCode) {

    }

    @Override
    public void updateMessage(Message message) {
        // Callers may be on a worker thread, so the change is posted to the UI thread.
        runOnUiThread(() -> addMessageFromUi(message));
    }

    @Override
    public void showErrorText(String conversationUuid) {
        Intent i = new Intent(this, ContactDetailActivity.class);
        i.putExtra("BUNDLE_CONVERSATION", conversationUuid);
        startActivity(i);
    }

    /**
     * The stored preference wins. The resource value applies only when nothing is stored.
     */
    public boolean isEnterSend() {
        PreferenceStore store = settings;
        boolean defaultValue = getResources().getBoolean(R.bool.enter_is_send);
        return store.preferences.getBoolean("enter_is_send", defaultValue);
    }

    public void addMessageFromUi(Message message){
        addMessage2(message);
    }

    public void scrollToLastMessage() {
        // With one message or none there is nothing to scroll to.
        if (mMessageList.size() > 1) {
            mRecyclerMessage.scrollToPosition(mMessageList.size() - 1);
        }
    }

    /**
     * When the keyboard opens and the badge is hidden, the list is kept at its end while the
     * viewport shrinks.
     */
    public void onKeyboardChanged(boolean visible) {
        if (visible) {
            mMessageAdapter.notifyDataSetChanged();
            if (badgeUnreadCount.getVisibility() == View.GONE)
                mRecyclerMessage.smoothScrollToPosition(mRecyclerMessage.getAdapter().getItemCount());
        }
    }

    @Override
    public void setDraft(final String draft) {
        // An empty draft does nothing, so text already in the composer is not wiped.
        if (draft.isEmpty())
            return;
        runOnUiThread(() -> {
            mEditMessage.setText(draft, TextView.BufferType.EDITABLE);
            mEditMessage.setSelection(mEditMessage.getText().length());
        });
    }

    public void openItemViewer(Message itemViewermessage) {
        Intent messageViewIntent = new Intent(this, ItemViewerActivity.class);
        messageViewIntent.putExtra("BUNDLE_CONVERSATION", mConversationID);
        messageViewIntent.putExtra("BUNDLE_MESSAGE", itemViewermessage.uuid);
        startActivity(messageViewIntent);
    }

    /**
     * appendedCount is the list size before the update, not the number of new rows. Zero means a
     * first fill, which takes the else branch and only positions the list. Example: 20 rows
     * before, 21 after, a received last message and n1() at 15 (below 21 - 2). mUnreadCount
     * becomes 1 and the marker goes in at index 21 - 1 = 20, just before the new message.
     */
    public final void updateUnreadBadge(final int appendedCount, final boolean willScrollToBottom) {
        if (appendedCount > 0) {
            if (mMessageList.size() > appendedCount && mLayoutManager.findLastCompletelyVisibleItemPosition() < mMessageList.size() - 2) {
                if ((mMessageList.get(mMessageList.size() - 1)).isReceived()) {
                    hideUnreadBadge();
                    mUnreadCount++;
                    badgeUnreadCount.setBadgeText("" + mUnreadCount);
                    insertUnreadMarker(mUnreadCount, mMessageList.size() - mUnreadCount);
                    badgeUnreadCount.q = true;
                    badgeUnreadCount.setVisibility(View.VISIBLE);
                }
            }

            if (mMessageList.size() > appendedCount && (mMessageList.size() - 2 == mLayoutManager.findLastCompletelyVisibleItemPosition() || mMessageList.size() - 1 == mLayoutManager.findLastCompletelyVisibleItemPosition())) {
                if (unReadMarkerMessage != null && mMessageList.contains(unReadMarkerMessage)) {
                    int pos = mMessageList.indexOf(unReadMarkerMessage);
                    // The marker body has to stay a decimal count. It is parsed back with
                    // Integer.valueOf, and any other text throws NumberFormatException.
                    int count = Integer.valueOf(unReadMarkerMessage.body);
                    unReadMarkerMessage.body = "" + (count + 1);
                    mMessageList.set(pos, unReadMarkerMessage);
                }
                /** Seen recent messages -> hide badge */
                badgeUnreadCount.setBadgeText("");
                int markerPos = unReadMarkerMessage == null ? 0 : mMessageList.indexOf(unReadMarkerMessage);

                /** Right when opened -> scroll to end or begin */
                if (markerPos > 0) {
                    mRecyclerMessage.smoothScrollToPosition(mRecyclerMessage.getAdapter().getItemCount() - mPresenter.conversation.unreadCount);
                } else if (willScrollToBottom) {
                    scrollToLastMessage();
                }
            }
        } else {
            mMessageAdapter.submitList(mMessageList, null);
            if (!willScrollToBottom && mPresenter.conversation.unreadCount == 0) {
                mRecyclerMessage.scrollToPosition(mMessageList.size() - 1);
            } else if (willScrollToBottom) {
                if ((unReadMarkerMessage != null ? mMessageList.indexOf(unReadMarkerMessage) : 0) > 0) {
                    mRecyclerMessage.scrollToPosition(mMessageList.size());
                } else {
                    mRecyclerMessage.smoothScrollToPosition(mMessageList.size() - 1);
                }
            } else {
                mRecyclerMessage.scrollToPosition(mRecyclerMessage.getAdapter().getItemCount() - mPresenter.conversation.unreadCount);
            }
        }
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scroll steps of more than 30 px either way pause requests. Smaller ones resume
            // requests.
            if (Math.abs(dy) > 30) {
                mGlide.pauseRequests();
            } else {
                resumeRequestsIfAlive(ChatActivity.this);
            }
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition() <= 10) {
                if (isLoadEnabled && mMessageList.size() > 0) {
                    // The flag is cleared before dispatch so the following scroll events do not
                    // queue duplicate requests for the same page.
                    isLoadEnabled = false;
                    ChatPresenter presenter = mPresenter;
                    boolean searching = startPosition > 0;
                    MessageService.MessagesCallback callback = (status, messages) -> runOnUiThread(() -> {
                        if (messages.size() == 0) {
                            isLoadEnabled = true;
                            return;
                        }
                        int visibleItem = mLayoutManager.findFirstVisibleItemPosition();
                        // The row that is visible before the prepend is remembered, so the view
                        // can return to the same message after older ones shift every index.
                        Message lastVisibleMsg = visibleItem < mMessageList.size() && visibleItem >= 0 ? mMessageList.get(visibleItem) : null;
                        View view = mRecyclerMessage.getChildAt(visibleItem);
                        int oldPos = view == null ? 0 : view.getTextAlignment();
                        mMessageList.addAll(0, messages);
                        mMessageAdapter.submitList(mMessageList, searchQuery);

                        visibleItem = Math.max(findMessagePosition(ChatActivity.this, lastVisibleMsg, mMessageList), 0);
                        mLayoutManager.scrollToPositionWithOffset(visibleItem, oldPos);

                        isLoadEnabled = true;
                    });
                    // load older messages, from the search results while searching
                    long timeCreation = (searching && presenter.conversation.searchMessageList.size() > 0
                            ? presenter.conversation.searchMessageList
                            : presenter.conversation.getMessageList()).get(0).timeCreation;
                    MessageService messageService = presenter.messageService;
                    Conversation conversation = presenter.conversation;
                    messageService.executor.execute(() ->
                            messageService.loadMessagesBefore(conversation, timeCreation, searching, callback));
                    return;
                }
            }
            // In search mode, when n1() gets within 10 rows of the end of the search results, the
            // newer messages after the last result are loaded.
            if (startPosition > 0 && mMessageList.size() > 0 && mLayoutManager.findLastCompletelyVisibleItemPosition() >= mPresenter.conversation.searchMessageList.size() - 10) {
                if (isLoadEnabled && mMessageList.size() > 0) {
                    isLoadEnabled = false;
                    ChatPresenter presenter = mPresenter;
                    MessageService.MessagesCallback callback = (status, messages) -> runOnUiThread(() -> {
                        int visibleItem = mLayoutManager.findLastVisibleItemPosition();
                        Message lastVisibleMsg = visibleItem < mMessageList.size() && visibleItem >= 0 ? mMessageList.get(visibleItem) : null;
                        View view = mRecyclerMessage.getChildAt(visibleItem);
                        int oldPos = view == null ? 0 : view.getTextAlignment();

                        // The displayed list is rebuilt from the conversation's sorted messages
                        // rather than appended to.
                        List<Message> newList = new ArrayList<>();
                        mPresenter.conversation.collectSortedMessages(newList);
                        mMessageList.clear();
                        mMessageList.addAll(newList);
                        mMessageAdapter.submitList(mMessageList, searchQuery);

                        isLoadEnabled = true;
                    });
                    Conversation conversation = presenter.conversation;
                    if (conversation != null && conversation.searchMessageList.size() > 0) {
                        List<Message> searchMessageList = presenter.conversation.searchMessageList;
                        // The id of the last search result is the paging cursor for the next
                        // batch.
                        int lastId = searchMessageList.get(searchMessageList.size() - 1).id;
                        MessageService messageService = presenter.messageService;
                        Conversation searchConversation = presenter.conversation;
                        MessageListener listener = result -> ChatPresenter.invokeCallback(callback, result);
                        messageService.executor.execute(() ->
                                messageService.loadSearchMessages(lastId, searchConversation, listener));
                    }
                }
            }
        }

        // Reaching the last row resets the unread counter and hides the badge. Scrolling more than
        // two rows above the end shows it again.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int lastVisible = mLayoutManager.findLastCompletelyVisibleItemPosition();

            // the last message is visible
            if (lastVisible >= mMessageList.size() - 1) {

                if (badgeUnreadCount.getVisibility() == View.VISIBLE) {
                    showUnreadBadge();
                    badgeUnreadCount.q = false;
                    badgeUnreadCount.setBadgeText("");
                    badgeUnreadCount.setVisibility(View.GONE);
                }
                mUnreadCount = 0;

            } else if (lastVisible < mMessageList.size() - 2) {
                badgeUnreadCount.setVisibility(View.VISIBLE);
                hideUnreadBadge();
            }
            // Image requests resume only when newState is 0.
            if (newState == 0)
                resumeRequestsIfAlive(ChatActivity.this);
        }
    };

    /**
     * A marker is created only once. On the first call it is inserted at position with offset as
     * its text. Later calls ignore both arguments and add one to the stored count, and do nothing
     * if the marker has been removed from the list.
     */
    public void insertUnreadMarker(int offset, int position) {
        if (unReadMarkerMessage == null) {
            unReadMarkerMessage = Message.Companion.createStatus(mPresenter.conversation, Integer.toString(offset));
            mMessageList.add(position, unReadMarkerMessage);
        } else {
            if (mMessageList.contains(unReadMarkerMessage)) {
                int pos = mMessageList.indexOf(unReadMarkerMessage);
                int c = Integer.valueOf(unReadMarkerMessage.body);
                unReadMarkerMessage.body = "" + (c + 1);
                mMessageList.set(pos, unReadMarkerMessage);
            }
        }
    }

    /**
     * Image requests are left alone once the activity is finishing or destroyed.
     */
    public static void resumeRequestsIfAlive(ChatActivity chatActivity) {
        if (!(chatActivity.isDestroyed() || chatActivity.isFinishing()))
            chatActivity.mGlide.resumeRequests();
    }

    /**
     * A null message maps to the last index, or to 0 when the list has one row or none. A message
     * not in the list also maps to 0.
     */
    public static int findMessagePosition(ChatActivity activity, Message message, List<Message> list) {
        int pos = 0;
        if (message == null) {
            if (list.size() > 1) pos = list.size() - 1;
        } else if (list.contains(message))
            pos = list.indexOf(message);
        return pos;
    }

    /**
     * Runtime permission requests exist only from API 23. Older releases grant RECORD_AUDIO at
     * install.
     */
    public static void requestAudioPermission(ChatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {Manifest.permission.RECORD_AUDIO};
                activity.requestPermissions(permission, READ_AUDIO_FILES_REQUEST_CODE);
            }
        }
    }

    public final void showUnreadBadge() {
        androidx.core.view.ViewPropertyAnimatorCompat animator = ViewCompat.animate(badgeUnreadCount);
        animator.translationY(50f);
        animator.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    public final void hideUnreadBadge() {
        androidx.core.view.ViewPropertyAnimatorCompat animator = ViewCompat.animate(badgeUnreadCount);
        animator.translationY(0f);
        animator.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * A message already in the list is scrolled to, smoothly when it is newer than the findFirstCompletelyVisibleItemPosition() row
     * and directly otherwise, and then highlighted. Otherwise messages up to its id are loaded and
     * prepended first, and the jump happens in the callback.
     */
    @Override
    public void scrollToMessage(Message message) {

        // scroll to specific position
        if (mMessageList.contains(message)) {
            int position = mMessageList.indexOf(message);
            if (position != -1) {
                int lastVisibleMsg = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (mMessageList.get(lastVisibleMsg).timeCreation < message.timeCreation) {
                    smoothScroller.setTargetPosition(position);
                    mLayoutManager.startSmoothScroll(smoothScroller);
                } else {
                    mLayoutManager.scrollToPosition(position);
                }

                mMessageAdapter.highlightPosition = position;
                mMessageAdapter.notifyItemChanged(position);

                hideUnreadBadge();
            }
        } else {
            isLoadEnabled = false;
            ChatPresenter presenter = mPresenter;
            MessageService.MessagesCallback callback = (status, messages) -> runOnUiThread(() -> {
                if (messages.size() == 0) {
                    isLoadEnabled = true;
                    return;
                }
                mMessageList.addAll(0, messages);
                mMessageAdapter.prependMessages(messages);

                int position = mMessageList.indexOf(message);
                if (position != -1) {
                    mLayoutManager.scrollToPosition(position);

                    mMessageAdapter.setHighlightPosition(position);

                    // The row refresh and badge change run 500 ms after the jump rather than
                    // immediately.
                    new Handler().postDelayed(() -> {
                        mMessageAdapter.notifyItemChanged(position);
                        hideUnreadBadge();
                    }, 500);
                }

                isLoadEnabled = true;
            });
            int messageId = message.id;
            MessageService messageService = presenter.messageService;
            Conversation conversation = presenter.conversation;
            messageService.executor.execute(() -> messageService.loadMessagesUntil(conversation, messageId, callback));
        }
    }

    /** Another one-to-one chat opens in this screen: onNewIntent loads it on ACTION_VIEW. */
    @Override
    public void openConversation(String uuid) {
        startActivity(new Intent(this, PrivateChatActivity.class).setAction(Intent.ACTION_VIEW).putExtra("BUNDLE_CONVERSATION", uuid));
    }

    @Override
    public void showContactDetails(Contact contact) {
        super.showContactDetails(contact);
    }


    @Override
    public void onTextChanged() {
        // While recordView.O is set, typed text is thrown away.
        if (recordView.O) {
            mEditMessage.setText("");
            return;
        }
        // An emptied composer (after a send, or the text deleted) slides the attach button back in
        // and puts the send button back to hold-to-record with c(false).
        if (mEditMessage.getText() == null || mEditMessage.getText().length() == 0) {
            if (mBtnAttach.getVisibility() != View.VISIBLE) {
                mBtnAttach.startAnimation(hide_fab);
                mBtnAttach.setVisibility(View.VISIBLE);
            }
            mBtnSend.c(false);
            return;
        }
        // Once text is typed the attach button slides out, and the send button is put into its
        // other state with c(true).
        if (mBtnAttach.getVisibility() == View.VISIBLE) {
            mBtnAttach.startAnimation(show_fab_2);
            mBtnAttach.setVisibility(View.GONE);
        }
        mBtnSend.c(true);
    }

    @Override
    public void showErrorResId(int resMessage) {
        runOnUiThread(() -> Toast.makeText(ChatActivity.this, resMessage, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showMessages(List<Message> messages) {
        runOnUiThread(() -> {
            setMessages(messages, null);
            // With one message or none the unread badge is hidden.
            if (messages.size() <= 1) {
                badgeUnreadCount.b(false);
                badgeUnreadCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showMessagesWithNew(List<Message> messages, Message newMessage) {
        runOnUiThread(() -> {
            setMessages(messages, newMessage);
            if (messages.size() <= 1) {
                badgeUnreadCount.b(false);
                badgeUnreadCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showEmpty() { finish(); }

    @Override
    public void showProgress(ComposeState state, int progress) { }

    /**
     * This handles the IME send action only. The keyboard is hidden only in fullscreen input mode,
     * and true is returned so the action is consumed.
     */
    public final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null && imm.isFullscreenMode()) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            resetComposer();
            return true;
        }
        return false;
    };

    /**
     * The request code doubles as the picker type passed to UploadPreviewActivity. If either
     * permission is missing, both are requested and the picker opens only from
     * onRequestPermissionsResult after a grant.
     */
    public final void openUploadPreview(int REQUEST_PICK_FILE_TYPE) {
        boolean allow = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)) {
                String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                requestPermissions(permission, REQUEST_PICK_FILE_TYPE);
                allow = false;
            }
        }
        if (allow) {
            Intent i = new Intent(this, UploadPreviewActivity.class);
            i.putExtra("EXTRA_PICKER_TYPE", REQUEST_PICK_FILE_TYPE);
            startActivityForResult(i, REQUEST_PICK_FILE_TYPE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of 0 is Activity.RESULT_CANCELED. Nothing is added then.
        if (resultCode == 0) return;
        /* Take picture and select video/image */
        if (requestCode == 234 || requestCode == 233 && resultCode == Activity.RESULT_OK) {
            if (intent != null && intent.getExtras() != null) {
                // Code 233 returns a list of media under "DATA". Any other code here returns one
                // Uri under "DATA_URI".
                if (requestCode == 233) {
                    ArrayList<h.a.p.d> resultMedia = intent.getExtras().getParcelableArrayList("DATA");
                    mPresenter.addFileMessages(resultMedia, mReplyUUID);
                } else {
                    Uri uri = intent.getExtras().getParcelable("DATA_URI");
                    mThreadPool.execute(() -> {
                        mPresenter.addPickedFile(uri, "", false, mReplyUUID, null);
                        hideReplyPreview();
                    });
                }
                hideReplyPreview();
            }

        } else if (requestCode == FORWARD_MESSAGES_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            mMessageAdapter.selectedMessages.clear();
            mMessageAdapter.submitList(mMessageList, null);
            mMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A lastSelectedPosition of -1 means nothing is selected. In mode 0 the reply is refused with a
     * dialog while the presenter reports that the conversation is not available.
     */
    public final void showReplyPreview() {
        if (mMessageAdapter.lastSelectedPosition == -1) return;
        if (mPresenter.conversation.mode == 0 && !mPresenter.isConversationAvailable()) {
            showMessageDialog(getString(R.string.error_feature_not_supported,
                    mPresenter.conversation.getDisplayName(), mPresenter.conversation.getDisplayName()), true);
            return;
        }
        if (mPresenter.conversation != null) {
            // hideReplyPreview clears mReplyUUID. It must therefore run before the uuid of the
            // newly selected message is stored further down.
            hideReplyPreview();
            rlMsgReply.setVisibility(View.VISIBLE);
            mEditMessage.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
            }

            // get layout
            TextView tvTitle = findViewById(R.id.tvReplyTitleC);
            TextView tvBody = findViewById(R.id.tvReplyDescriptionC);
            ImageView tvMediaType = findViewById(R.id.ivReplyMediaTypeC);
            ImageView ivMediaPreview = findViewById(R.id.ivReplyPreviewC);
            ImageView btnCancel = findViewById(R.id.ivReplyCancelC);

            // get message data
            Message message = mMessageList.get(mMessageAdapter.lastSelectedPosition);

            // set reply uuid
            mReplyUUID = message.uuid;

            if (message.isFile()) {
                ivMediaPreview.setVisibility(View.VISIBLE);
                tvMediaType.setVisibility(View.VISIBLE);
                int drawableResource = R.drawable.ic_insert_drive_file_black_24dp;
                String fileType = message.fileName;
                // Types 0, 1 and 2 get a photo, video or audio label and icon. Any other type
                // keeps the file name and the generic file icon. A non-empty caption replaces the
                // label in every case.
                switch (message.type) {
                    case 0:
                        fileType = getString(R.string.photo);
                        drawableResource = android.R.drawable.ic_menu_camera;
                        break;
                    case 1:
                        fileType = getString(R.string.video);
                        drawableResource = R.drawable.ic_videocam_black_24dp;
                        break;
                    case 2:
                        fileType = getString(R.string.audio) + " : " + message.caption;
                        drawableResource = R.drawable.ic_keyboard_voice_black_24dp;
                        ivMediaPreview.setVisibility(View.GONE);
                        break;
                }
                if (!message.caption.equals("")) {
                    fileType = "" + message.caption;
                }
                tvBody.setText(fileType);
                mGlide.load(drawableResource).into(tvMediaType);
                // prefer the thumbnail, fall back to the file itself
                Message.MediaMetadata mediaMetadata = message.mediaMetadataData;
                Object preview;
                // The thumbnail is used when metadata has one. Otherwise the file path itself is
                // loaded as the preview.
                if (mediaMetadata == null || (preview = mediaMetadata.thumbnails) == null) {
                    preview = message.relativeFilePath;
                }
                mGlide.load(preview)
                        .apply(((com.bumptech.glide.request.RequestOptions) new com.bumptech.glide.request.RequestOptions().frame(1000L)).transform(new CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(10)))
                        .into(ivMediaPreview);
            } else {
                ivMediaPreview.setVisibility(View.GONE);
                tvMediaType.setVisibility(View.GONE);
                tvBody.setText(message.mBodyToDisplay);

            }

            String senderName = getSenderName(message);
            tvTitle.setText(senderName);
            // The colour is derived from the first character, so the same sender name always gets
            // the same colour.
            int vcolor = ColorPalette.alternatePalette.colorFor(senderName.charAt(0));
            tvTitle.setTextColor(vcolor);
            findViewById(R.id.vertical_stripC).setBackgroundColor(vcolor);
            btnCancel.setOnClickListener(v -> hideReplyPreview());
        }
    }

    /**
     * This drops the unread marker, any pending reply and the typed text. Exceptions are only
     * logged, so the composer call never throws.
     */
    public void resetComposer() {
        try {
            if (unReadMarkerMessage != null) {
                if (mMessageList != null) {
                    mMessageList.remove(unReadMarkerMessage);
                }
            }
            unReadMarkerMessage = null;
            hideReplyPreview();
            mEditMessage.setText(new StringBuilder());
            showUnreadBadge();
        } catch (Exception exception) {
            timber.log.Timber.e(exception.toString(), new Object[0]);
        }
    }

    public final void hideReplyPreview() {
        /* remove mReplyUUID, otherwise it will keep it for every future message */
        mReplyUUID = "";
        TextView tvTitle = findViewById(R.id.tvReplyTitleC);
        TextView tvBody = findViewById(R.id.tvReplyDescriptionC);
        tvTitle.setText("");
        tvBody.setText("");
        rlMsgReply.setVisibility(View.GONE);
    }

    /**
     * A null list is ignored. Items of type h.a.p.b are added as downloaded files and h.a.p.d as
     * file messages. Other types are skipped.
     */
    public final void handleSharedData(List<h.a.p.a> list) {
        if (list == null) return;
        try {
            for (h.a.p.a item : list) {
                if (item instanceof h.a.p.b) mPresenter.addDownloadedFile((h.a.p.b) item, mReplyUUID);
                else if (item instanceof h.a.p.d) mPresenter.addFileMessage((h.a.p.d) item, mReplyUUID);
            }
            hideReplyPreview();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public abstract void startEditing(Message msg);

    @Override
    public void setTitle(String title) {
        if (getSupportActionBar() != null && title != null) getSupportActionBar().setTitle(title);
    }

    /**
     * The replacement list is copied into mMessageList under its lock, since the adapter is handed
     * this same list instance. A single error row counts as an empty list, so the update is
     * treated as a first fill.
     */
    public void setMessages(List<Message> messageList, Message newMessage) {
        synchronized (mMessageList) {
            // This is true only when the new list is longer, meaning messages were added rather
            // than reloaded or removed.
            boolean scrollLastMessage = mMessageList.size() < messageList.size();
            int appendedCount = mMessageList.size();
            if (appendedCount == 1 && mMessageList.get(0).isError())
                appendedCount = 0;
            mMessageList.clear();
            mMessageList.addAll(messageList);
            // The badge is left alone while a page load is in flight, so prepended history is not
            // counted as unread.
            if (isLoadEnabled)
                updateUnreadBadge(appendedCount, false);
            refreshUnreadMarker();
            mMessageAdapter.submitList(mMessageList, searchQuery);
            // In search mode the list is positioned one row above newMessage, or at it when it is
            // the first row, and that row is highlighted.
            if (startPosition > 0) {
                this.lastMessage = newMessage;
                int index = mMessageList.indexOf(newMessage);
                int pos = index > 0 ? index - 1 : index;
                mRecyclerMessage.scrollToPosition(pos);
                mMessageAdapter.highlightPosition = index;
            }
            // Only an outgoing newest message triggers the scroll. Received ones are handled
            // through the unread badge instead.
            if (appendedCount != 0 && scrollLastMessage && messageList.size() > 1) {
                if (!(messageList.get(messageList.size() - 1)).isReceived())
                    mRecyclerMessage.smoothScrollToPosition(messageList.size() - 1);
            }
        }
    }

    /**
     * This scans from the newest message backwards and counts received messages with read below 1.
     * The marker goes in right after the first message that breaks the run. Example: [sent A,
     * unread B, unread C] reaches A with a count of 2 and calls insertUnreadMarker(2, 1). The scan
     * stops early at any message with a transferable. If every message is an unread received one,
     * no marker is inserted.
     */
    public final void refreshUnreadMarker() {
        /* append unread message size */
        synchronized (mMessageList) {
            /* put unread number in a message */
            int unreadCount = 0;
            for (int i = mMessageList.size() - 1; i >= 0; i--) {
                Message message = mMessageList.get(i);
                if (message.transferable != null)
                    break;
                if (message.isReceived() && message.read < 1) {
                    unreadCount++;
                } else {
                    if (unreadCount > 0) {
                        insertUnreadMarker(unreadCount, i + 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * This holds both the activity monitor and the mMessageList lock. A new message is appended. A
     * received one feeds the unread badge, and a sent one drops the unread marker. A message
     * already in the list is replaced in place, and its row update is skipped while the item
     * animator's h() is true.
     */
    public synchronized void addMessage2(Message message) {
        synchronized (mMessageList) {
            int appendedCount = mMessageList.size();
            if (appendedCount == 1 && mMessageList.get(0).isError()) appendedCount = 0;
            if (!mMessageList.contains(message)) {
                mMessageList.add(message);

                refreshUnreadMarker();

                if (message.isReceived()) {
                    updateUnreadBadge(appendedCount, true);
                } else {
                    if (unReadMarkerMessage != null) {
                        if (mMessageList != null) {
                            mMessageList.remove(unReadMarkerMessage);
                        }
                    }
                    unReadMarkerMessage = null;
                }

                mMessageAdapter.submitList(mMessageList, null);

                if (!message.isReceived()) scrollToLastMessage();
            } else {
                int pos = mMessageList.indexOf(message);
                if (pos != -1) {
                    mMessageList.set(pos, message);
                    final RecyclerView.ItemAnimator itemAnimator = mRecyclerMessage.getItemAnimator();
                    if (!(itemAnimator != null && itemAnimator.isRunning())) {
                        mMessageAdapter.notifyItemChanged(pos, message);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. Codes 233 and 234 are the picker codes, and a
        // grant reopens the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 234 || requestCode == 233) {
                openUploadPreview(requestCode);
            }
        }
    }

    /**
     * When this screen is the task root or was opened with "MOVE_TO_MAIN", MainActivity is started
     * so back returns to the app rather than leaving it.
     */
    @Override
    public void onBackPressed() {
        if (mEmojiPopup != null && mEmojiPopup.isShowing())
            mEmojiPopup.dismiss();
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        if (isTaskRoot() || moveToMain) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finishAfterTransition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife binds the fields below.
        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        show_fab_2 = AnimationUtils.loadAnimation(this, R.anim.slide_to_right);
        hide_fab = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);

        if (getIntent() != null) {
            mConversationID = getIntent().getStringExtra("BUNDLE_CONVERSATION");

            // Shared text pre-fills the composer, and the controls switch as if the user had typed
            // it.
            if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
                mEditMessage.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                if (mBtnAttach.getVisibility() == View.VISIBLE) {
                    mBtnAttach.startAnimation(show_fab_2);
                    mBtnAttach.setVisibility(View.GONE);
                }
                mBtnSend.c(true);
            }
            moveToMain = getIntent().getBooleanExtra("MOVE_TO_MAIN", false);

            startPosition = getIntent().getIntExtra("BUNDLE_START_POSITION", 0);
            searchQuery = getIntent().getStringExtra("BUNDLE_SEARCH_QUERY");
        }

        mGlide = com.bumptech.glide.Glide.with(this);
        mMessageAdapter = new AudioController(this, mGlide);

        smoothScroller = new CenterScrollHelper(this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mMessageAdapter.chatPresenter = this.mPresenter;
        mRecyclerMessage.setAdapter(mMessageAdapter);
        mRecyclerMessage.addOnScrollListener(scrollListener);
        mRecyclerMessage.setLayoutManager(mLayoutManager);
        mRecyclerMessage.setHasFixedSize(false);
        mRecyclerMessage.addItemDecoration(new com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration(mMessageAdapter));

        mRecyclerMessage.setItemViewCacheSize(20);
        mRecyclerMessage.setDrawingCacheEnabled(true);
        mRecyclerMessage.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Take more recycled view pool
        RecyclerView.RecycledViewPool viewPool = mRecyclerMessage.getRecycledViewPool();
        viewPool.setMaxRecycledViews(R.layout.message_sent_text_new, 10);
        viewPool.setMaxRecycledViews(R.layout.message_received_text_new, 10);
        viewPool.setMaxRecycledViews(R.layout.message_sent_voice_new, 2);
        viewPool.setMaxRecycledViews(R.layout.message_received_voice_new, 2);
        viewPool.setMaxRecycledViews(R.layout.message_sent_file_new, 3);
        viewPool.setMaxRecycledViews(R.layout.message_received_file_new, 3);

        // swipe to reply
        ReplySwipeCallback replySwipeCallback = new ReplySwipeCallback(this, mMessageAdapter, holderPos -> {
            mMessageAdapter.lastSelectedPosition = holderPos;
            showReplyPreview();
        });
        androidx.recyclerview.widget.ItemTouchHelper touchHelper = new androidx.recyclerview.widget.ItemTouchHelper(replySwipeCallback);
        // attach the touch helper to the message list, detaching it from any previous one
        touchHelper.attachToRecyclerView(this.mRecyclerMessage);

        // Init dialog helper
        mDialogHelper = new DialogHelper(this);

        // These MIME types are accepted when the keyboard inserts images.
        this.mEditMessage.setRichContentType(new String[]{"image/png", "image/gif", "image/jpeg", "image/webp"});

        ViewGroup rootView = this.rootView;
        k.a0.a0.J(rootView, "The root View can't be null");
        com.vanniktech.emoji.listeners.OnEmojiPopupShownListener keyboardShowListener = () ->
                mBtnEmoji.setImageResource(R.drawable.ic_keyboard_black_24dp);

        com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener emojiIconListener = () ->
                mBtnEmoji.setImageResource(R.drawable.ic_insert_emoticon_24dp);

        EditMessage editMessage = this.mEditMessage;
        k.a0.a0.J(editMessage, "EditText can't be null");
        com.vanniktech.emoji.EmojiPopup emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView)
                .setOnEmojiPopupShownListener(keyboardShowListener)
                .setOnEmojiPopupDismissListener(emojiIconListener)
                .build(editMessage);
        mEmojiPopup = emojiPopup;

        // Tapping the unread badge leaves search mode and hides the badge.
        badgeUnreadCount.setOnClickListener(this::scrollToBottom);

        super.updateOngoingCallView();

        // listen for soft keyboard visibility changes
        net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener(this, this::onKeyboardChanged);

        mBtnSend.setRecordView(recordView);
        mBtnSend.setOnRecordClickListener(new e.i.a.d() { @Override public void onClick(View v) { resetComposer(); } });
        // Set Listeners
        recordView.setAudioDirectory(k.a0.a0.Z1(2));
        recordView.setOnRecordListener(recordListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * setIntent runs first in each branch, so later getIntent calls read the new extras.
     * "BUNDLE_CALL_TIME" only refreshes the call bar. ACTION_VIEW resets the list, unread count
     * and marker before loading the new conversation. Any other intent only updates the id and
     * refreshes the adapter.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("BUNDLE_CALL_TIME")) {
            setIntent(intent);
            super.updateOngoingCallView();
        } else if (intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_VIEW)) {
            setIntent(intent);
            mMessageList.clear();
            mUnreadCount = 0;
            unReadMarkerMessage = null;
            mConversationID = getIntent().getStringExtra("BUNDLE_CONVERSATION");
            mPresenter.loadConversation(mConversationID);
            onCallServiceReady();
        } else {
            setIntent(intent);
            mConversationID = getIntent().getStringExtra("BUNDLE_CONVERSATION");
            mMessageAdapter.notifyDataSetChanged();
        }
        handleIntentData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_all_media: {
                Intent allMediaIntent = new Intent(this, GridViewActivity.class);
                allMediaIntent.putExtra("BUNDLE_CONVERSATION", mConversationID);
                startActivity(allMediaIntent);
                break;
            }
            case R.id.menu_clear_history: {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(alertDialog.getContext().getText(R.string.conversation_clear_history));
                alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                    // The reply preview is cleared before the history is wiped, since the replied
                    // message is deleted with it.
                    hideReplyPreview();
                    mPresenter.resetComposer();
                });
                alertDialog.create().show();
                break;
            }

            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The editor listeners are removed here and added back in onResume, so the two methods have to
     * stay paired. Audio playback also stops when the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        QTConnectService service = QTConnectService.instance;
        if (service != null) {
            service.notificationHelper.setCurrentConversation(null);
        }
        mPresenter.unbindService();
        mEditMessage.setOnEditorActionListener(null);
        mEditMessage.setKeyboardListener(null);
        mMessageAdapter.stopIfPlaying();
    }

    /**
     * In search mode the unread count is zeroed and results are loaded starting from
     * startPosition. Otherwise the stored messages are drawn. Only PrivateChatActivity adds the
     * "CONVERSATION OPENED" action and the conversation id to the service intent, and only when
     * the id is non-empty.
     */
    @Override
    public void onCallServiceReady() {
        int position = startPosition;
        if (position > 0) {
            ChatPresenter presenter = mPresenter;
            List<Message> list = new ArrayList<>();
            Conversation conversation = presenter.conversation;
            if (conversation != null) {
                conversation.unreadCount = 0;
                MessageService messageService = presenter.messageService;
                MessageListener listener = result -> presenter.sendMessages(list, result);
                messageService.executor.execute(() -> messageService.loadSearchMessages(position, conversation, listener));
            }
        } else {
            mPresenter.markConversationRead();
        }
        mPresenter.bindService();
        super.updateOngoingCallView();
        handleIntentData();
        Intent serviceIntent = new Intent(getApplicationContext(), QTConnectService.class);
        if (this instanceof PrivateChatActivity) {
            if (mConversationID != null && !mConversationID.isEmpty()) {
                serviceIntent.setAction("CONVERSATION OPENED");
                serviceIntent.putExtra("BUNDLE_CONVERSATION", mConversationID);
            }
        }
        androidx.core.content.ContextCompat.startForegroundService(this, serviceIntent);
        // send a file shared into the conversation
        if (getIntent().hasExtra("SHARE_FILE_URI")) {
            Uri uri = getIntent().getParcelableExtra("SHARE_FILE_URI");
            String caption = getIntent().hasExtra("caption") ? getIntent().getStringExtra("caption") : "";
            mThreadPool.execute(() -> {
                mPresenter.addPickedFile(uri, caption, false, mReplyUUID, null);
                hideReplyPreview();
            });
            // The extra is removed after dispatch because onCallServiceReady runs again from
            // onStart and onNewIntent. Keeping it would send the shared file a second time.
            getIntent().removeExtra("SHARE_FILE_URI");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a transient focus loss stops playback. Other focus changes are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) mMessageAdapter.stopIfPlaying();
    }

    public final void handleIntentData() {
        if (getIntent() == null || getIntent().getExtras() == null) return;
        if (getIntent().hasExtra("DATA")) {
            mThreadPool.execute(() -> {
                ArrayList<h.a.p.a> data = getIntent().getExtras().getParcelableArrayList("DATA");
                handleSharedData(data);
                // "DATA" is dropped once handled so that later calls from onNewIntent or
                // onCallServiceReady do not add the same files again.
                getIntent().removeExtra("DATA");
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mEditMessage.setKeyboardListener(this);
        mEditMessage.setOnEditorActionListener(editorActionListener);
        mPresenter.loadConversation(mConversationID);
        // The chat shown is the current conversation: its new messages are read here, not
        // notified, until onPause clears it.
        QTConnectService service = QTConnectService.instance;
        if (service != null) {
            service.notificationHelper.setCurrentConversation(mPresenter.conversation);
        }
        mPresenter.bindService();
    }

    /**
     * When the service is already bound, the load path runs right away on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (serviceBound) {
            onCallServiceReady();
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    /**
     * The trimmed draft and the current time are saved on the conversation before
     * the conversation is saved. While recordView.O is set, the recording view and its chronometer are
     * reset.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mEmojiPopup != null && mEmojiPopup.isShowing()) mEmojiPopup.dismiss();
        mMessageAdapter.highlightPosition = -1;
        if (mPresenter != null) {
            Editable editable = mEditMessage.getText();
            if (editable != null) {
                String draft = editable.toString().trim();
                Conversation conversation = mPresenter.conversation;
                if (conversation != null) {
                    conversation.draftText = draft;
                }
                long now = System.currentTimeMillis();
                Conversation current = mPresenter.conversation;
                if (current != null) {
                    current.lastSeen = now;
                }
                if (current != null) current.save();
            }
        }

        if(recordView.O) {
            mBtnSend.setBackgroundResource(0);
            recordView.k(true);
            mBtnSend.d();
            recordView.g(recordView.J, null);
            recordView.b();
            recordView.a();
            recordView.c(mBtnSend);
            recordView.q.setBase(SystemClock.elapsedRealtime());
            recordView.q.stop();
        }
    }

    public final e.i.a.b recordListener = new e.i.a.b() {
        @Override
        public void b(int id) {
            runOnUiThread(() -> recordView.i());
        }

        @Override
        public void c() {
            runOnUiThread(() -> recordView.h());
        }

        // The recording is sent as a file message with the formatted result.r as its caption and
        // the third flag set to true. The pending reply is cleared afterwards.
        @Override
        public void d(e.i.a.s_2 result) {
            QTConnectFile qtConnectFile = new QTConnectFile(result.p);
            mPresenter.addPickedFile(Uri.fromFile(qtConnectFile), TimeUtilsKt.formatDuration(result.r), true, mReplyUUID, qtConnectFile);
            hideReplyPreview();
            mEditMessage.requestFocus();
        }
    };

    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.findItem(R.id.action_reply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_copy).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.action_retract).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.findItem(R.id.action_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // startEditing takes the row at lastSelectedPosition. Focus and the soft keyboard
                // follow, and the action mode is closed last.
                case R.id.action_edit: {
                    startEditing(mMessageList.get(mMessageAdapter.lastSelectedPosition));
                    // show keyboard
                    mEditMessage.requestFocus();
                    mEditMessage.setSelection(mEditMessage.getText().length());
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
                    }
                    // close action mode
                    ActionMode aMode = mMessageAdapter.actionMode;
                    if (aMode != null) {
                        aMode.finish();
                    }
                    return true;
                }
                // The action mode is closed before the preview opens. onDestroyActionMode keeps
                // lastSelectedPosition, which showReplyPreview reads.
                case R.id.action_reply: {
                    // close action mode
                    ActionMode aMode = mMessageAdapter.actionMode;
                    if (aMode != null) {
                        aMode.setTitle("");
                        mMessageAdapter.actionMode.finish();
                    }
                    showReplyPreview();
                    return true;
                }
                case R.id.action_info: {
                    Conversation conversation = mPresenter.conversation;
                    if (conversation != null) {
                        Intent intent = new Intent(ChatActivity.this, MessageInfoActivity.class);
                        intent.putExtra("BUNDLE_CONVERSATION", conversation.uuid);
                        intent.putExtra("BUNDLE_MESSAGE", mMessageList.get(mMessageAdapter.lastSelectedPosition).uuid);
                        startActivity(intent);
                    }
                    return true;
                }
                case R.id.action_delete: {
                    mDialogHelper.showDialog("", getResources()
                            .getQuantityString(R.plurals.conversation_delete_messages,
                                    mMessageAdapter.selectedMessages.size(), mMessageAdapter.selectedMessages.size()),
                            getString(R.string.delete_confirm_yes),
                            getString(R.string.cancel), R.id.action_delete, false);
                    return true;
                }
                case R.id.action_share: {
                    shareMessages(ChatActivity.this);
                    return true;
                }
                case R.id.action_copy: {
                    copyMessages(ChatActivity.this);
                    return true;
                }
                case R.id.action_forward: {
                    forwardMessages(ChatActivity.this);
                    return true;
                }
                case R.id.action_retract: {
                    showRetractConfirm(ChatActivity.this);
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMessageAdapter.actionMode = null;
            mMessageAdapter.selectionMode = false;
            // A new list is assigned here instead of clearing the old one. onPositiveClick hands
            // the old list to the delete task and then finishes the action mode, so the task still
            // sees the selection when it runs.
            mMessageAdapter.selectedMessages = new ArrayList<>();
            mMessageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onPositiveClick(int resId) {
        if (resId == R.id.action_delete) {
            // This captures the list reference before aMode.finish() below. onDestroyActionMode
            // swaps in a fresh list rather than emptying this one, so the delete task still
            // receives the selected messages.
            List<Message> selectedMessages = mMessageAdapter.selectedMessages;
            MessageService messageService = mPresenter.messageService;
            messageService.executor.execute(() -> messageService.deleteMessages(selectedMessages));
        }
        ActionMode aMode = mMessageAdapter.actionMode;
        if (aMode != null) {
            aMode.finish();
        }
    }

    /**
     * The group dialog includes AppConfig.retractTimeLimit in its text. The private dialog has no
     * limit.
     */
    public static void showRetractConfirm(ChatActivity activity) {
        if (activity instanceof GroupChatActivity) {
            String message = activity.getResources()
                    .getString(R.string.chat_retract_group_message, AppConfig.retractTimeLimit);
            activity.mDialogHelper.showDialog("", message, activity.getString(R.string.retract_confirm_yes),
                    activity.getString(R.string.cancel), R.id.action_retract, false);
        } else {
            String message = activity.getResources().getString(R.string.chat_retract_message);
            activity.mDialogHelper.showDialog("", message, activity.getString(R.string.retract_confirm_yes),
                    activity.getString(R.string.cancel), R.id.action_retract, false);
        }
    }

    /**
     * The result comes back under FORWARD_MESSAGES_REQUEST_CODE, and onActivityResult then clears
     * the selection.
     */
    public static void forwardMessages(ChatActivity activity) {
        Intent forwardIntent = new Intent(activity, ContactPickerActivity.class);
        forwardIntent.putExtra("forward", true);
        forwardIntent.putParcelableArrayListExtra("BUNDLE_MESSAGE", (ArrayList) activity.mMessageAdapter.selectedMessages);
        activity.startActivityForResult(forwardIntent, FORWARD_MESSAGES_REQUEST_CODE);
    }

    @Override
    public void onNegativeClick(int resId) { }

    @Override
    public void onTypingStopped() { }

    /**
     * A status of 2 or below shows the remote name. That is the display name unless it is empty or
     * isServerName is set, in which case the remote pin is used. In mode 0 the contact's display
     * name overrides both. Higher statuses show the "you" string.
     */
    public final String getSenderName(Message message) {
        String senderName = message.remoteQTPin;
        if (message.status <= 2) {
            if (!message.displayName.isEmpty()) {
                senderName = message.isServerName ? message.remoteQTPin : message.displayName;
            }
            Conversation conversation = mPresenter.conversation;
            if (conversation.mode == 0) {
                senderName = conversation.loadContact().getDisplayName();
            }
        } else {
            senderName = getString(R.string.text_you);
        }
        return senderName;
    }

    /**
     * A single text message is shared as its bare body. Several are each prefixed with time and
     * sender, one per line. The first file in the selection is shared on its own and ends the
     * method, so text collected before it is not sent.
     */
    public static void shareMessages(ChatActivity activity) {
        Intent returnIntent = new Intent();
        StringBuilder textContent = new StringBuilder();
        for (Message message : activity.mMessageAdapter.selectedMessages) {
            if (!message.isFile()) {
                if (activity.mMessageAdapter.selectedMessages.size() == 1) {
                    textContent.append(message.body);
                } else {
                    String title = TimeUtilsKt.formatDateWithTime(activity, message.timeCreation)
                            + activity.getSenderName(message) + ": " + message.body + "\n";
                    textContent.append(title);
                }
            } else {
                Intent shareIntent = AppUtils.buildFileShareIntent(activity, message);
                if (shareIntent != null) {
                    activity.startActivity(Intent.createChooser(shareIntent,
                            activity.getResources().getText(R.string.share_with)));
                } else {
                    activity.showShortResourceToastOnUiThread(R.string.file_share_error_file_not_exist);
                }
                return;
            }
        }

        returnIntent.putExtra(Intent.EXTRA_TEXT, textContent.toString());
        returnIntent.setType("text/plain");
        returnIntent.setAction(Intent.ACTION_SEND);
        activity.startActivity(Intent.createChooser(returnIntent,
                activity.getResources().getText(R.string.share_with)));
    }

    /**
     * The same formatting as sharing is used, but files are copied by their body text as well, and
     * nothing ends the loop early.
     */
    public static void copyMessages(ChatActivity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        StringBuilder textContent = new StringBuilder();
        for (Message message : activity.mMessageAdapter.selectedMessages) {
            if (activity.mMessageAdapter.selectedMessages.size() == 1) {
                textContent.append(message.body);
            } else {
                String title = TimeUtilsKt.formatDateWithTime(activity, message.timeCreation)
                        + activity.getSenderName(message) + ": " + message.body + "\n";
                textContent.append(title);
            }
        }
        ClipData clip = ClipData.newPlainText("" + activity.getString(R.string.app_name), textContent.toString());
        clipboard.setPrimaryClip(clip);
        int count = activity.mMessageAdapter.selectedMessages.size();
        String toast = count == 1 ? "message copied" : count + " messages copied";
        activity.showTextToastOnUiThread(toast, Toast.LENGTH_SHORT);
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setLoadEnabled(ChatActivity activity, boolean loadEnabled) {
        return activity.isLoadEnabled = loadEnabled;
    }
}
