/*
 * Handles the result of a session reset started from the settings screen. Both outcomes first
 * restore the reset summary line. onCountChanged treats its argument as an error code: it toasts
 * the mapped text, or a generic key-update error when no text is known, then logs the code.
 * onClear toasts success and starts the background service with the "ui" action.
 */
package app.lock.preference;

import android.content.Intent;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;

import app.listener.CountListener;
import app.eventbus.AppUtils;

public class ResetSessionCallback implements CountListener {

    public final SettingsActivity.SettingsFragment settings;

    public ResetSessionCallback(SettingsActivity.SettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public void onCountChanged(int counts) {
        SettingsActivity.SettingsFragment.showResetStatus(settings, R.string.setting_reset_session_summary);
        String msg = AppUtils.errorCodeToMessage(counts);
        // no message text known for this code
        if (msg.equals(String.valueOf(counts))) {
            SettingsActivity.SettingsFragment.showToastResource(settings, R.string.error_update_key);
        } else {
            SettingsActivity.SettingsFragment.showToastSafely(settings, msg);
        }
        timber.log.Timber.d(String.valueOf(counts), new Object[0]);
    }

    @Override
    public void onClear() {
        SettingsActivity.SettingsFragment.showResetStatus(settings, R.string.setting_reset_session_summary);
        SettingsActivity.SettingsFragment.showToastResource(settings, R.string.key_update_success);
        Intent intent = new Intent(settings.activity, QTConnectService.class);
        intent.setAction("ui");
        // ContextCompat uses startForegroundService where the platform requires it and plain
        // startService on older Android versions.
        androidx.core.content.ContextCompat.startForegroundService(settings.activity, intent);
    }
}
