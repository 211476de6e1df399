package app.chat.groupchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;

import app.eventbus.AppUtils;

import q.v.c.j_2;

import q.v.c.t_2;

public final class ErrorShowRunnable implements Runnable {

    public final GroupChatActivity activity;
    public final t_2 errorMessage;

    public ErrorShowRunnable(GroupChatActivity activity, t_2 errorMessage) {
        this.activity = activity;
        this.errorMessage = errorMessage;
    }

    /**
     * Replaces the bottom editor and send button with the rlEditorError panel. 8 is View.GONE and
     * 0 is View.VISIBLE. HideErrorRunnable reverses exactly these changes.
     */
    @Override
    public final void run() {
        ViewGroup mBottomEditor = GroupChatActivity.getBottomEditor(activity);
        j_2.d(mBottomEditor, "mBottomEditor");
        mBottomEditor.setVisibility(8);
        ImageView mBtnSend = activity.mBtnSend;
        j_2.d(mBtnSend, "mBtnSend");
        mBtnSend.setVisibility(8);
        View errorView = activity.findViewById(R.id.rlEditorError);
        j_2.d(errorView, "findViewById<View>(R.id.rlEditorError)");
        errorView.setVisibility(0);
        TextView errorTv = (TextView) activity.findViewById(R.id.tv_chat_error);
        j_2.d(errorTv, "errorTv");
        // The text is the string resource that errorMessage refers to, rendered as HTML.
        errorTv.setText(AppUtils.fromHtml(activity.getString(errorMessage.o)));
    }
}
