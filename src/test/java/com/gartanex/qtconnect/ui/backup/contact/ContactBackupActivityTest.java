package com.gartanex.qtconnect.ui.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity;
import com.gartanex.qtconnect.ui.login.LoginActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.provider.Settings;

import app.base.PasscodeLockTest;
import app.eventbus.AppConfig;
import backend.BackendRule;
import tools.Device;
import tools.Peer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Contact backup with a password and its restore after a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ContactBackupActivityTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void backupWithAPasswordIsRestoredAfterAFreshInstall() throws Exception {
        String a = "3000001601";
        try (Peer b = Peer.start(RULE, "3000001602"); Peer c = Peer.start(RULE, "3000001603")) {
            try (Peer first = Peer.start(RULE, a)) {
                first.run(ContactBackupActivityTest.class, "add", "3000001602", "Bob");
                b.run(ContactsTest.class, "acceptContact", a, "Ann");
                first.run(ContactBackupActivityTest.class, "add", "3000001603", "Cat");
                c.run(ContactsTest.class, "acceptContact", a, "Ann");
                first.run(ContactBackupActivityTest.class, "groupAndBackup", "3000001602", "3000001603", "secret-pass");
            }
            assertTrue(RULE.backend.accounts.get(a).stored.containsKey("contactBackup"));

            // A's data is gone: the same id logs in on a fresh install and is offered the restore
            ContactBackupActivity restore = loginToRestore(a);
            assertEquals("restore", restore.getIntent().getAction());
            ((EditText) restore.findViewById(R.id.editBackupPass)).setText("wrong-pass");
            restore.findViewById(R.id.fabNext).performClick();
            Device.waitFor("the wrong password refused",
                    () -> restore.getString(R.string.error_unable_to_decrypt).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(Account.instance.roster.getContacts().isEmpty());

            ((EditText) restore.findViewById(R.id.editBackupPass)).setText("secret-pass");
            restore.findViewById(R.id.fabNext).performClick();
            Device.waitFor("the restore ends on the main screen", restore::isFinishing);
            MainActivity main = Device.next(restore);
            assertNotNull(main);
            Activity migration = Device.next(main);  // a first start opens the database migration screen once
            Device.waitFor("the migration screen finishes", migration::isFinishing);
            assertEquals("Bob", Account.instance.roster.findContact("3000001602").contactName);
            assertEquals("Cat", Account.instance.roster.findContact("3000001603").contactName);
            assertTrue(Account.instance.roster.groupDetailList.stream().anyMatch(g -> "Team".equals(g.name)));
        }
    }

    /** On a device: asks for the id args[0] as a contact named args[1] through the add-contact screen. */
    public static String add(String[] args) {
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, new Intent()).setup().get();
        add.editContactId.setText(args[0]);
        add.editContactName.setText(args[1]);
        add.btnAddContact.performClick();
        return "";
    }

    /** On the first device of A, once B and C accepted: creates a group and backs them up with the password. */
    public static String groupAndBackup(String[] args) {
        ContactsTest.awaitContact(new String[]{args[0], "5"});
        ContactsTest.awaitContact(new String[]{args[1], "5"});
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, new Intent()).setup().get();
        ((EditText) create.findViewById(R.id.editGroupName)).setText("Team");
        create.findViewById(R.id.fabNext).performClick();
        Device.waitFor("the group is created", () -> "add_participants".equals(create.getIntent().getAction()));
        create.finish();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);
        PasscodeLockTest.click(list, R.string.key_contact_backup_upload);
        ContactBackupActivity backup = Device.next(settings);
        assertEquals("backup", backup.getIntent().getAction());
        type(backup, args[2], args[2]);
        Device.waitFor("the backup stored", backup::isFinishing);
        return Account.instance.contactBackupPassword;
    }

    /** A fresh install logs in with an id that has a backup: launcher, server URL, login, then the restore screen. */
    static ContactBackupActivity loginToRestore(String id) {
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a0d1" + id);
        Activity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ServerUrlActivity serverUrl = Device.next(launcher);
        ((EditText) serverUrl.findViewById(R.id.editServerUrl)).setText(RULE.backend.host());
        serverUrl.findViewById(R.id.fabDone).performClick();
        Device.waitFor("the server URL accepted", serverUrl::isFinishing);
        LoginActivity login = Device.next(serverUrl);
        Device.waitFor("a registration code", () -> login.findViewById(R.id.scrollSubmitQtpin).isShown());
        ((EditText) login.findViewById(R.id.editQTPin)).setText(id);
        login.findViewById(R.id.fabNext).performClick();
        Device.waitFor("the login screen hands over", login::isFinishing);
        return Device.next(login);
    }

    @Test
    public void aShortPasswordAndAMismatchedConfirmationAreRefused() {
        ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class,
                new Intent().setAction("backup")).setup().get();

        type(screen, "secret7", "secret7");
        assertEquals(screen.getString(R.string.backup_pass_error), ShadowToast.getTextOfLatestToast());
        type(screen, "secret-pass", "secret-pasS");
        assertEquals(screen.getString(R.string.error_password_mismatch), ShadowToast.getTextOfLatestToast());

        assertEquals("", Account.instance.contactBackupPassword);
        assertFalse(screen.isFinishing());
    }

    static void type(ContactBackupActivity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.editBackupPass)).setText(password);
        ((EditText) screen.findViewById(R.id.editBackupPassConfirm)).setText(confirmation);
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
    }
}
