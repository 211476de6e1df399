/*
 * Wraps a SharedPreferences instance with a boolean read and a long write. The component builds
 * one over the app's default preferences, and that same instance is shared by every consumer.
 */
package app.data;

import android.content.SharedPreferences;

import timber.log.Timber;

public class PreferenceStore {

    public final SharedPreferences preferences;

    public PreferenceStore(final SharedPreferences preferences) {
        Timber.d("Initialize shared preference...", new Object[0]);
        this.preferences = preferences;
    }

    /**
     * Boxes the stored boolean, or defaultValue when the key is absent, so callers get a Boolean
     * even though it is never null here.
     */
    public Boolean readFlag(final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The argument named defaultValue is the value stored. apply() queues the disk write and
     * returns without waiting for it.
     */
    public void writeLong(final String key, final long defaultValue) {
        preferences.edit().putLong(key, defaultValue).apply();
    }
}
