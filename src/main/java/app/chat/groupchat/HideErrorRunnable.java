/*
 * Reverses ErrorShowRunnable on the group chat screen: it hides the rlEditorError panel and brings
 * back the bottom editor and the send button. Only visibility changes, so the tv_chat_error text
 * stays in place for the next time the panel is shown. run() touches views, so it must run on the
 * UI thread.
 */
package app.chat.groupchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HideErrorRunnable implements Runnable {

    public final GroupChatActivity activity;

    public HideErrorRunnable(GroupChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        View errorView = activity.findViewById(R.id.rlEditorError);
        Intrinsics.checkNotNullExpressionValue(errorView, "findViewById<View>(R.id.rlEditorError)");
        errorView.setVisibility(View.GONE);
        ViewGroup mBottomEditor = GroupChatActivity.getBottomEditor(activity);
        Intrinsics.checkNotNullExpressionValue(mBottomEditor, "mBottomEditor");
        mBottomEditor.setVisibility(View.VISIBLE);
        ImageView mBtnSend = activity.mBtnSend;
        Intrinsics.checkNotNullExpressionValue(mBtnSend, "mBtnSend");
        mBtnSend.setVisibility(View.VISIBLE);
    }
}
