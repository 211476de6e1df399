/*
 * View contract for the one-to-one chat, adding a contact alert, a contact details screen and a
 * chat refresh to ChatView.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.model.Contact;

import app.ui.chat.ChatView;

public interface PrivateChatView extends ChatView {
    public void showAlert(int warning, String contactName, String contactPhone);

    public void showContactDetails(Contact contact);

    public void refreshChat();
}
