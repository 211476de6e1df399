/*
 * Checks the main screen's long-press action mode on the calls, chats and contacts tabs, the
 * toolbar menu rows, and the unread badges on the tabs. The first two tests save rows straight
 * into the database through the stored helpers and restart the app so the screens read them in.
 * The third test logs in against the backend rule with a peer device and changes both sides. The
 * helpers share one pattern: perform a view action, idle the main looper, then poll the list or
 * the table with waitFor, because deletes reach the list and the database after a delay. longPress
 * only searches the list's current child views, so a row must be laid out before it is pressed.
 */
package com.gartanex.qtconnect.ui.main;

import static com.gartanex.qtconnect.AppStartTest.restartedApp;
import static com.gartanex.qtconnect.AppStartTest.storedAccount;
import static com.gartanex.qtconnect.AppStartTest.storedContact;
import static com.gartanex.qtconnect.AppStartTest.collect;
import static com.gartanex.qtconnect.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendRule;
import tools.Device;
import tools.Peer;

import java.util.ArrayList;
import java.util.List;

import e.j.b.a.a.m.c;
import e.j.b.a.a.m.e_2;

/** The main screen's multi-select actions on its three tabs and its menu rows, over stored rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class MainScreenTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void longPressSelectsARowWhoseActionsDeleteCallsAndChatsAndEditOrShareAContact() throws InterruptedException {
        // Three contacts and a two-message chat with Ann are saved before the restart, so all of
        // them are listed.
        stored();
        storedChatWithAnn(5, "hi Ann", "see you");
        new CallLog("call-1", "Bob", "0000000003", 1, 0, 1000L, 1000L, "00:05", 5).save();
        new CallLog("call-2", "Ann", "0000000002", 1, 0, 2000L, 2000L, "00:07", 5).save();
        // restartedApp comes after the saves, so the new screens load these rows rather than an
        // empty database.
        restartedApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Calls: NO keeps the selection, YES deletes the selected log and ends the selection
        main.viewPager.setCurrentItem(0);
        // Idling lets the newly shown tab lay out its rows before longPress searches them.
        ShadowLooper.idleMainLooper();
        longPress(main.callsFragment.recyclerView, "Bob");
        // A call log row has no edit action; only the contacts tab offers it.
        assertFalse(main.actionMode.getMenu().findItem(R.id.action_edit).isVisible());
        action(main, R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The count in the message is the number of selected logs, here 1 for Bob's row alone.
        assertEquals("Delete 1 call logs?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The dialog was dismissed with the neutral button, so Bob's log is still selected and
        // delete can be tapped again without a new long press.
        assertEquals(1, main.callLogAdapter.selectedLogs.size());
        action(main, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(main.callsFragment.recyclerView).contains("Bob"));
        assertTrue(texts(main.callsFragment.recyclerView).contains("Ann"));
        assertTrue(main.callLogAdapter.selectedLogs.isEmpty());
        // Two logs were saved and one was deleted, so one row is left in the table.
        waitFor(() -> SQLite.selectCountOf().from(CallLog.class).count() == 1);

        // Chats: the chat with Ann goes from the list and the database
        main.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        longPress(main.chatsFragment.recyclerView, "Ann");
        action(main, R.id.action_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A chat is named by its contact, so the prompt shows Ann rather than a count.
        assertEquals("Delete chat with Ann?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(main.chatsFragment.recyclerView).contains("Ann"));
        // Only one conversation was stored, so the table is empty once it is deleted.
        waitFor(() -> SQLite.selectCountOf().from(Conversation.class).count() == 0);

        // Contacts: retry only for a request not yet through; edit and share start their screens
        main.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        longPress(main.contactsFragment.recyclerView, "Cy");
        // Cy was stored with status 3 and shows retry. Bob, at status 5, does not.
        assertTrue(main.actionMode.getMenu().findItem(R.id.action_retry).isVisible());
        // Finishing the action mode clears Cy's selection, so the next long press starts a new one
        // holding only Bob.
        main.actionMode.finish();
        longPress(main.contactsFragment.recyclerView, "Bob");
        assertFalse(main.actionMode.getMenu().findItem(R.id.action_retry).isVisible());
        action(main, R.id.action_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit_contact", edit.getAction());
        // The edit intent carries the selected contact as the "data" parcelable, and the edit
        // screen is identified by its action string.
        assertEquals("0000000003", ((Contact) edit.getParcelableExtra("data")).qtPin);

        longPress(main.contactsFragment.recyclerView, "Bob");
        action(main, R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual text intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("You can add \"Bob\" on QTConnect using this link https://links.example/contacts?"));
        assertFalse(text, text.contains("\n"));
        // Everything after the last '?' is the Base64 form of the query. Decoded, it must give
        // exactly this id and name pair, and the earlier check for no newline shows the encoding
        // was not line-wrapped.
        assertEquals("contactId=0000000003&contactName=Bob",
                new String(android.util.Base64.decode(text.substring(text.lastIndexOf('?') + 1), android.util.Base64.DEFAULT)));
        // Sharing also ends the selection.
        assertTrue(main.contactAdapter.selectedContacts.isEmpty());
    }

    @Test
    public void menuClearsTheCallLogTogglesTheAppLockAndTabsShowUnreadBadges() throws InterruptedException {
        stored();
        storedChatWithAnn(0, "hi", "are you there?");
        // Both logs are recent and were saved before the restart, and together they produce the
        // "2" on the calls badge checked below.
        long now = System.currentTimeMillis();
        new CallLog("call-1", "Bob", "0000000003", 0, 0, now - 5000, 0L, "", 6).save();
        new CallLog("call-2", "Bob", "0000000003", 0, 0, now - 4000, 0L, "", 6).save();
        restartedApp();
        ((c) e_2.b).setPasscode("1234");
        ((c) e_2.b).onUnlocked();  // entered at the start
        // The controller is kept so the lifecycle can be stepped later to test the lock on return.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ShadowLooper.idleMainLooper();

        // Unread: one chat on the chats tab, two missed calls on the calls tab
        assertEquals("1", badge(main, 1));
        assertEquals("2", badge(main, 0));

        // Clear call log: only on the calls tab; the list and the table are emptied
        assertFalse(main.toolbar.getMenu().findItem(R.id.menu_clear_call_log).isVisible());
        main.viewPager.setCurrentItem(0);
        // Idling up to two seconds of looper time runs delayed posts, after which the calls badge
        // is hidden.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("seen once the calls tab is open", "", badge(main, 0));
        assertTrue(main.toolbar.getMenu().findItem(R.id.menu_clear_call_log).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_clear_call_log);
        waitFor(() -> texts(main.callsFragment.recyclerView).isEmpty());
        assertEquals(0, SQLite.selectCountOf().from(CallLog.class).count());

        // App lock: with a passcode set the row locks and unlocks the app; locked, the next return asks for the passcode
        assertTrue(main.toolbar.getMenu().findItem(R.id.menu_applock).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_applock);
        assertTrue(e_2.b().a());
        ShadowLooper.idleMainLooper();
        // The icon's source drawable shows the menu row switched to the locked icon after the
        // first click.
        assertEquals(R.drawable.ic_lock_black_24dp,
                shadowOf(main.toolbar.getMenu().findItem(R.id.menu_applock).getIcon()).getCreatedFromResId());
        shadowOf(main).clickMenuItem(R.id.menu_applock);
        assertFalse(e_2.b().a());
        // Drains every started intent queued so far, so the next null check sees only what the
        // resume starts.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // With the lock off, stopping and resuming starts nothing. After the third click turns it
        // back on, the same cycle starts the passcode screen.
        screen.pause().stop().restart().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).clickMenuItem(R.id.menu_applock);
        screen.pause().stop().restart().resume();
        Intent unlock = shadowOf(main).getNextStartedActivity();
        assertNotNull(unlock);
        assertEquals(com.gartanex.qtconnect.ui.passcode.CustomPinActivity.class.getName(), unlock.getComponent().getClassName());
    }

    @Test
    public void retryResendsARequestNotYetThroughAndDeleteDropsTheContactOnBothSides() {
        // try-with-resources closes the peer when the test ends, including on failure.
        try (Peer b = Peer.start(RULE, "3000001002")) {
            MainActivity main = Device.login(RULE, "3000001001");
            // Bob's row as an authorized add whose request never went out leaves it (status 0), read in with the roster
            Contact bob = storedContact("3000001002", "Bob", 0);
            bob.inwardId = 7L;
            bob.uniqueFriendId = android.util.Base64.encodeToString(new byte[16], android.util.Base64.NO_WRAP);
            // The changed row is written to the database and also put into the in-memory roster,
            // because the contacts list reads from the roster.
            assertTrue(bob.update());
            Account.instance.roster.contactArrayMap.put("3000001002", bob);
            main.viewPager.setCurrentItem(2);
            Device.pump();
            longPress(main.contactsFragment.recyclerView, "Bob");
            action(main, R.id.action_retry);
            // The peer accepts the request on its side and returns the name it received, which
            // must be this account's "Ann".
            assertEquals("Ann", b.run(ContactsTest.class, "acceptContact", "3000001001", "Ann"));
            // Status 5 is the accepted status given to Ann and Bob in stored().
            Device.waitFor("B accepted", () -> Account.instance.roster.findContact("3000001002").status == 5);

            longPress(main.contactsFragment.recyclerView, "Bob");
            action(main, R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.waitFor("Bob gone", () -> !texts(main.contactsFragment.recyclerView).contains("Bob"));
            // Deleting keeps Bob's row in the table with status -1 rather than removing it, and
            // the peer then waits for its own row for this account to reach -2.
            assertEquals(-1, SQLite.select().from(Contact.class).where(Contact_Table.qt_pin.eq("3000001002")).querySingle().status);
            b.run(ContactsTest.class, "awaitContact", "3000001001", "-2");
        }
    }

    /** A logged-in account (migrated) and three contacts: Ann and Bob accepted, Cy's request not yet through. */
    private static void stored() {
        // The migration flag is committed synchronously so that it is stored before the test
        // restarts the app.
        storedAccount("1234567890");
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
        storedContact("0000000002", "Ann", 5);
        storedContact("0000000003", "Bob", 5);
        storedContact("0000000004", "Cy", 3);
    }

    /** The chat with Ann and its messages, a minute old, in this order (a chat of one message is not listed). */
    private static void storedChatWithAnn(int status, String... bodies) {
        Conversation conversation = new Conversation();
        conversation.uuid = "conv-ann";
        conversation.phoneNo = "0000000002";
        conversation.save();
        for (int i = 0; i < bodies.length; i++) {
            Message message = new Message(conversation, bodies[i], status, -1);
            message.timeCreation = System.currentTimeMillis() - 60_000L + i;
            assertTrue(message.d());
        }
    }

    /**
     * Reads the count view inside the tab's custom view and treats a hidden view as "".
     */
    private static String badge(MainActivity main, int tab) {
        TextView count = main.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.tv_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * performIdentifierAction returns true only when an action handles the item. Idling afterwards
     * lets any dialog or started screen appear before the caller checks for it.
     */
    private static void action(MainActivity main, int id) {
        assertTrue(main.actionMode.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only the list's current child views are searched. The first row whose collected texts
     * include the given text is long-pressed, and if none has it the error lists every text seen.
     */
    private static void longPress(RecyclerView list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            if (row.contains(text)) {
                assertTrue(list.getChildAt(i).performLongClick());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Polls at most 100 rounds of 20 ms, about two seconds, idling the main looper each round so
     * posted updates reach the views.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
