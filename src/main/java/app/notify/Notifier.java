/*
 * Contract for the notification code, implemented by NotificationDispatcher. Callers report
 * incoming messages and closed conversations, set the conversation on screen so its messages raise
 * no notification, show or cancel call, missed-call, friend-request, update and service
 * notifications, and reach the notification manager, the message channel and a refreshed channel
 * ID.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;

public interface Notifier {
    Conversation getCurrentConversation();
    void setCurrentConversation(Conversation conversation);

    void onMessageReceived(Message message);

    void removeConversation(Conversation conversation);

    NotificationChannel getNotificationChannel();

    void showServiceNotification(Account account);

    Notification buildServiceNotification(Account account);

    void showFriendRequestNotification(Contact requestingContact);

    void cancelFriendRequest();

    String refreshChannelId();

    void showMissedCallNotification(Contact from, byte[] qTPublicKey, boolean notifyAlice);

    void showUpdateNotification();

    NotificationManager getNotificationManager();

    void resetMissedCalls();

    void cancelCallNotification();

    void showCallNotification(Contact from, byte[] qTPublicKey, boolean notifyAlice);

    void clear();

}
