package com.gartanex.qtconnect.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import app.base.PasscodeLockTest;
import backend.Backend;
import backend.BackendRule;
import tools.Device;

/** The settings screen's server rows, as a logged-in user reaches them from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class SettingsActivityTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void resetSecureSessionGetsNewKeysAndTheServersProfileRules() {
        MainActivity main = Device.login(RULE, "3000001511");
        Backend.Account onServer = RULE.backend.accounts.get("3000001511");
        int version = Account.instance.nextKeySet.keyVersion;
        int certificates = onServer.certificates.size();
        onServer.canEditBio = false;  // the enterprise no longer lets this user edit his bio

        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_setting));
        SettingsActivity settings = Device.next(main);
        PreferenceFragmentCompat list = PasscodeLockTest.fragment(settings);
        PasscodeLockTest.click(list, R.string.key_reset_secure_session);
        Device.waitFor("a new key set", () -> Account.instance.nextKeySet.keyVersion == version + 1);
        Device.waitFor("the server holds it", () -> onServer.certificates.size() == certificates + 1);
        Device.waitFor("the summary back", () -> settings.getString(R.string.setting_reset_session_summary)
                .equals(String.valueOf(list.findPreference(settings.getString(R.string.key_reset_secure_session)).getSummary())));

        // The info.json the reset fetched says the bio is not editable
        list.findPreference("preference_category_profile").performClick();
        ProfileEditActivity profile = Device.next(settings);
        assertFalse(profile.findViewById(R.id.editName).isEnabled());
        assertFalse(profile.findViewById(R.id.editOrganization).isEnabled());
        assertEquals(View.GONE, profile.findViewById(R.id.btnUpdate).getVisibility());
    }
}
