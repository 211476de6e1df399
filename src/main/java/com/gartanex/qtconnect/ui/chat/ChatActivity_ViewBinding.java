/*
 * Binds the chat screen's views onto a ChatActivity and wires debounced clicks. The emoji button
 * toggles the emoji popup, the attach and media buttons call openUploadPreview with different
 * codes, the toolbar calls the presenter's onDetach, and the ongoing-call strip opens CallActivity
 * and finishes the chat screen. No reference to the activity is kept. The handlers read
 * mEmojiPopup and mPresenter only when clicked, so those must be set by then.
 */
package com.gartanex.qtconnect.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.creativityapps.badgedimageviews.BadgedSquareImageView;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.ui.chat.views.EditMessage;


import k.a0.a0;

public class ChatActivity_ViewBinding implements Unbinder {

    public ChatActivity_ViewBinding(final ChatActivity chatActivity, View view) {

        View view1 = view;

        // Each required lookup throws during binding if the id is absent or the view is not of the
        // requested type.
        chatActivity.mRecyclerMessage = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.messages_view, "field 'mRecyclerMessage'", RecyclerView.class);

        chatActivity.mEditMessage = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.edit_message, "field 'mEditMessage'", EditMessage.class);

        chatActivity.recordView = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.record_view, "field 'recordView'", RecordView.class);

        chatActivity.mBtnSend = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.btn_send, "field 'mBtnSend'", RecordButton.class);

        View emojiButton = butterknife.internal.Utils.findRequiredView(view1, R.id.btn_emoji, "field 'mBtnEmoji' and method 'onEmojiButtonClick'");

        chatActivity.mBtnEmoji = butterknife.internal.Utils.castView(emojiButton, R.id.btn_emoji, "field 'mBtnEmoji'", ImageButton.class);

        // The debouncing listener drops a click that arrives before the next frame re-enables
        // clicks, so a double tap fires the handler only once.
        emojiButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Opens the emoji popup once the soft keyboard is shown, or dismisses it
                chatActivity.mEmojiPopup.toggle();
            }
        });

        View attachButton = butterknife.internal.Utils.findRequiredView(view1, R.id.btn_attach, "field 'mBtnAttach' and method 'onAttachmentClick'");

        chatActivity.mBtnAttach = butterknife.internal.Utils.castView(attachButton, R.id.btn_attach, "field 'mBtnAttach'", ImageButton.class);

        attachButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Differs from the media button only in the code passed to openUploadPreview, 234
                // here against 233.
                chatActivity.openUploadPreview(234);
            }
        });

        View mediaButton = butterknife.internal.Utils.findRequiredView(view1, R.id.btn_media, "field 'mBtnMedia' and method 'onMediaAttachmentClick'");

        // The cast only checks that the view is an ImageButton; the result is discarded, so
        // mBtnMedia is not assigned by this binding.
        butterknife.internal.Utils.castView(mediaButton, R.id.btn_media, "field 'mBtnMedia'", ImageButton.class);

        mediaButton.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chatActivity.openUploadPreview(233);
            }
        });

        // The root view and the three containers below are bound without listeners.
        chatActivity.rootView = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.main_activity_root_view, "field 'rootView'", ViewGroup.class);

        chatActivity.badgeUnreadCount = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.unread_badge, "field 'badgeUnreadCount'", BadgedSquareImageView.class);

        chatActivity.mBottomEditor = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.rlEditor, "field 'mBottomEditor'", ViewGroup.class);

        chatActivity.rlMsgReply = butterknife.internal.Utils.findRequiredViewAsType(view1, R.id.rlMsgreply, "field 'rlMsgReply'", ViewGroup.class);

        // Bound only for its click; no field receives the toolbar.
        View toolbar = butterknife.internal.Utils.findRequiredView(view1, R.id.toolbar, "method 'onToolBarClicked'");
        toolbar.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                chatActivity.mPresenter.onDetach();
            }
        });

        // The strip is looked up as a plain View, so any view type under this id works.
        View callStrip = butterknife.internal.Utils.findRequiredView(view1, R.id.view_call_ongoing, "method 'onCallStripClicked'");
        callStrip.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                Intent intent = new Intent(chatActivity, CallActivity.class);
                intent.putExtra("BUNDLE_CALL_TIME", 0L);
                // Finishing after starting the call screen removes the chat screen, so going back
                // from the call does not return to this instance.
                chatActivity.startActivity(intent);
                chatActivity.finish();
            }
        });

    }

    @Override
    public void unbind() {
        throw new IllegalStateException("Bindings already cleared.");
    }
}
