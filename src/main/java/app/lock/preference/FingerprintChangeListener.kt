/*
 * Stores the fingerprint switch's new boolean under FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY, the
 * key the passcode fragment reads for the switch's initial state.
 */
package app.lock.preference

import androidx.preference.Preference
import e.j.b.a.a.m.c
import e.j.b.a.a.m.e_2

object FingerprintChangeListener: Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(p0: Preference, p1: Any?): Boolean {
        e_2.b()
        val appLock = e_2.b
        val enabled = p1 as Boolean
        val editor = (appLock as c).b_3.edit()
        editor.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", enabled)
        editor.apply()
        // Returning true lets the switch keep the new value.
        return true
    }
}
