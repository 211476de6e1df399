package com.gartanex.qtconnect.ui.addcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.gartanex.qtconnect.ui.main.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** Contacts between two devices (issue 10): add by id, the peer's side, refusals, details, own QR. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ContactsTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * Makes this device (logged in, e.g. by Device.login) and peer b contacts of each other, both at
     * status 5: this device adds b's id under bName through the add-contact screen, b confirms the
     * request from its pending screen under aName. For other tests: ContactsTest.becomeContacts(b, "Bob", "Ann").
     */
    public static void becomeContacts(Peer b, String bName, String aName) {
        String bId = b.run(ContactsTest.class, "ownId");
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        add.editContactId.setText(bId);
        add.editContactName.setText(bName);
        add.btnAddContact.performClick();
        assertEquals(aName, b.run(ContactsTest.class, "acceptContact", Account.instance.qtPin, aName));
        Device.waitFor(bName + " accepted", () -> contactStatus(bId) == 5);
    }

    /** Peer step: this device's id. */
    public static String ownId(String[] args) {
        return Account.instance.qtPin;
    }

    /** Peer step: waits until the contact args[0] reaches status args[1]; returns its shown name. */
    public static String awaitContact(String[] args) {
        Device.waitFor(args[0] + " at status " + args[1], () -> contactStatus(args[0]) == Integer.parseInt(args[1]));
        return Account.instance.roster.findContact(args[0]).getDisplayName();
    }

    /** Peer step: the request from args[0] arrives; the user confirms it from its pending screen under the name args[1]. */
    public static String acceptContact(String[] args) {
        awaitContact(new String[]{args[0], "1"});
        Intent pending = new Intent(QTConnectApp.instance, AddContactActivity.class).setAction("pending_contact")
                .putExtra("data", Account.instance.roster.findContact(args[0]));
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, pending).setup().get();
        add.editContactName.setText(args[1]);
        add.btnAddContact.performClick();
        return awaitContact(new String[]{args[0], "5"});
    }

    /** Peer step: the texts of the contacts tab. */
    public static String contactsTab(String[] args) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.pump();
        return texts(main.contactsFragment.recyclerView).toString();
    }

    static int contactStatus(String id) {
        Contact contact = Account.instance.roster.findContact(id);
        return contact == null ? Integer.MIN_VALUE : contact.status;
    }

    @Test
    public void aAddsBByIdAndBothEndUpContactsOfEachOther() {
        try (Peer b = Peer.start(RULE, "3000000102")) {
            MainActivity main = Device.login(RULE, "3000000101");
            shadowOf(main).clickMenuItem(R.id.menu_add_contact);
            AddContactActivity add = Device.next(main);
            add.editContactId.setText("3000000102");
            add.editContactName.setText("Bob");
            add.btnAddContact.performClick();
            Device.waitFor("A's tab shows Bob pending", () -> {
                List<String> tab = texts(main.contactsFragment.recyclerView);
                return tab.contains("Bob") && (tab.contains(main.getString(R.string.contact_waiting))
                        || tab.contains(main.getString(R.string.contact_pending)));
            });

            assertEquals("Ann", b.run(ContactsTest.class, "acceptContact", "3000000101", "Ann"));
            Device.waitFor("B accepted", () -> contactStatus("3000000102") == 5);
            Device.waitFor("A's tab shows Bob", () -> texts(main.contactsFragment.recyclerView).containsAll(List.of("Bob", "3000000102")));
            assertTrue(b.run(ContactsTest.class, "contactsTab").contains("Ann, 3000000101"));
        }
    }

    static List<String> texts(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
