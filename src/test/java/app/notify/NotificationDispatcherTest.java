package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** Notifications of new messages while the app is in the background, and their clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class NotificationDispatcherTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    private static PrivateChatActivity chat;

    /** Peer step: sends the text args[1] to the contact args[0] from their chat screen. */
    public static String send(String[] args) {
        if (chat == null) {
            Conversation conversation = QTConnectApp.instance.appComponent.messageService()
                    .getOrCreateConversationFor(Account.instance.roster.findContact(args[0]));
            Intent intent = new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid);
            chat = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
            Device.pump();
        }
        chat.mEditMessage.setText(args[1]);
        chat.mBtnSend.performClick();
        Device.pump();
        return args[1];
    }

    /** Peer step: waits until the sent text args[0] is read by its receiver; returns its status. */
    public static String status(String[] args) {
        Device.waitFor(args[0] + " read", () -> SQLite.select().from(Message.class).where(Message_Table.body.eq(args[0])).querySingle().status == 9);
        return "9";
    }

    private static NotificationManager manager() {
        return (NotificationManager) ApplicationProvider.<Application>getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification posted(int id) {
        for (StatusBarNotification shown : manager().getActiveNotifications()) {
            if (shown.getId() == id) return shown.getNotification();
        }
        return null;
    }

    /** The chat notification with the given title, or null. */
    private static Notification chat(String title) {
        for (StatusBarNotification shown : manager().getActiveNotifications()) {
            if (title.equals(text(shown.getNotification(), Notification.EXTRA_TITLE))) return shown.getNotification();
        }
        return null;
    }

    private static String text(Notification notification, String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void messagesInTheBackgroundAreNotifiedSummarisedAndClearedWhenTheChatOpens() {
        MainActivity main = Device.login(RULE, "3000000801");
        try (Peer b = Peer.start(RULE, "3000000802")) {
            ContactsTest.becomeContacts(b, "Bee", "Ann");
            // Home: the main screen goes to the background
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            assertTrue(!QTConnectApp.instance.isInForeground);

            b.run(NotificationDispatcherTest.class, "send", "3000000801", "hello Ann");
            Device.waitFor("the message is notified", () -> chat("Bee") != null);
            assertEquals("1 message", text(chat("Bee"), Notification.EXTRA_TEXT));

            b.run(NotificationDispatcherTest.class, "send", "3000000801", "are you there?");
            Device.waitFor("the second message is counted", () -> "2 messages".equals(text(chat("Bee"), Notification.EXTRA_TEXT)));
            Notification summary = posted(100);
            assertNotNull("a summary", summary);
            assertEquals("2 messages in 1 chat", text(summary, Notification.EXTRA_SUB_TEXT));

            // a second chat, with an id that is not a contact, is notified after Bee's
            Conversation other = new Conversation("3000000803", 0);
            Message hello = new Message(other, "hello", 2, 0);
            other.addMessage(hello);
            QTConnectService.instance.notificationHelper.onMessageReceived(hello);
            Device.waitFor("the second chat is notified", () -> chat("3000000803") != null);

            // The user taps Bee's notification: the chat opens and its notification goes
            Intent tapped = shadowOf(chat("Bee").contentIntent).getSavedIntent();
            PrivateChatActivity open = Robolectric.buildActivity(PrivateChatActivity.class, tapped).setup().get();
            Device.waitFor("Bee's notification is cleared", () -> chat("Bee") == null);
            // the second chat is read as its screen opens it: its notification and the summary go
            QTConnectService.instance.notificationHelper.removeConversation(other);
            Device.waitFor("the notifications are cleared", () -> chat("3000000803") == null && posted(100) == null);
            // a pause and resume of the open chat leaves the app in the foreground
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(open);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(open);
            assertTrue(QTConnectApp.instance.isInForeground);

            // In the chat that is open, the next message is shown and read, not notified
            b.run(NotificationDispatcherTest.class, "send", "3000000801", "still there?");
            assertEquals("9", b.run(NotificationDispatcherTest.class, "status", "still there?"));
            Device.waitFor("shown in the open chat", () -> open.mMessageList.stream().anyMatch(m -> "still there?".equals(m.body)));
            assertNull(chat("Bee"));
        }
    }
}
