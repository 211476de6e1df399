/*
 * View contract for a message list: it can show a list of messages and, through ToastDisplay,
 * toasts.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.model.Message;

import java.util.List;

import app.base.ToastDisplay;

public interface MessageListView  extends ToastDisplay {
    void showMessages(List<Message> messages);
}
