/*
 * Turns an OK click in the auto-lock dialog into a stored timeout: it reads the checked label from
 * the dialog's list, maps it to milliseconds passed to e_2.b.i, then refreshes the fragment's
 * summary.
 */
package app.lock.preference

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import e.j.b.a.a.m.e_2

class AutoLockChoiceListener(val settingsFragment: PasscodeSettingsFragment): DialogInterface.OnClickListener{
    override fun onClick(p0: DialogInterface?, p1: Int) {
        val checkedItemPosition = (p0 as AlertDialog).listView.checkedItemPosition
        val listView = p0.listView
        val value = listView.adapter.getItem(checkedItemPosition) as String
        // Only these four labels are matched, so they must equal the auto_lock_time entries; an
        // unmatched label stores nothing, but the summary is still refreshed.
        when (value) {
            "1 Min" -> {
                e_2.b()
                // 60000 ms is one minute; the other branches scale it, e.g. 5 × 60000 = 300000.
                e_2.b.i(60000L)
            }
            "5 Min" -> {
                e_2.b()
                e_2.b.i(300000L)
            }
            "10 Min" -> {
                e_2.b()
                e_2.b.i(600000L)
            }
            "1 Hour" -> {
                e_2.b()
                e_2.b.i(3600000L)
            }
        }

        PasscodeSettingsFragment.onAutoLockTimeChanged(settingsFragment)
    }
}
