/*
 * Shows a dialog on the group chat screen with the chat_lost_msg_info string and one OK button
 * that only closes it. As a Runnable it can be handed to a handler or runOnUiThread, and run()
 * must execute on the UI thread because it shows a dialog.
 */
package app.chat.groupchat;

import androidx.appcompat.app.AlertDialog;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;

public final class ChatLostDialogRunnable implements Runnable {

    public final GroupChatActivity activity;

    public ChatLostDialogRunnable(GroupChatActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void run() {

        // The activity is the dialog's context, so it must still be alive when run() executes.
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(
                activity
        );

        String message = activity.getString(
                R.string.chat_lost_msg_info);

        // message and a plain "OK" button without a listener
        alertdialog.setMessage(message);
        alertdialog.setPositiveButton("OK", null);

        alertdialog.show();

    }
}
