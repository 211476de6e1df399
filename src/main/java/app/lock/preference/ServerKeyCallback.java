/*
 * Handles the result of fetching server keys from the settings screen. On a count change it
 * restores the reset summary line, shows a key-fetch error toast and logs the count. On clear it
 * logs success and passes the KeyUpdater it was built with to the fragment's updateSessionKeys.
 */
package app.lock.preference;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import app.listener.CountListener;
import app.service.KeyUpdater;

public class ServerKeyCallback implements CountListener {

    public final SettingsActivity.SettingsFragment settings;
    public final KeyUpdater keyService;

    public ServerKeyCallback(SettingsActivity.SettingsFragment settings, KeyUpdater service) {
        this.settings = settings;
        this.keyService = service;
    }

    @Override
    public void onCountChanged(int counts) {
        SettingsActivity.SettingsFragment.showResetStatus(settings, R.string.setting_reset_session_summary);
        SettingsActivity.SettingsFragment.showToastResource(settings, R.string.error_getting_key);
        timber.log.Timber.d(String.valueOf(counts), new Object[0]);
    }

    @Override
    public void onClear() {
        timber.log.Timber.d("servers keys successfully", new Object[0]);
        SettingsActivity.SettingsFragment.updateSessionKeys(settings, keyService);
    }
}
