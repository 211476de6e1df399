/*
 * Robolectric tests that drive this device and a second app instance (a Peer) through making,
 * refusing, editing and deleting contacts and sharing one's own id, all against the backend held
 * by RULE. The public static String methods taking String[] are peer steps: a test calls
 * b.run(ContactsTest.class, stepName, args...), the step runs on b, and its returned string is
 * compared here. becomeContacts chains those steps into a reusable pairing. Contact status is read
 * through contactStatus: the tests wait for 1 before confirming a received request, for 5 once
 * both sides accepted, and for -2 after a deletion. texts and collect lay out a RecyclerView and
 * gather its visible texts for the tab checks.
 */
package com.gartanex.qtconnect.ui.addcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** Contacts between two devices: add by id, the peer's side, refusals, details, own QR. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ContactsTest {
    /**
     * One backend serves every test in the class, so each test logs in and starts peers under its
     * own ids (3000000101 to 3000000105) and looks its accounts up by those ids in
     * RULE.backend.accounts.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * Makes this device (logged in, e.g. by Device.login) and peer b contacts of each other, both at
     * status 5: this device adds b's id under bName through the add-contact screen, b confirms the
     * request from its pending screen under aName (empty: the name the request shows). For other tests:
     * {@code ContactsTest.becomeContacts(b, "Bob", "Ann")}.
     */
    public static void becomeContacts(Peer b, String bName, String aName) {
        // The peer's id is asked from b itself, so this helper works for any peer a calling test
        // started.
        String bId = b.run(ContactsTest.class, "ownId");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.editContactId.setText(bId);
        add.editContactName.setText(bName);
        add.btnAddContact.performClick();
        // Blocks until b has seen the request at status 1, confirmed it and reached status 5 on
        // its side.
        assertEquals(aName, b.run(ContactsTest.class, "acceptContact", Account.instance.qtPin, aName));
        // b's confirmation reaches this device on its own schedule, so this side's status 5 is
        // waited for separately.
        Device.waitFor(bName + " accepted", () -> contactStatus(bId) == 5);
        add.finish();  // the user leaves the add screen
    }

    /** Peer step: this device's id. */
    public static String ownId(String[] args) {
        return Account.instance.qtPin;
    }

    /** Peer step: waits until the contact args[0] reaches status args[1]; returns its shown name. */
    public static String awaitContact(String[] args) {
        // Peer steps get only strings, so the status is parsed on each poll; a contact not yet in
        // the roster gives Integer.MIN_VALUE and never matches.
        Device.waitFor(args[0] + " at status " + args[1], () -> contactStatus(args[0]) == Integer.parseInt(args[1]));
        return Account.instance.roster.findContact(args[0]).getDisplayName();
    }

    /** Peer step: the text of the friend request notification, once one is shown. */
    public static String friendRequestNotification(String[] args) {
        NotificationManager manager = (NotificationManager) QTConnectApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification under id 3000 exists, then returns its EXTRA_TEXT, e.g. "Ann
        // wants to add you".
        Device.waitFor("a friend request notification", () -> shadowOf(manager).getNotification(3000) != null);
        return shadowOf(manager).getNotification(3000).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Peer step: the request from args[0] arrives; the user confirms it from its pending screen under the name args[1] (empty: the name shown). */
    public static String acceptContact(String[] args) {
        // The roster entry is only taken after status 1, so the intent below carries the contact
        // as the received request stored it.
        awaitContact(new String[]{args[0], "1"});
        Intent pending = new Intent(QTConnectApp.instance, AddContactActivity.class).setAction("pending_contact")
                .putExtra("data", Account.instance.roster.findContact(args[0]));
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, pending).setup().get();
        // With an empty name the field keeps what the pending screen filled in, so the request's
        // own name is kept.
        if (!args[1].isEmpty()) add.editContactName.setText(args[1]);
        add.btnAddContact.performClick();
        // Returns the display name once status 5 is reached, e.g. "Ann" in the first test.
        return awaitContact(new String[]{args[0], "5"});
    }

    /** Peer step: the texts of the contacts tab. */
    public static String contactsTab(String[] args) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.pump();
        // The list's toString joins adjacent texts with ", ", which is why a caller can look for
        // "Ann, 3000000101": the name and id shown next to each other.
        return texts(main.contactsFragment.recyclerView).toString();
    }

    /**
     * Integer.MIN_VALUE stands for no such contact; no status the tests wait for equals it.
     */
    static int contactStatus(String id) {
        Contact contact = Account.instance.roster.findContact(id);
        return contact == null ? Integer.MIN_VALUE : contact.status;
    }

    @Test
    public void aAddsBByIdAndBothEndUpContactsOfEachOther() {
        try (Peer b = Peer.start(RULE, "3000000102")) {
            MainActivity main = Device.login(RULE, "3000000101");
            RULE.backend.accounts.get("3000000101").bio = "Ann\nAcme";  // A's profile name, which B's request shows
            shadowOf(main).clickMenuItem(R.id.menu_add_contact);
            AddContactActivity add = Device.next(main);
            add.editContactId.setText("3000000102");
            add.editContactName.setText("Bob");
            add.btnAddContact.performClick();
            // Either the waiting or the pending text is accepted, depending on how far the request
            // has got when the tab is read.
            Device.waitFor("A's tab shows Bob pending", () -> {
                List<String> tab = texts(main.contactsFragment.recyclerView);
                return tab.contains("Bob") && (tab.contains(main.getString(R.string.contact_waiting))
                        || tab.contains(main.getString(R.string.contact_pending)));
            });

            assertEquals("Ann wants to add you", b.run(ContactsTest.class, "friendRequestNotification"));
            // The empty name makes B keep the name the request shows, which comes from A's bio set
            // above.
            assertEquals("Ann", b.run(ContactsTest.class, "acceptContact", "3000000101", ""));
            Device.waitFor("B accepted", () -> contactStatus("3000000102") == 5);
            // Name and id are separate TextViews in a row, so both are looked for as list items.
            Device.waitFor("A's tab shows Bob", () -> texts(main.contactsFragment.recyclerView).containsAll(List.of("Bob", "3000000102")));
            assertTrue(b.run(ContactsTest.class, "contactsTab").contains("Ann, 3000000101"));
        }
    }

    @Test
    public void refusedAddsEditMuteAndDeleteOfAContact() {
        try (Peer b = Peer.start(RULE, "3000000104")) {
            MainActivity main = Device.login(RULE, "3000000103");
            becomeContacts(b, "Bob", "Ann");

            // own id, a 9-digit id, a name already used: the mapped message, nothing added
            String[][] refused = {{"3000000103", "Me", main.getString(R.string.main_error_own_qt_pin)},
                    {"300000010", "Nine", null}, {"3000000199", "Bob", main.getString(R.string.main_error_contact_name_already_exist)}};
            // Each row opens a fresh add screen; a null message means the 9-digit id is stopped by
            // the screen's own length check as a field error, the others by a toast.
            for (String[] row : refused) {
                shadowOf(main).clickMenuItem(R.id.menu_add_contact);
                AddContactActivity add = Device.next(main);
                add.editContactId.setText(row[0]);
                add.editContactName.setText(row[1]);
                add.btnAddContact.performClick();
                // The buttons come back once the attempt is over, so the outcome is settled before
                // it is checked.
                Device.waitFor("buttons back", () -> add.btnAddContact.isEnabled());
                if (row[2] == null) {
                    assertEquals(main.getString(R.string.error_contact_min_length), String.valueOf(add.editContactId.getError()));
                } else {
                    Device.waitFor(row[2], () -> row[2].equals(ShadowToast.getTextOfLatestToast()));
                }
                // Only Bob from becomeContacts may remain, whatever the refused row was.
                assertEquals(1, Account.instance.roster.getContacts().size());
            }

            // A opens B's details, edits the name, mutes
            Conversation conversation = Device.service().messageService.getOrCreateConversation("3000000104", 0);
            main.openConversation(conversation);
            // The details screen is the activity that opening the conversation started from the
            // main screen.
            ContactDetailActivity details = Device.next(main);
            details.findViewById(R.id.btnEdit).performClick();
            AddContactActivity edit = Device.next(details);
            edit.editContactName.setText("Bobby");
            edit.btnAddContact.performClick();
            Device.waitFor("renamed", () -> "Bobby".equals(Account.instance.roster.findContact("3000000104").contactName));
            details.findViewById(R.id.switchMuteNotification).performClick();
            Device.waitFor("muted", () -> Device.service().messageService.findConversationByUuid(conversation.uuid).isMute);

            // after a restart the details show it muted, under the new name
            QTConnectApp app = QTConnectApp.instance;
            // The service and app are torn down and recreated, so name and mute after this point
            // must come from what was stored.
            Device.service().onDestroy();
            app.onTerminate();
            app.onCreate();
            // Started with action "ui" the way the screens start it; the wait below needs both the
            // chat reloaded and the account online.
            QTConnectService service = Robolectric.buildService(QTConnectService.class,
                    new Intent(app, QTConnectService.class).setAction("ui")).create().startCommand(0, 1).get();
            Device.waitFor("chats restored, online", () -> service.messageService.findConversationByUuid(conversation.uuid) != null
                    && Account.instance.status == Account.State.ONLINE);
            Contact bob = Account.instance.roster.findContact("3000000104");
            assertEquals("Bobby", bob.contactName);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.openConversation(conversation);
            details = Device.next(main);
            assertTrue(((android.widget.Switch) details.findViewById(R.id.switchMuteNotification)).isChecked());

            // delete: gone from A's lists, and B learns it
            details.findViewById(R.id.rlDelete).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // details is reassigned above, so the lambda needs this final copy.
            ContactDetailActivity shown = details;
            Device.waitFor("details closed", shown::isFinishing);
            // The activity the closing details screen starts is the main screen, whose lists are
            // checked for the deleted contact.
            MainActivity after = Device.next(details);
            Device.waitFor("Bobby gone", () -> !texts(after.contactsFragment.recyclerView).contains("Bobby")
                    && !texts(after.chatsFragment.recyclerView).contains("Bobby"));
            // B sees A's entry reach status -2 once the deletion reaches it.
            b.run(ContactsTest.class, "awaitContact", "3000000103", "-2");
        }
    }

    /**
     * Native graphics mode gives the saved QR bitmap real pixels, which the decoder below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareProfileShowsAQrCodeOfOwnIdAndNameAndItsLinkAndCodeFillTheAddScreen() throws Exception {
        MainActivity main = Device.login(RULE, "3000000105");
        // the user's profile name on the server, which the app's info fetch brings in
        RULE.backend.accounts.get("3000000105").bio = "Ann\nAcme";
        // The info fetch is called directly so the bio set just before becomes the display name
        // without waiting for the service.
        Device.service().messageService.keyUpdater.fetchServerInfo(Account.instance, null);
        Device.waitFor("the profile name", () -> "Ann".equals(Account.instance.userDisplayName));

        shadowOf(main).clickMenuItem(R.id.menu_share);
        ShareProfileActivity share = Device.next(main);
        String[] decoded = new String[1];
        // While the file is missing or half written, ImageIO.read may return null or the decoder
        // may throw; any exception counts as not yet, and the wait ends only once the image also
        // decodes and the view shows a drawable.
        Device.waitFor("a QR code is saved and shown", () -> {
            try {
                BufferedImage image = ImageIO.read(share.qrCodeFile);
                int w = image.getWidth(), h = image.getHeight();
                decoded[0] = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w))))).getText();
                return share.imgQRCode.getDrawable() != null;
            } catch (Exception notYet) {
                return false;
            }
        });
        // The code text is "QTC:" followed by the id and the profile name, colon separated.
        assertEquals("QTC:3000000105:Ann", decoded[0]);

        // the shared link, opened on a device, fills in the add screen
        share.findViewById(R.id.text_share).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(text.substring(text.indexOf("https://"))))).setup().get();
        AddContactActivity fromLink = Device.next(opened);
        assertEquals("3000000105", fromLink.editContactId.getText().toString());
        assertEquals("Ann", fromLink.editContactName.getText().toString());

        // the QR code scanned: filled in and sent, here refused as one's own id
        shadowOf(main).clickMenuItem(R.id.menu_add_contact);
        AddContactActivity scan = Device.next(main);
        // The decoded QR text is handed in as a scan result would be; the screen fills id and name
        // and sends at once, so the own-id refusal toast follows.
        scan.handleResult(new com.google.zxing.Result(decoded[0], null, null, com.google.zxing.BarcodeFormat.QR_CODE));
        String own = main.getString(R.string.main_error_own_qt_pin);
        Device.waitFor(own, () -> own.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ann", scan.editContactName.getText().toString());
    }

    static List<String> texts(RecyclerView list) {
        // Without a window the list has no child views until it is measured and laid out, here at
        // a fixed 1080 by 1920.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth-first, so texts come in view-tree order; only each TextView's own visibility is
        // checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
