/*
 * Drives the app lock from start to end on Robolectric. The settings screen's passcode preferences
 * start CustomPinActivity with a "type" extra. The test builds that activity from the captured
 * intent, types PINs into its field and checks what e_2.b then reports. The stages run in a set
 * order on one SettingsActivity and its passcode fragment: enable a PIN, set a five-minute
 * auto-lock, send a BaseActivity screen to the background and back until the unlock screen
 * appears, change the PIN, then disable it.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.passcode.CustomPinActivity;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import e.j.b.a.a.m.c;
import e.j.b.a.a.m.e_2;

/** The app lock as the settings screen, QTConnectApp and BaseActivity wire it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PasscodeLockTest {
    /** A bare screen on the app's base. */
    public static class Screen extends BaseActivity {
        /**
         * The empty body leaves the screen with only BaseActivity's own lifecycle handling, which
         * is what the background-and-return checks exercise.
         */
        @Override
        public void onCallServiceReady() {
        }
    }

    /**
     * Each stage needs the state the previous one left: the unlock and change stages need PIN 1234
     * from the enable stage, and the disable stage reuses the app controller built for the lock
     * stage.
     */
    @Test
    public void passcodeEnabledInSettingsLocksAfterTheTimeoutAwayAndCanBeChangedAndDisabled() {
        ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = settingsScreen.get();
        click(fragment(settings), R.string.key_passcode_screen);
        // Clicking the passcode-screen entry puts a new fragment in the content container, so
        // fragment() is called again to get the one that holds the enable, change and auto-lock
        // keys.
        PreferenceFragmentCompat passcode = fragment(settings);

        // Switch on: the PIN is asked twice; two different entries are refused
        click(passcode, R.string.key_enable_passcode);
        // The "type" extra picks the PIN screen's mode: 0 here, 4 for the unlock and 2 for the
        // change. The default of -1 makes an absent extra fail the check.
        Intent enable = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, enable.getIntExtra("type", -1));
        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, enable).setup().get();
        type(pin, "1111", "2222");
        assertFalse(pin.isFinishing());
        assertFalse(e_2.b().e());
        type(pin, "1234", "1234");
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Robolectric does not pass the PIN activity's result back by itself, so it is delivered
        // by hand. The change-passcode entry is enabled only after this.
        shadowOf(settings).receiveResult(enable, Activity.RESULT_OK, null);
        assertTrue(passcode.findPreference(settings.getString(R.string.key_change_passcode)).isEnabled());

        // Auto-lock after 5 minutes
        click(passcode, R.string.key_auto_lock);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().setItemChecked(1, true);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the list gives 5 × 60 × 1000 = 300000 ms, shown as the "5 Min" summary.
        assertEquals(300000L, ((c) e_2.b).getTimeout());
        assertEquals("5 Min", passcode.findPreference(settings.getString(R.string.key_auto_lock)).getSummary().toString());

        // The app goes to the background for longer than the timeout and comes back
        ActivityController<Screen> app = Robolectric.buildActivity(Screen.class).setup();
        // A first start with a PIN set starts nothing. The unlock screen appears only on a return
        // after the time away.
        assertEquals(null, shadowOf(app.get()).getNextStartedActivity());
        app.pause().stop();
        ((c) e_2.b).e_3 -= ((c) e_2.b).getTimeout() + 1000;
        // The unlock intent is recorded on the shadow of the resumed screen, not on the settings
        // activity.
        app.restart().resume();
        Intent unlock = shadowOf(app.get()).getNextStartedActivity();
        assertNotNull(unlock);
        assertEquals(CustomPinActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(4, unlock.getIntExtra("type", -1));
        pin = Robolectric.buildActivity(CustomPinActivity.class, unlock).setup().get();
        type(pin, "9999");
        assertFalse(pin.isFinishing());
        assertTrue(e_2.b().a());
        type(pin, "1234");
        assertTrue(pin.isFinishing());
        assertFalse(e_2.b().a());

        // Change: the current PIN first, then the new one twice
        click(passcode, R.string.key_change_passcode);
        Intent change = shadowOf(settings).getNextStartedActivity();
        assertEquals(2, change.getIntExtra("type", -1));
        pin = Robolectric.buildActivity(CustomPinActivity.class, change).setup().get();
        type(pin, "1234", "5678", "5678");
        assertTrue(pin.isFinishing());
        assertTrue(((c) e_2.b).checkPasscode("5678"));
        assertFalse(((c) e_2.b).checkPasscode("1234"));

        // Switch off: no passcode, no lock on return
        click(passcode, R.string.key_enable_passcode);
        assertFalse(e_2.b().e());
        app.pause().stop();
        ((c) e_2.b).e_3 -= ((c) e_2.b).getTimeout() + 1000;
        app.restart().resume();
        assertEquals(null, shadowOf(app.get()).getNextStartedActivity());
    }

    /**
     * The looper is idled first so that any pending fragment transaction is committed before the
     * container is read.
     */
    public static PreferenceFragmentCompat fragment(SettingsActivity settings) {
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static void click(PreferenceFragmentCompat fragment, int key) {
        Preference preference = fragment.findPreference(fragment.getString(key));
        preference.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each setText counts as one complete entry, so the order of the arguments is the order of the
     * prompts, for example current, new and confirm for a change.
     */
    private static void type(CustomPinActivity pin, String... entries) {
        EditText field = pin.findViewById(R.id.pin_code_edit_text);
        for (String entry : entries) field.setText(entry);
    }
}
