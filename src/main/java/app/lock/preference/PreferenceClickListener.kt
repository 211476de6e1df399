/*
 * Routes clicks on two passcode preferences by the kind fixed at construction: 0 opens the PIN
 * screen to change the passcode, 1 shows the auto-lock dialog.
 */
package app.lock.preference

import android.content.Intent
import androidx.preference.Preference
import com.gartanex.qtconnect.ui.passcode.CustomPinActivity

class PreferenceClickListener(val kind: Int, private val fragment: PasscodeSettingsFragment): Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p0: Preference): Boolean {
        when (kind) {
            0 -> {
                // The result returns to the fragment's onActivityResult under
                // CHANGE_PASSCODE_REQUEST, which only shows a toast.
                fragment.startActivityForResult(Intent(fragment.context, CustomPinActivity::class.java).putExtra("type", 2), fragment.CHANGE_PASSCODE_REQUEST)
                return true
            }
            1 -> {
                PasscodeSettingsFragment.showAutoLockDialog(fragment)
                return true
            }
            else -> throw NullPointerException()
        }
    }
}
