/*
 * A stateless singleton listener that passes every preference change, with its new value, to the
 * settings fragment's debug toggle. Returning true tells the preference to keep the new value.
 */
package app.lock.preference;

import androidx.preference.Preference;

import com.gartanex.qtconnect.ui.setting.SettingsActivity;

public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public static final PreferenceChangeListener INSTANCE = new PreferenceChangeListener();

    private PreferenceChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        SettingsActivity.SettingsFragment.setDebugEnabled(preference, o);
        return true;
    }
}
