/*
 * Swaps the group chat's message composer for an error panel: run() hides the bottom editor and
 * the send button, shows rlEditorError and fills tv_chat_error with a string resource rendered
 * from HTML. Because the message sits in a Ref.IntRef, the resource id is read when run()
 * executes, not when the runnable is built. HideErrorRunnable undoes these visibility changes, and
 * run() must execute on the UI thread since it changes views.
 */
package app.chat.groupchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;

import app.eventbus.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;

public final class ErrorShowRunnable implements Runnable {

    public final GroupChatActivity activity;
    /**
     * element holds a string resource id, which run() passes to getString.
     */
    public final Ref.IntRef errorMessage;

    public ErrorShowRunnable(GroupChatActivity activity, Ref.IntRef errorMessage) {
        this.activity = activity;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        ViewGroup mBottomEditor = GroupChatActivity.getBottomEditor(activity);
        Intrinsics.checkNotNullExpressionValue(mBottomEditor, "mBottomEditor");
        mBottomEditor.setVisibility(View.GONE);
        ImageView mBtnSend = activity.mBtnSend;
        Intrinsics.checkNotNullExpressionValue(mBtnSend, "mBtnSend");
        mBtnSend.setVisibility(View.GONE);
        View errorView = activity.findViewById(R.id.rlEditorError);
        Intrinsics.checkNotNullExpressionValue(errorView, "findViewById<View>(R.id.rlEditorError)");
        errorView.setVisibility(View.VISIBLE);
        TextView errorTv = (TextView) activity.findViewById(R.id.tv_chat_error);
        Intrinsics.checkNotNullExpressionValue(errorTv, "errorTv");
        errorTv.setText(AppUtils.fromHtml(activity.getString(errorMessage.element)));
    }
}
