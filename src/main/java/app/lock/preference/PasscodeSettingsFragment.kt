/*
 * Drives the passcode settings screen. It loads four preferences from XML, sets their enabled and
 * visible states from the passcode switch and the fingerprint hardware, and wires listeners that
 * start the PIN activity or open the auto-lock dialog. Results from the PIN activity return
 * through onActivityResult, keyed by the request codes, and re-enable the dependent rows. The
 * auto-lock summary text doubles as the dialog's current selection, so updateAutoLockSummary must
 * produce strings matching the auto_lock_time array. The lateinit preference fields are usable
 * only after onCreatePreferences has run.
 */
package app.lock.preference

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.ui.passcode.CustomPinActivity
import com.gartanex.qtconnect.ui.setting.SettingsActivity
import e.j.b.a.a.m.c
import e.j.b.a.a.m.e_2
import java.util.concurrent.TimeUnit

class PasscodeSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Request codes given to startActivityForResult; each selects a branch in onActivityResult, so
     * they must stay distinct.
     */
    val ENABLE_PASSCODE_REQUEST = 11
    val CHANGE_PASSCODE_REQUEST = 12
    val CONFIRM_PASSCODE_REQUEST = 13

    private lateinit var enablePasscodePref: SwitchPreference
    private lateinit var changePasscodePref: Preference
    private lateinit var autoLockPref: Preference
    private lateinit var fingerprintLockPref: SwitchPreference

    /**
     * Enable: success turns on the dependent rows, while failure or cancel unchecks the switch,
     * because its listener already returned true and let it turn on. Change: toasts whatever the
     * result. Confirm: anything but cancel re-enables the dependent rows.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ENABLE_PASSCODE_REQUEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Toast.makeText(activity, R.string.msg_passcode_enable, Toast.LENGTH_SHORT).show()
                autoLockPref.isEnabled = true
                changePasscodePref.isEnabled = true
                // The fingerprint row may have been hidden in onCreatePreferences, so visibility
                // is recomputed from the hardware check.
                fingerprintLockPref.isVisible = isFingerprintAvailable()
                fingerprintLockPref.isEnabled = true
            } else enablePasscodePref.isChecked = false
        } else if (CHANGE_PASSCODE_REQUEST == requestCode)
            Toast.makeText(activity, R.string.msg_passcode_change, Toast.LENGTH_SHORT).show()
        else if (CONFIRM_PASSCODE_REQUEST == requestCode) {
            if (resultCode != Activity.RESULT_CANCELED) {
                autoLockPref.isEnabled = true
                changePasscodePref.isEnabled = true
                fingerprintLockPref.isVisible = isFingerprintAvailable()
                fingerprintLockPref.isEnabled = true
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_passcode, rootKey)

        // The !! throws if the XML lacks one of these keys, since the fields cannot hold null.
        enablePasscodePref = findPreference(getString(R.string.key_enable_passcode))!!
        fingerprintLockPref = findPreference(getString(R.string.key_enable_fingerprint))!!
        changePasscodePref = findPreference(getString(R.string.key_change_passcode))!!
        autoLockPref = findPreference(getString(R.string.key_auto_lock))!!

        // Runs before the dialog can open, so the summary already holds a label the dialog can
        // match.
        updateAutoLockSummary()

        // With the passcode off, the dependent rows are disabled; the fingerprint row stays
        // visible but greyed out when hardware exists, and is hidden otherwise.
        if (!enablePasscodePref.isChecked) {
            changePasscodePref.isEnabled = false
            autoLockPref.isEnabled = false
            if (isFingerprintAvailable()) {
                fingerprintLockPref.isEnabled = false
            } else {
                fingerprintLockPref.isVisible = false
            }
        } else {
            if (isFingerprintAvailable()) {
                // lock manager instance, then its app lock whose settings live in shared preferences
                e_2.b()
                // Reads true when the key was never written.
                fingerprintLockPref.isChecked = (e_2.b as c).b_3.getBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", true)
            } else
                fingerprintLockPref.isVisible = false
        }

        changePasscodePref.onPreferenceClickListener = PreferenceClickListener(0, this)
        fingerprintLockPref.onPreferenceChangeListener = FingerprintChangeListener
        autoLockPref.onPreferenceClickListener = PreferenceClickListener(1, this)
        // Turning on clears the fingerprint flag and unchecks its switch, then waits for the PIN
        // screen; the dependent rows are enabled only in onActivityResult. Turning off calls
        // e_2.b.c() and disables the rows at once. Returning true in both cases keeps the switch's
        // new state, which onActivityResult reverts if enabling fails.
        enablePasscodePref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(p0: Preference, p1: Any?): Boolean {
                if (p1 as Boolean) {
                    e_2.b()
                    val editor = (e_2.b as c).b_3.edit()
                    editor.putBoolean("FINGERPRINT_AUTH_ENABLED_PREFERENCE_KEY", false)
                    editor.apply()
                    startActivityForResult(Intent(context, CustomPinActivity::class.java).putExtra("type", 0), ENABLE_PASSCODE_REQUEST)
                    fingerprintLockPref.isChecked = false
                } else {
                    e_2.b()
                    e_2.b.c()

                    changePasscodePref.isEnabled = false
                    autoLockPref.isEnabled = false
                    if (isFingerprintAvailable()) {
                        fingerprintLockPref.isEnabled = false
                    } else {
                        fingerprintLockPref.isVisible = false
                    }
                }
                return true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        val settingsActivity = activity as SettingsActivity
        val actionBar = settingsActivity.supportActionBar
        actionBar?.title = "Passcode"
    }

    /**
     * True only on API 23 and up with a FingerprintManager that reports hardware; API 24 and later
     * must also pass the FEATURE_FINGERPRINT check, which API 23 skips. Below API 23 it is always
     * false.
     */
    private fun isFingerprintAvailable(): Boolean {
        val context = requireContext()
        var isFingerprintAvailable = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager: FingerprintManager? = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                context.getSystemService(FingerprintManager::class.java)
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
                context.getSystemService(FingerprintManager::class.java)
            else
                null
            isFingerprintAvailable = fingerprintManager != null && fingerprintManager.isHardwareDetected
        }
        return isFingerprintAvailable
    }

    companion object {

        /**
         * Called by AutoLockChoiceListener after a timeout choice, so the summary shows the stored
         * value.
         */
        fun onAutoLockTimeChanged(settingsFragment: PasscodeSettingsFragment) {
            settingsFragment.updateAutoLockSummary()
        }

        fun showAutoLockDialog(settingsFragment: PasscodeSettingsFragment) {
            val times = settingsFragment.resources.getStringArray(R.array.auto_lock_time).toList()
            // If the array holds "5 Min" and the summary reads "5 Min", that entry is preselected;
            // a summary matching no entry gives -1, and the dialog opens with nothing checked.
            val index = times.indexOf(settingsFragment.autoLockPref.summary.toString())
            val builder = AlertDialog.Builder(settingsFragment.requireContext())
            //set dialog title
            builder.setTitle(R.string.auto_lock_dialog_tittle)
            //set selectable list
            builder.setSingleChoiceItems(R.array.auto_lock_time, index) { dialogInterface, i ->
            }
            //handle button click
            builder.setPositiveButton(R.string.ok, AutoLockChoiceListener(settingsFragment))
            // Cancel only dismisses, leaving the stored timeout unchanged.
            builder.setNegativeButton(R.string.cancel) { dialogInterface, i ->
            }
            val dialog = builder.create()
            dialog.show()
        }
    }

    private fun updateAutoLockSummary() {
        e_2.b()
        // The 60000 ms default makes the summary read "1 Min" when no timeout is stored.
        val timeoutMillis = (e_2.b as c).b_3.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", 60000L)
        // Below one hour it shows whole minutes, e.g. 300000 ms gives "5 Min"; from an hour up,
        // whole hours, e.g. 3600000 gives "1 Hour". toMinutes and toHours truncate, so 90000 ms
        // reads "1 Min".
        if (timeoutMillis < 3600000) {
            val time = String.format("%d Min", TimeUnit.MILLISECONDS.toMinutes(timeoutMillis))
            val spannable = SpannableString(time)
            // The span runs from 0 to the text length, tinting the whole summary in the accent
            // colour.
            spannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                0,
                spannable.length,
                0
            )
            autoLockPref.summary = spannable
        } else {
            val time = String.format("%d Hour", TimeUnit.MILLISECONDS.toHours(timeoutMillis))
            val spannable = SpannableString(time)
            spannable.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.colorAccent)),
                0,
                spannable.length,
                0
            )
            autoLockPref.summary = spannable
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
