/*
 * Exercises the settings screen's rows the way a user reaches them, clicking preferences by key
 * and checking the effects on the account, stored preferences, started intents and the test
 * backend. The rows covered are secure-session reset, the ringtone pickers, server URL, contact
 * us, the about-row tap counter that shares a database copy, the tester rows, contact backup
 * upload and password reset, and relaunch, exit and re-login. Some tests log in through the
 * backend; others start from a stored account and a restarted app. The global AppConfig flags are
 * set only around the code that needs them and are reset in finally blocks, so later tests do not
 * inherit them.
 */
package com.gartanex.qtconnect.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceFragmentCompat;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;
import com.gartanex.qtconnect.ui.test.TestActivityTwo;
import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.base.PasscodeLockTest;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import backend.Backend;
import backend.BackendRule;
import tools.Device;

import org.libsodium.jni.SodiumJNI;

/** The settings screen's rows, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class SettingsActivityTest {
    /**
     * One backend for the whole class; each test uses its own account number so that records on
     * the server do not collide.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void resetSecureSessionGetsNewKeysAndTheServersProfileRules() {
        MainActivity main = Device.login(RULE, "3000001511");
        Backend.Account onServer = RULE.backend.accounts.get("3000001511");
        // The key version and the certificate count are taken before the reset, to be compared
        // against afterwards.
        int version = Account.instance.nextKeySet.keyVersion;
        int certificates = onServer.certificates.size();
        // Changed on the server before the reset, so the profile rules fetched during the reset
        // carry it.
        onServer.canEditBio = false;  // the enterprise no longer lets this user edit his bio

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
        SettingsActivity settings = Device.next(main);
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);
        PasscodeLockTest.click(list, R.string.key_reset_secure_session);
        // The reset moves the key version up by exactly one, for example from 3 to 4.
        Device.waitFor("a new key set", () -> Account.instance.nextKeySet.keyVersion == version + 1);
        Device.waitFor("the server holds it", () -> onServer.certificates.size() == certificates + 1);
        // getSummary returns a CharSequence, so it is compared through String.valueOf; the summary
        // returns to its normal text once the reset has ended.
        Device.waitFor("the summary back", () -> settings.getString(R.string.setting_reset_session_summary)
                .equals(String.valueOf(list.findPreference(settings.getString(R.string.key_reset_secure_session)).getSummary())));

        // The info.json the reset fetched says the bio is not editable
        list.findPreference("preference_category_profile").performClick();
        ProfileEditActivity profile = Device.next(settings);
        // With the bio not editable, both fields are disabled and the update button is gone.
        assertFalse(profile.findViewById(R.id.editName).isEnabled());
        assertFalse(profile.findViewById(R.id.editOrganization).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.btnUpdate).getVisibility());
    }

    @Test
    public void ringtoneServerUrlContactUsAboutAndTesterRows() throws Exception {
        // The server URL is written before the restart so that the restarted app reads it; commit
        // writes it at once, where apply might not have finished.
        AppStartTest.storedAccount("3000001521");
        SharedPreferences prefs = QTConnectApp.instance.appComponent.preferenceStore().preferences;
        prefs.edit().putString("webservice_url", RULE.backend.host()).commit();
        AppStartTest.restartedApp();
        // The flag is cleared as soon as the screen is built, yet the tester rows are clicked
        // later, so they are chosen when the screen is set up.
        AppConfig.useCache = true;  // a tester build
        SettingsActivity settings;
        try {
            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        } finally {
            AppConfig.useCache = false;
        }
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);

        // Call ringtone: the picked sound is kept; picking it again clears it
        Uri chime = Uri.parse("content://media/internal/audio/media/7");
        // sounds the device opens (it opens the empty one through its ringtone player; a null one too, which Robolectric lacks)
        for (Uri sound : new Uri[]{chime, Uri.EMPTY}) {
            // Each sound is registered with the shadow media player so that it can be opened as a
            // data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, sound), new ShadowMediaPlayer.MediaInfo());
        }
        pickRingtone(settings, list, R.string.key_setting_notifications_call, chime);
        assertEquals(chime.toString(), prefs.getString("call_ringtone_uri", null));
        // The summary shows the sound's title, which here is the URI's last path segment "7".
        assertEquals("7", summary(list, R.string.key_setting_notifications_call));  // the sound's title
        // Picking the sound that is already set stores Uri.EMPTY, whose string is empty.
        pickRingtone(settings, list, R.string.key_setting_notifications_call, chime);
        assertEquals(Uri.EMPTY.toString(), prefs.getString("call_ringtone_uri", null));
        // Message ringtone: the notification channel is made anew with the sound; Silent is kept as Uri.EMPTY
        String channel = QTConnectService.instance.notificationHelper.getNotificationChannel().getId();
        pickRingtone(settings, list, R.string.key_setting_notifications_message, chime);
        assertEquals(chime, QTConnectService.instance.notificationHelper.getNotificationChannel().getSound());
        // The old channel is deleted from the notification manager, so a lookup by its id gives
        // null.
        assertNull(QTConnectService.instance.notificationHelper.getNotificationManager().getNotificationChannel(channel));
        // A null pick means Silent: it is stored as Uri.EMPTY and shown as "None".
        pickRingtone(settings, list, R.string.key_setting_notifications_message, null);
        assertEquals(Uri.EMPTY.toString(), prefs.getString("message_ringtone_uri", null));
        assertEquals("None", summary(list, R.string.key_setting_notifications_message));

        // Server URL: shown, and its row opens the server URL screen with it
        assertEquals("https://" + RULE.backend.host(), summary(list, R.string.key_config_server_url));
        PasscodeLockTest.click(list, R.string.key_config_server_url);
        ServerUrlActivity serverUrl = Device.next(settings);
        assertEquals(RULE.backend.host(), ((EditText) serverUrl.findViewById(R.id.editServerUrl)).getText().toString());

        // Contact us: a mail to the support address with the account's details
        PasscodeLockTest.click(list, R.string.key_setting_contact_us);
        // The mail intent is wrapped in a chooser; the real intent sits in EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{settings.getString(R.string.text_qt_support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("QT Pin: 3000001521"));

        // About: taps two to four count down, the fifth shares a copy of the database
        List<String> toasts = new ArrayList<>();
        // Five taps on the row, keeping each toast; the first tap's toast is not checked.
        for (int tap = 1; tap <= 5; tap++) {
            PasscodeLockTest.click(list, R.string.key_setting_about);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // Taps two to four count down 3, 2 and 1; the fifth starts the copy.
        assertEquals(List.of("Click 3 times more to copy", "Click 2 times more to copy", "Click 1 times more to copy", "Coping..."),
                toasts.subList(1, 5));
        // The copy finishes later, so the test polls for the share chooser.
        Device.waitFor("the share chooser", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The database copy is shared through a file provider's content URI rather than as a file
        // path.
        assertEquals(Uri.parse("content://com.gartanex.qtconnect.droidninja.filepicker.provider/databases/temp-qtconnect.db"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream copy = new FileInputStream(settings.getDatabasePath("temp-qtconnect.db"))) {
            // The copy starts with the SQLite header text, so it is a real database file and not
            // an empty one.
            assertEquals("SQLite format 3", new String(copy.readNBytes(15)));
        }

        // Tester options: the debug screen and the local transport toggle
        PasscodeLockTest.click(list, R.string.key_setting_debug);
        // The debug row opens TestActivityTwo.
        assertEquals(TestActivityTwo.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        try {
            PasscodeLockTest.click(list, R.string.key_setting_local_transport);
            assertTrue(AppConfig.offlineMode);
        } finally {
            // Reset in finally so that a failed assertion does not leave the flag set.
            AppConfig.offlineMode = false;
        }
    }

    @Test
    public void backupUploadWithTheStoredPasswordAndItsReset() {
        Device.login(RULE, "3000001531");
        Backend.Account onServer = RULE.backend.accounts.get("3000001531");
        AppStartTest.storedContact("3000001532", "Bob", 5);
        // The password is saved on the account before the screen opens, so the upload can use it
        // without asking.
        Account.instance.contactBackupPassword = "first-pass";
        Account.instance.save();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);
        // Without the tester flag the debug row does not exist.
        assertNull(list.findPreference(settings.getString(R.string.key_setting_debug)));  // no tester options

        PasscodeLockTest.click(list, R.string.key_contact_backup_upload);
        // No activity is started, so no password screen is shown.
        assertNull(shadowOf(settings).peekNextStartedActivity());  // no password asked
        Device.waitFor("the backup on the server", () -> onServer.stored.containsKey("contactBackup"));
        assertTrue(opensWith(onServer.stored.get("contactBackup")[0], "first-pass"));
        // Polls until the summary's text after "Last backup: " begins with a character other than
        // N.
        Device.waitFor("the time of the backup", () -> summary(list, R.string.key_contact_backup_upload).matches("Last backup: [^N].*"));

        PasscodeLockTest.click(list, R.string.key_contact_backup_reset);
        ContactBackupActivity reset = Device.next(settings);
        // The reset row opens the backup screen with the reset action.
        assertEquals("backup_password_reset", reset.getIntent().getAction());
        ((EditText) reset.findViewById(R.id.editBackupPass)).setText("second-pass");
        ((EditText) reset.findViewById(R.id.editBackupPassConfirm)).setText("second-pass");
        // Confirming the matching new password uploads the backup again, encrypted with it, and
        // the screen finishes with RESULT_OK.
        reset.findViewById(R.id.fabNext).performClick();
        Device.waitFor("the backup stored again", reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("second-pass", Account.instance.contactBackupPassword);
        assertTrue(opensWith(onServer.stored.get("contactBackup")[0], "second-pass"));
    }

    @Test
    public void relaunchExitAndReLoginRows() throws Exception {
        AppStartTest.storedAccount("3000001541");
        AppStartTest.restartedApp();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);

        PasscodeLockTest.click(list, R.string.key_relaunch);
        Intent phoenix = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        // Relaunch goes through ProcessPhoenix; the first of its restart intents opens
        // MainActivity.
        Intent restart = (Intent) phoenix.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        PasscodeLockTest.click(list, R.string.key_exit_app);
        // Exit stops the service, finishes the screen and kills the process.
        assertEquals(QTConnectService.class.getName(), shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The kill record is cleared so that the re-login check below sees only its own kill.
        ShadowProcess.clearKilledProcesses();

        // Re-login: the login is marked failed before the process goes; the next start goes to the login path
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PasscodeLockTest.click(PasscodeLockTest.fragment(settings), R.string.key_re_login_app);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // After the restart the account reloads with the login marked failed and the error code
        // set by re-login.
        AppStartTest.restartedApp();
        assertFalse(Account.instance.isLoginSuccess);
        assertEquals(1006, Account.instance.errorCode);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A launcher start of the main screen then goes on to the server URL screen.
        assertEquals(ServerUrlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the row, expects the system ringtone picker, and answers it with the given URI; a
     * null URI stands for choosing Silent.
     */
    private static void pickRingtone(SettingsActivity settings, PreferenceFragmentCompat list, int key, Uri picked) {
        PasscodeLockTest.click(list, key);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
    }

    private static String summary(PreferenceFragmentCompat list, int key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(list.findPreference(list.getString(key)).getSummary());
    }

    /** Whether the stored backup opens with the key and nonce the password gives. */
    private static boolean opensWith(String backup, String password) {
        byte[] box = android.util.Base64.decode(backup, android.util.Base64.DEFAULT);
        byte[] key = AppUtils.sha256(password.getBytes());
        byte[] nonce = java.util.Arrays.copyOf(key, SodiumJNI.crypto_secretbox_noncebytes());
        byte[] plain = new byte[box.length - SodiumJNI.crypto_secretbox_macbytes()];
        return SodiumJNI.crypto_secretbox_open_easy(plain, box, box.length, nonce, key) == 0;
    }
}
