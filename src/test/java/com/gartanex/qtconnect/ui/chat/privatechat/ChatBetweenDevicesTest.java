/*
 * Runs one-to-one chats end to end between this device and peers started with Peer.start. Each
 * test logs an account in, makes each peer a contact and opens the chat through openChat. The
 * public static methods that take String[] are peer steps: the local test runs them on a peer
 * through Peer.run, naming this class and the method, and asserts on the string they return. The
 * static chat field is the state these steps share: openChat, openChatOf and openFromTab set it,
 * and send, type and listedTwice read it, so a peer step needs an earlier step to open a chat on
 * that same peer. Message lists travel back as one string of bodies joined by "|", so a whole list
 * is checked with a single assertEquals.
 */
package com.gartanex.qtconnect.ui.chat.privatechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.contackpicker.ContactPickerActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** One-to-one chat between two devices over the stand-in's broker: A is this JVM, B a peer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ChatBetweenDevicesTest {
    /**
     * JUnit applies this one rule around the whole class, so all three tests and the peers they
     * start use the same backend.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();
    /**
     * Each test logs in with its own pins (this one A and B, the others the 3000000221 and
     * 3000000231 ranges), so accounts and contacts never overlap on the shared backend.
     */
    static final String A = "3000000211", B = "3000000212";
    /** The chat open on this device (on the peer: the peer's open chat). */
    static PrivateChatActivity chat;

    /**
     * Try-with-resources closes peer b when the test ends, including when an assertion fails
     * midway.
     */
    @Test
    public void textReceiptsTypingReplyRetractDeleteAndClearBetweenTwoDevices() {
        try (Peer b = Peer.start(RULE, B)) {
            MainActivity main = Device.login(RULE, A);
            // The peer later finds A's row in its tabs by the name "Abe" given here.
            ContactsTest.becomeContacts(b, "Bea", "Abe");
            chat = openChat(B);

            send("hello");
            send("second");
            // awaitMessages runs on B and returns B's stored texts from A in creation order once
            // there are exactly two.
            assertEquals("hello|second", b.run(ChatBetweenDevicesTest.class, "awaitMessages", A, "2"));
            // chatsTab is called twice: the first result is only the failure message, so a failure
            // shows what B's chats tab drew, and the second is checked for a "2".
            assertTrue(b.run(ChatBetweenDevicesTest.class, "chatsTab"), b.run(ChatBetweenDevicesTest.class, "chatsTab").contains("2"));
            // Only hello is waited for; second was sent after it, so it is expected to have
            // reached the same status 8 with no extra wait.
            Device.waitFor("hello delivered", () -> status("hello") >= 8);
            assertEquals(8, status("second"));

            // B opens the chat from the chats tab: both texts drawn at once
            assertEquals("name|hello|second", b.run(ChatBetweenDevicesTest.class, "openFromTab", "chats", "Abe"));
            // B opening the chat is what moves both texts to 9, the status this test waits for
            // under the label "read".
            Device.waitFor("hello and second read", () -> status("hello") == 9 && status("second") == 9);

            // Text set in B's composer with no send must show on A as a subtitle containing
            // "typing"; the subtitle is null until then, so it is null-checked before toString.
            b.run(ChatBetweenDevicesTest.class, "type", "typ");
            Device.waitFor("B typing shown", () -> chat.getSupportActionBar().getSubtitle() != null
                    && chat.getSupportActionBar().getSubtitle().toString().contains("typing"));

            // The peer step send waits until "from bea" is stored and drawn on B before A starts
            // waiting for it.
            b.run(ChatBetweenDevicesTest.class, "send", "from bea");
            Device.waitFor("B's message shown", () -> PrivateChatActivityTest.find(chat.mRecyclerMessage, "from bea") != null);
            // B's chat was made when hello came, stamped later than hello: paging older messages in lists none twice
            assertEquals("", b.run(ChatBetweenDevicesTest.class, "listedTwice", "from bea"));
            // The reply action on B's message makes "answer" quote it, and quoteOf on B follows
            // the received message's parentMsgId back to the quoted body.
            PrivateChatActivityTest.select(chat, "from bea");
            PrivateChatActivityTest.action(chat, R.id.action_reply);
            send("answer");
            assertEquals("from bea", b.run(ChatBetweenDevicesTest.class, "quoteOf", A, "answer"));
            // received and sent below the last text; B's read receipt redraws the chat in the same order
            assertEquals("name|hello|second|from bea|answer", rows(chat.mMessageList));
            // The same rows are checked again after the status change to 9 so that the redraw is
            // seen to keep the order.
            Device.waitFor("answer read", () -> status("answer") == 9);
            assertEquals("name|hello|second|from bea|answer", rows(chat.mMessageList));

            PrivateChatActivityTest.select(chat, "hello");
            PrivateChatActivityTest.action(chat, R.id.action_retract);
            PrivateChatActivityTest.yes();
            Device.waitFor("hello retracted here", () -> PrivateChatActivityTest.stored("hello") == null);
            // Retracting hello removes it on B as well, so B's three remaining texts no longer
            // include it.
            assertEquals("second|from bea|answer", b.run(ChatBetweenDevicesTest.class, "awaitMessages", A, "3"));
            Device.waitFor("B's delete receipt ends the wait", () -> PrivateChatActivityTest.stored(Message.RETRACT_OUTGOING) != null);

            // Delete removes answer only on A; the last assertion shows B still holds it.
            PrivateChatActivityTest.select(chat, "answer");
            PrivateChatActivityTest.action(chat, R.id.action_delete);
            PrivateChatActivityTest.yes();
            Device.waitFor("answer deleted here", () -> PrivateChatActivityTest.stored("answer") == null);

            shadowOf(chat).clickMenuItem(R.id.menu_clear_history);
            PrivateChatActivityTest.yes();
            Device.waitFor("A's chat cleared", () -> PrivateChatActivityTest.stored("second") == null);
            // After clearing, A's chat with B has no stored text messages, so bodies returns the
            // empty string.
            assertEquals("", bodies(B));
            // Clearing history on A leaves B's copy unchanged, still the same three texts.
            assertEquals("second|from bea|answer", b.run(ChatBetweenDevicesTest.class, "awaitMessages", A, "3"));
        }
    }

    /**
     * Edit refills A's composer with the selected text; sending the changed text reaches B as a
     * new message, so B holds both versions in order, and opening from the contacts tab draws them
     * under the name row.
     */
    @Test
    public void editRefillsTheComposerAndTheChangedTextReachesB() {
        try (Peer b = Peer.start(RULE, "3000000222")) {
            Device.login(RULE, "3000000221");
            ContactsTest.becomeContacts(b, "Bea", "Abe");
            chat = openChat("3000000222");
            send("see you at 5");
            PrivateChatActivityTest.select(chat, "see you at 5");
            assertTrue(chat.mMessageAdapter.actionMode.getMenu().findItem(R.id.action_edit).isVisible());
            PrivateChatActivityTest.action(chat, R.id.action_edit);
            assertEquals("see you at 5", chat.mEditMessage.getText().toString());
            send(chat.mEditMessage.getText().toString().replace("5", "6"));
            assertEquals("see you at 5|see you at 6", b.run(ChatBetweenDevicesTest.class, "awaitMessages", "3000000221", "2"));
            assertEquals("name|see you at 5|see you at 6", b.run(ChatBetweenDevicesTest.class, "openFromTab", "contacts", "Abe"));
        }
    }

    /**
     * The forward action opens the contact picker; picking Cat's row and pressing next sends the
     * text to C, which then holds its own "hi abe" first and the forwarded text second.
     */
    @Test
    public void aMessageForwardedThroughThePickerReachesCsDevice() {
        try (Peer b = Peer.start(RULE, "3000000232"); Peer c = Peer.start(RULE, "3000000233")) {
            Device.login(RULE, "3000000231");
            ContactsTest.becomeContacts(b, "Bea", "Abe");
            ContactsTest.becomeContacts(c, "Cat", "Abe");
            c.run(ChatBetweenDevicesTest.class, "openChatOf", "3000000231");
            c.run(ChatBetweenDevicesTest.class, "send", "hi abe");  // forward is offered once A has more than one chat
            Device.waitFor("C's message here", () -> PrivateChatActivityTest.stored("hi abe") != null);
            chat = openChat("3000000232");
            send("pass it on");
            PrivateChatActivityTest.select(chat, "pass it on");
            assertTrue(chat.mMessageAdapter.actionMode.getMenu().findItem(R.id.action_forward).isVisible());
            PrivateChatActivityTest.action(chat, R.id.action_forward);
            ContactPickerActivity picker = Device.next(chat);
            RecyclerView list = picker.findViewById(R.id.recyclerView);
            // find returns the inner text view; climbing to the list's direct child gives the row
            // itself, which takes the click.
            View row = PrivateChatActivityTest.find(list, "Cat");
            while (row.getParent() != list) row = (View) row.getParent();
            row.performClick();
            picker.findViewById(R.id.fabNext).performClick();
            assertEquals("hi abe|pass it on", c.run(ChatBetweenDevicesTest.class, "awaitMessages", "3000000231", "2"));
        }
    }

    /**
     * Looks up the contact by pin in the roster, gets or creates its conversation and starts
     * PrivateChatActivity on that conversation's uuid. setup runs create, start and resume;
     * Device.pump then lets the posted work run, so the returned screen has loaded its messages.
     */
    static PrivateChatActivity openChat(String pin) {
        MessageService service = QTConnectApp.instance.appComponent.messageService();
        Conversation conversation = service.getOrCreateConversationFor(Account.instance.roster.findContact(pin));
        Intent intent = new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid);
        PrivateChatActivity opened = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        Device.pump();
        return opened;
    }

    /**
     * Uses the static chat, so a chat must already be open. The wait looks a message up by body
     * across every conversation, so each text sent in one process needs a unique body.
     */
    static void send(String text) {
        chat.mEditMessage.setText(text);
        chat.mBtnSend.performClick();
        Device.waitFor(text + " sent and shown", () -> PrivateChatActivityTest.stored(text) != null
                && PrivateChatActivityTest.find(chat.mRecyclerMessage, text) != null);
    }

    /**
     * Returns Integer.MIN_VALUE for a message not stored, so the callers' checks (>= 8, == 9) stay
     * false instead of throwing on null.
     */
    static int status(String body) {
        Message message = PrivateChatActivityTest.stored(body);
        return message == null ? Integer.MIN_VALUE : message.status;
    }

    /** The stored text messages of the chat with pin, in order. */
    static String bodies(String pin) {
        // An unknown pin gives no conversation and so the empty string.
        Conversation conversation = QTConnectApp.instance.appComponent.messageService().findConversation(pin);
        List<String> bodies = new ArrayList<>();
        if (conversation != null) {
            // Messages are sorted ascending by creation time, which sets the order every
            // "|"-joined comparison relies on.
            for (Message message : SQLite.select().from(Message.class).where(Message_Table.conversation_uuid.eq(conversation.uuid))
                    .orderBy(Message_Table.time_creation, true).queryList()) {
                // Only text messages count; messages of any other type, such as
                // Message.RETRACT_OUTGOING entries, are skipped.
                if (message.type == Message.TYPE_TEXT) bodies.add(message.body);
            }
        }
        return String.join("|", bodies);
    }

    /** Peer step: waits for args[1] messages in the chat with args[0]; returns their texts in order. */
    public static String awaitMessages(String[] args) {
        // The count must equal args[1] exactly, so more messages than expected never satisfy the
        // wait. The bodies are read once more for the result.
        Device.waitFor(args[1] + " messages from " + args[0], () -> count(bodies(args[0])) == Integer.parseInt(args[1]));
        return bodies(args[0]);
    }

    /**
     * The empty string is counted as 0 because splitting it would give one element; "a|b" splits
     * into 2. A body containing "|" would be counted as more than one.
     */
    static int count(String bodies) {
        return bodies.isEmpty() ? 0 : bodies.split("\\|").length;
    }

    /** Peer step: the texts of the chats tab. */
    public static String chatsTab(String[] args) {
        // Builds a fresh main screen on the peer and lays the chats list out at 1080 by 1920 so
        // its rows are bound; every text view's text is joined with "," in view order.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.pump();
        main.chatsFragment.recyclerView.measure(0, 0);
        main.chatsFragment.recyclerView.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        PrivateChatActivityTest.collect(main.chatsFragment.recyclerView, texts);
        return String.join(",", texts);
    }

    /** Peer step: the user opens the chat with args[0]. */
    public static String openChatOf(String[] args) {
        // Sets the peer's static chat, which the peer steps send and type then use.
        chat = openChat(args[0]);
        return "";
    }

    /** Peer step: the open chat drawn once it shows args[0], its scroll listener paging older messages in; the uuids it then lists twice. */
    public static String listedTwice(String[] args) {
        // Waits for the text and then for isLoadEnabled before scanning, so the list is checked
        // after the older messages have been paged in. A uuid seen three times is reported twice;
        // an empty result means no duplicates.
        Device.waitFor(args[0] + " shown", () -> PrivateChatActivityTest.find(chat.mRecyclerMessage, args[0]) != null);
        Device.waitFor("older messages paged in", () -> chat.isLoadEnabled);
        List<String> seen = new ArrayList<>(), twice = new ArrayList<>();
        for (Message message : chat.mMessageList) {
            if (seen.contains(message.uuid)) twice.add(message.uuid);
            seen.add(message.uuid);
        }
        return String.join(",", twice);
    }

    /** The rows of a drawn chat: the name row as "name", texts by their body. */
    static String rows(List<Message> messages) {
        // isName marks the name row and is checked first; rows of any other non-text type are left
        // out.
        List<String> rows = new ArrayList<>();
        for (Message message : messages) {
            if (message.isName()) rows.add("name");
            else if (message.type == Message.TYPE_TEXT) rows.add(message.body);
        }
        return String.join("|", rows);
    }

    /** Peer step: the user opens the chat with args[1] from the main screen's tab args[0]; the rows it draws at once. */
    public static String openFromTab(String[] args) {
        // The tab's list is chosen by name: "chats" gives the chats list, and any other value
        // gives the contacts list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.pump();
        RecyclerView list = args[0].equals("chats") ? main.chatsFragment.recyclerView : main.contactsFragment.recyclerView;
        View row = PrivateChatActivityTest.find(list, args[1]);
        while (row.getParent() != list) row = (View) row.getParent();
        // Clicking the row may start other activities as well, so started intents are skipped
        // until one targets PrivateChatActivity.
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        while (opened.getComponent() == null || !PrivateChatActivity.class.getName().equals(opened.getComponent().getClassName())) opened = shadowOf(main).getNextStartedActivity();
        chat = Robolectric.buildActivity(PrivateChatActivity.class, opened).setup().get();
        while (!chat.serviceBound) ShadowLooper.shadowMainLooper().runOneTask();  // the service connects, nothing else runs first
        return rows(chat.mMessageList);
    }

    /** Peer step: the user types args[0] in the open chat. */
    public static String type(String[] args) {
        // Pumping after setText lets the work started by the text change run on the peer, so the
        // composing state can be sent.
        chat.mEditMessage.setText(args[0]);
        Device.pump();
        return "";
    }

    /** Peer step: the user sends args[0] from the open chat. */
    public static String send(String[] args) {
        // Delegates to the send(String) overload above, which waits until the text is stored and
        // drawn on this peer.
        send(args[0]);
        return "";
    }

    /** Peer step: the text quoted by the message args[1] of the chat with args[0]. */
    public static String quoteOf(String[] args) {
        // On a missing quote the result names the parentMsgId, so a failed assertion shows which
        // id was looked up.
        Device.waitFor(args[1] + " received", () -> PrivateChatActivityTest.stored(args[1]) != null);
        Message message = PrivateChatActivityTest.stored(args[1]);
        Message quoted = QTConnectApp.instance.appComponent.messageService().messageRepository.getMessageByUuid(message.parentMsgId);
        return quoted == null ? "no quote " + message.parentMsgId : quoted.body;
    }
}
