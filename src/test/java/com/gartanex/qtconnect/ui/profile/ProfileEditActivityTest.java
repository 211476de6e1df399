/*
 * Drives a whole profile edit against a test backend while a second device runs as the contact.
 * The user reaches the profile screen through Settings, saves a name and organisation, and sets a
 * gallery picture through the image picker. The peer then adds this account, and its contact
 * details are read for the name and the picture. Finally the picture is removed and read again.
 * The steps must run in this order: the peer sees the picture only after it is on the server and
 * after the two accounts have become contacts. details runs on the peer's side and returns what it
 * saw as one pipe-separated string.
 */
package com.gartanex.qtconnect.ui.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivityTest;
import com.gartanex.qtconnect.ui.contactdetail.ContactDetailActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.base.PasscodeLockTest;
import backend.Backend;
import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** The user's own profile: name and organisation, picture set and removed, as his contact sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ProfileEditActivityTest {
    /**
     * One backend for every test in the class; its accounts map is the server state that the
     * assertions read.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void nameOrganisationAndPictureReachTheSettingsRowAndTheContact() throws Exception {
        // The peer device is closed by try-with-resources when the test ends, even when an
        // assertion fails.
        try (Peer b = Peer.start(RULE, "3000001502")) {
            MainActivity main = Device.login(RULE, "3000001501");
            // The server's record of the logged-in account; its bio, avatar and privateChannel
            // fields are polled below.
            Backend.Account onServer = RULE.backend.accounts.get("3000001501");
            // Granted before any screen that could ask for these permissions.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

            // Settings -> the profile row -> the profile screen
            main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
            // The menu item only starts an activity, so the intent is taken from the shadow and
            // the settings screen is built and set up from it by hand.
            Intent settingsIntent = shadowOf(main).getNextStartedActivity();
            ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
            SettingsActivity settings = settingsScreen.get();
            PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);
            list.findPreference("preference_category_profile").performClick();
            // Pausing here lets the resume after the save run as a return to the screen, which is
            // when the profile row is read.
            settingsScreen.pause();
            ProfileEditActivity profile = Device.next(settings);

            ((EditText) profile.findViewById(R.id.editName)).setText("Ann Able");
            ((EditText) profile.findViewById(R.id.editOrganization)).setText("Acme Ltd");
            // The screen finishing is the sign that the save has gone through.
            profile.findViewById(R.id.btnUpdate).performClick();
            Device.waitFor("the bio saved", profile::isFinishing);
            // The server keeps name and organisation as one bio joined by a newline.
            assertEquals("Ann Able\nAcme Ltd", onServer.bio);
            assertEquals("Acme Ltd", Account.instance.organization);
            settingsScreen.resume();
            // The settings row shows the saved name once the screen has resumed.
            assertEquals("Ann Able", rowText(list, R.id.profile_name));

            // A picture from the gallery
            list.findPreference("preference_category_profile").performClick();
            // A fresh profile screen from a second row click; the first one finished after its
            // save.
            profile = Device.next(settings);
            // Tapping the avatar shows a chooser dialog, and item 1 leads to the gallery path
            // asserted below.
            profile.findViewById(R.id.avatar_background).performClick();
            choose(1);
            // The picker is started for a result; the same intent is used to build it and to hand
            // its result back.
            Intent pickerIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
            ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
            Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            // Answers the gallery request with the file URI of a generated PNG, as if the user had
            // chosen it.
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(profile)));
            assertTrue(picker.isFinishing());
            // Passes the picker's result intent back to the profile screen on the request that
            // started the picker, which sends the picture to the server.
            shadowOf(profile).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            Device.waitFor("the picture on the server", () -> onServer.avatar != null);

            // B adds A: his contact details show A's name, organisation and picture
            b.run(ContactBackupActivityTest.class, "add", "3000001501", "Ann");
            ContactsTest.acceptContact(new String[]{"3000001502", "Bob"});
            b.run(ContactsTest.class, "awaitContact", "3000001501", "5");
            // A limit of -1 keeps a trailing empty field, so an empty picture URL still yields two
            // elements.
            String[] seen = b.run(ProfileEditActivityTest.class, "details", "3000001501").split("\\|", -1);
            // The details screen puts a space before the newline, unlike the bio stored on the
            // server.
            assertEquals("Ann Able \nAcme Ltd", seen[0]);
            // The loaded picture URL ends with /dp/ followed by the account's private channel.
            assertTrue(seen[1], seen[1].endsWith("/dp/" + onServer.privateChannel));

            // A removes the picture: gone for B too
            profile.findViewById(R.id.avatar_background).performClick();
            // Item 2 of the same avatar dialog removes the picture.
            choose(2);
            Device.waitFor("the picture removed on the server", () -> onServer.avatar == null);
            seen = b.run(ProfileEditActivityTest.class, "details", "3000001501").split("\\|", -1);
            // After removal the peer's contact has an empty picture URL.
            assertEquals("", seen[1]);
        }
    }

    /** On a device: opens the contact's details; returns the name shown and the picture it loaded. */
    public static String details(String[] args) {
        // Runs in the peer's process; args[0] is the contact's id.
        Contact contact = Account.instance.roster.findContact(args[0]);
        // The fetch time is taken before the screen opens, so the wait below can tell that a new
        // check happened.
        long fetched = contact.profileImageLastFetchTime;
        // The details screen is keyed by the conversation's uuid, so the conversation is obtained
        // or created first.
        Conversation conversation = QTConnectService.instance.messageService.getOrCreateConversationFor(contact);
        ContactDetailActivity details = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent().putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
        // The URL is read only after the details screen has checked the picture.
        Device.waitFor("the picture checked", () -> contact.profileImageLastFetchTime != fetched);
        // Name and URL are joined with "|"; the caller splits them apart again.
        return ((TextView) details.findViewById(R.id.tvActualName)).getText() + "|" + contact.profileImageUrl;
    }

    private static void choose(int option) {
        // Idling first lets the dialog appear; idling after the click runs whatever the choice
        // posts to the main looper.
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The position and the row id are both the option index; no item view is passed.
        items.performItemClick(null, option, option);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes a 40x30 all-blue PNG into the cache directory and returns its file URI.
     */
    private static Uri picture(Activity context) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static String rowText(PreferenceFragmentCompat list, int id) {
        RecyclerView rows = list.getListView();
        // Measuring and laying out at a fixed 1080x1920 makes the RecyclerView create its row
        // views; without this the loop could find no children and return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(id);
            if (text != null) return text.getText().toString();
        }
        return null;
    }
}
