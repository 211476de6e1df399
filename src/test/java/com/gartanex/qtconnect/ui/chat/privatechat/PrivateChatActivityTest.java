/*
 * Tests the chat screen in one process with no peer. Before each test, an account and two contacts
 * are stored, the app is restarted, and the conversation with PEER is fetched or created; open()
 * then starts PrivateChatActivity on that conversation. The static helpers are shared with
 * ChatBetweenDevicesTest: select opens the action mode that action then reads, and yes clicks the
 * latest dialog, so it follows a step that shows one. Views are found by exact text after a forced
 * measure and layout, and messages by body in the database.
 */
package com.gartanex.qtconnect.ui.chat.privatechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.ui.contackpicker.ContactPickerActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.messageinfo.MessageInfoActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import app.ui.widget.ComposeState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


/** The one-to-one chat screen on one device: a stored contact's chat, send, refusals, copy, delete, clear, draft, search, info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PrivateChatActivityTest {
    static final String PEER = "3000000202";
    static final String OTHER = "3000000203";
    QTConnectService service;
    /**
     * Set anew before each test; open() starts the screen on its uuid, and the tests compare
     * stored messages against it.
     */
    Conversation conversation;

    @Before
    public void storedContact() throws Exception {
        // The account and both contacts are written before restartedApp, so the restarted app
        // loads them. commit writes the preference synchronously, before the restart reads it.
        AppStartTest.storedAccountWithSigningKey("3000000201");
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
        AppStartTest.storedContact(PEER, "Bea", 5);
        AppStartTest.storedContact(OTHER, "Cal", 5);
        service = AppStartTest.restartedApp();
        // the contact's chat as its details screen opens it
        conversation = QTConnectApp.instance.appComponent.messageService().getOrCreateConversationFor(Account.instance.roster.findContact(PEER));
    }

    /**
     * setup takes the activity through create, start and resume; idling the main looper then runs
     * the tasks it posted before the test continues.
     */
    ActivityController<PrivateChatActivity> open() {
        Intent intent = new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid);
        ActivityController<PrivateChatActivity> controller = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void typedTextIsSentAndStoredWhileEmptyAndOverLimitTextIsRefused() throws Exception {
        PrivateChatActivity chat = open().get();
        // typed, the keyboard closed (typing paused), then sent: the send's clear is not typing
        chat.mEditMessage.setText("hello");
        // The attach button is hidden while the composer holds text; it comes back once sending
        // clears the composer, and again after text is typed and erased.
        assertEquals(View.GONE, chat.mBtnAttach.getVisibility());
        chat.onKeyboardHidden();
        chat.mBtnSend.performClick();
        waitFor(() -> texts(chat).contains("hello") && stored("hello") != null);
        assertEquals(ComposeState.PAUSED, conversation.mOutgoingChatState);
        assertEquals(View.VISIBLE, chat.mBtnAttach.getVisibility());
        chat.mEditMessage.setText("x");
        chat.mEditMessage.setText("");
        assertEquals(View.VISIBLE, chat.mBtnAttach.getVisibility());
        Message sent = stored("hello");
        assertTrue(sent.status >= 6);
        assertEquals(conversation.uuid, sent.conversationUuid);
        assertEquals("", chat.mEditMessage.getText().toString());

        // The row count is taken before both refused sends; it is unchanged at the end, so neither
        // the blank text nor the 20,001-character text was stored.
        long rows = SQLite.selectCountOf().from(Message.class).count();
        chat.mEditMessage.setText("   ");
        chat.mBtnSend.performClick();
        String tooLong = "x".repeat(20_001);
        chat.mEditMessage.setText(tooLong);
        chat.mBtnSend.performClick();
        settle();
        assertEquals("Your text message reach maximum character limit", ShadowToast.getTextOfLatestToast());
        // The latest toast comes from the over-long text, which also stays in the composer after
        // being refused.
        assertEquals(tooLong, chat.mEditMessage.getText().toString());
        assertEquals(rows, SQLite.selectCountOf().from(Message.class).count());
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndDeleteRemovesOneMessage() throws Exception {
        // Copy puts only the selected text on the clipboard; delete after confirming removes just
        // "drop me", from the database and from the drawn list.
        PrivateChatActivity chat = open().get();
        send(chat, "keep me");
        send(chat, "drop me");

        select(chat, "keep me");
        action(chat, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(chat, "drop me");
        action(chat, R.id.action_delete);
        yes();
        waitFor(() -> stored("drop me") == null);
        waitFor(() -> !texts(chat).contains("drop me"));
        assertTrue(texts(chat).contains("keep me"));
        assertTrue(stored("keep me") != null);
    }

    @Test
    public void clearHistoryEmptiesTheChatAndADraftIsBackOnReopening() throws Exception {
        // Clear history removes both texts; text left in the composer when the screen is destroyed
        // is shown again when the same chat reopens.
        ActivityController<PrivateChatActivity> controller = open();
        PrivateChatActivity chat = controller.get();
        send(chat, "one");
        send(chat, "two");

        shadowOf(chat).clickMenuItem(R.id.menu_clear_history);
        yes();
        waitFor(() -> stored("one") == null && stored("two") == null);
        waitFor(() -> !texts(chat).contains("one") && !texts(chat).contains("two"));

        chat.mEditMessage.setText("half a thought");
        controller.pause().stop().destroy();
        PrivateChatActivity again = open().get();
        assertEquals("half a thought", again.mEditMessage.getText().toString());
    }

    @Test
    public void searchOpensTheChatOnTheHitAndInfoShowsDeliveryAndReadTimes() throws Exception {
        // Delivery is stamped 5 seconds before now and read one second later; the info screen must
        // show both times in the app's full date-time format.
        PrivateChatActivity chat = open().get();
        send(chat, "first words");
        send(chat, "the needle here");
        send(chat, "last words");
        Message hit = stored("the needle here");
        long delivered = System.currentTimeMillis() - 5_000L;
        QTConnectApp.instance.appComponent.messageService().updateMessageStatus(conversation, hit.uuid, delivered, 8);
        QTConnectApp.instance.appComponent.messageService().updateMessageStatus(conversation, hit.uuid, delivered + 1_000L, 9);

        select(chat, "the needle here");
        action(chat, R.id.action_info);
        Intent info = shadowOf(chat).getNextStartedActivity();
        MessageInfoActivity infoScreen = Robolectric.buildActivity(MessageInfoActivity.class, info).setup().get();
        String deliveredText = ((TextView) infoScreen.findViewById(R.id.date_time_delivered)).getText().toString();
        String readText = ((TextView) infoScreen.findViewById(R.id.date_time_read)).getText().toString();
        assertEquals(app.eventbus.TimeUtilsKt.formatDateTimeFull(infoScreen, delivered), deliveredText);
        assertEquals(app.eventbus.TimeUtilsKt.formatDateTimeFull(infoScreen, delivered + 1_000L), readText);

        // The search intent carries the query and the hit's row id as start position. The opened
        // screen marks "needle" in the hit with exactly one background-colour span.
        Intent search = new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)
                .putExtra("BUNDLE_SEARCH_QUERY", "needle").putExtra("BUNDLE_START_POSITION", hit.id);
        PrivateChatActivity found = Robolectric.buildActivity(PrivateChatActivity.class, search).setup().get();
        waitFor(() -> found.mMessageList.size() > 3);
        TextView hitView = find(found.mRecyclerMessage, "the needle here");
        // The hit's text is a Spanned, so its spans can be read back; the marked range must cover
        // exactly "needle".
        android.text.Spanned shown = (android.text.Spanned) hitView.getText();
        android.text.style.BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), android.text.style.BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("needle", shown.subSequence(shown.getSpanStart(marks[0]), shown.getSpanEnd(marks[0])).toString());
    }

    @Test
    public void aMessageIsForwardedOrSharedToAContactPickedInThePicker() throws Exception {
        // Forward goes through the contact picker: picking Cal stores the text in the chat with
        // OTHER, and the picker then opens that chat.
        PrivateChatActivity chat = open().get();
        send(chat, "pass it on");
        select(chat, "pass it on");
        action(chat, R.id.action_forward);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, forward).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        View row = find(list, "Cal");
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        picker.findViewById(R.id.fabNext).performClick();
        Conversation toCal = QTConnectApp.instance.appComponent.messageService().findConversation(OTHER);
        waitFor(() -> SQLite.select().from(Message.class).where(Message_Table.body.eq("pass it on"))
                .and(Message_Table.conversation_uuid.eq(toCal.uuid)).querySingle() != null);
        assertEquals(PrivateChatActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // share out of the chat: the text goes to the platform's chooser
        select(chat, "pass it on");
        // Share wraps a plain send intent in the platform chooser, so the text is read from the
        // chooser's EXTRA_INTENT.
        action(chat, R.id.action_share);
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals("pass it on", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // text shared into the app from another one goes to the contact picked
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared in");
        // Text shared into the app starts the main screen, which starts the picker among other
        // activities; other intents are skipped until the picker's. Picking Bea stores the text in
        // the chat with PEER.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        Intent pick = shadowOf(main).getNextStartedActivity();
        while (pick != null && (pick.getComponent() == null || !ContactPickerActivity.class.getName().equals(pick.getComponent().getClassName()))) {
            pick = shadowOf(main).getNextStartedActivity();
        }
        ContactPickerActivity sharePicker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup().get();
        RecyclerView shareList = sharePicker.findViewById(R.id.recyclerView);
        View bea = find(shareList, "Bea");
        while (bea.getParent() != shareList) bea = (View) bea.getParent();
        bea.performClick();
        sharePicker.findViewById(R.id.fabNext).performClick();
        waitFor(() -> SQLite.select().from(Message.class).where(Message_Table.body.eq("shared in"))
                .and(Message_Table.conversation_uuid.eq(conversation.uuid)).querySingle() != null);
    }

    /**
     * Waits until the text is both drawn in the list and stored, so the next select finds its
     * view.
     */
    void send(PrivateChatActivity chat, String text) throws InterruptedException {
        chat.mEditMessage.setText(text);
        chat.mBtnSend.performClick();
        waitFor(() -> texts(chat).contains(text) && stored(text) != null);
    }

    /**
     * Searches every conversation and returns the first row with that exact body, or null when
     * there is none, so bodies must be unique within a test.
     */
    static Message stored(String body) {
        return SQLite.select().from(Message.class).where(Message_Table.body.eq(body)).querySingle();
    }

    /** A long press on the message's text selects it and opens the chat's action mode. */
    static void select(PrivateChatActivity chat, String body) {
        if (chat.mMessageAdapter.actionMode != null) chat.mMessageAdapter.actionMode.finish();
        TextView view = find(chat.mRecyclerMessage, body);
        assertTrue(body, view != null && view.performLongClick());
    }

    /**
     * Calls the screen's action-mode callback directly with the item from the open mode's menu,
     * asserts the click was handled and runs the tasks it posted. select must come first, or the
     * mode is null.
     */
    static void action(PrivateChatActivity chat, int id) {
        android.view.ActionMode mode = chat.mMessageAdapter.actionMode;
        assertTrue(chat.actionModeCallback.onActionItemClicked(mode, mode.getMenu().findItem(id)));
        settle();
    }

    /**
     * The list is laid out at 1080 by 1920 so its rows are bound; only rows that fit in that area
     * can be found.
     */
    static TextView find(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return find((View) list, text);
    }

    /**
     * Depth-first search that returns the first text view whose whole text equals text, or null; a
     * partial match does not count.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Clicks the positive button of the most recent dialog, cast to the androidx AlertDialog, and
     * then runs the posted tasks.
     */
    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Runs the tasks due on the main looper, including results posted from background work.
     */
    static void settle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tries up to 250 times, 20 ms apart (about 5 seconds), idling the main looper after each
     * sleep so background work can post to it; the final assertion fails if the condition still
     * does not hold.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lays the list out like find does and returns every drawn text in view order, including texts
     * that are not message bodies.
     */
    static List<String> texts(PrivateChatActivity chat) {
        chat.mRecyclerMessage.measure(0, 0);
        chat.mRecyclerMessage.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(chat.mRecyclerMessage, texts);
        return texts;
    }

    /**
     * Depth-first, so a parent's text comes before the texts of its children.
     */
    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
