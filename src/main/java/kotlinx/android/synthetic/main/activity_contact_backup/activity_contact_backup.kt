// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// layout activity_contact_backup: each id of the layout as a property of Activity, Fragment and View.
package kotlinx.android.synthetic.main.activity_contact_backup

import android.app.Activity
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gartanex.qtconnect.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Each access runs findViewById again and nothing is cached, so code that reads a view repeatedly
 * can keep it in a local. The lookup searches the view tree of the activity's window, so the
 * layout must already be set.
 */
val Activity.textTitle: TextView get() = findViewById(R.id.textTitle)
/**
 * Null while the fragment has no view, that is, before onCreateView returns and after
 * onDestroyView.
 */
val Fragment.textTitle: TextView? get() = view?.findViewById(R.id.textTitle)
/**
 * Searches the receiver and its descendants, the receiver itself included, and gives null when no
 * view there has this id.
 */
val View.textTitle: TextView? get() = findViewById(R.id.textTitle)
/**
 * The getter's declared type makes the call site cast the found view, so a view of another class
 * under this id throws ClassCastException at the read.
 */
val Activity.imgClose: ImageButton get() = findViewById(R.id.imgClose)
val Fragment.imgClose: ImageButton? get() = view?.findViewById(R.id.imgClose)
val View.imgClose: ImageButton? get() = findViewById(R.id.imgClose)
val Activity.textLinearCommon: LinearLayout get() = findViewById(R.id.textLinearCommon)
val Fragment.textLinearCommon: LinearLayout? get() = view?.findViewById(R.id.textLinearCommon)
val View.textLinearCommon: LinearLayout? get() = findViewById(R.id.textLinearCommon)
val Activity.textHintTwo: TextView get() = findViewById(R.id.textHintTwo)
val Fragment.textHintTwo: TextView? get() = view?.findViewById(R.id.textHintTwo)
val View.textHintTwo: TextView? get() = findViewById(R.id.textHintTwo)
val Activity.editBackupPass: EditText get() = findViewById(R.id.editBackupPass)
val Fragment.editBackupPass: EditText? get() = view?.findViewById(R.id.editBackupPass)
val View.editBackupPass: EditText? get() = findViewById(R.id.editBackupPass)
val Activity.passwordToggle: CheckedTextView get() = findViewById(R.id.passwordToggle)
val Fragment.passwordToggle: CheckedTextView? get() = view?.findViewById(R.id.passwordToggle)
val View.passwordToggle: CheckedTextView? get() = findViewById(R.id.passwordToggle)
/**
 * Extension properties are resolved statically by the receiver's declared type; a member of the
 * same name on that type would be called instead.
 */
val Activity.rlConfirmPassword: RelativeLayout get() = findViewById(R.id.rlConfirmPassword)
val Fragment.rlConfirmPassword: RelativeLayout? get() = view?.findViewById(R.id.rlConfirmPassword)
val View.rlConfirmPassword: RelativeLayout? get() = findViewById(R.id.rlConfirmPassword)
val Activity.editBackupPassConfirm: EditText get() = findViewById(R.id.editBackupPassConfirm)
val Fragment.editBackupPassConfirm: EditText? get() = view?.findViewById(R.id.editBackupPassConfirm)
val View.editBackupPassConfirm: EditText? get() = findViewById(R.id.editBackupPassConfirm)
val Activity.passwordToggleConfirm: CheckedTextView get() = findViewById(R.id.passwordToggleConfirm)
val Fragment.passwordToggleConfirm: CheckedTextView? get() = view?.findViewById(R.id.passwordToggleConfirm)
val View.passwordToggleConfirm: CheckedTextView? get() = findViewById(R.id.passwordToggleConfirm)
val Activity.textLinearBackup: LinearLayout get() = findViewById(R.id.textLinearBackup)
val Fragment.textLinearBackup: LinearLayout? get() = view?.findViewById(R.id.textLinearBackup)
/**
 * On a View receiver only that view's subtree is searched, so reading this from an item or dialog
 * view does not reach views elsewhere in the activity.
 */
val View.textLinearBackup: LinearLayout? get() = findViewById(R.id.textLinearBackup)
val Activity.contentLoadingProgress: ProgressBar get() = findViewById(R.id.contentLoadingProgress)
val Fragment.contentLoadingProgress: ProgressBar? get() = view?.findViewById(R.id.contentLoadingProgress)
val View.contentLoadingProgress: ProgressBar? get() = findViewById(R.id.contentLoadingProgress)
/**
 * Fragment callers that read these after onDestroyView get null even though the layout once held
 * the view, so each read needs a null check.
 */
val Activity.textInfo: TextView get() = findViewById(R.id.textInfo)
val Fragment.textInfo: TextView? get() = view?.findViewById(R.id.textInfo)
val View.textInfo: TextView? get() = findViewById(R.id.textInfo)
val Activity.fabSkip: FloatingActionButton get() = findViewById(R.id.fabSkip)
val Fragment.fabSkip: FloatingActionButton? get() = view?.findViewById(R.id.fabSkip)
val View.fabSkip: FloatingActionButton? get() = findViewById(R.id.fabSkip)
/**
 * fabNext is also declared in activity_create_group's package with the same id and type; the
 * import in use decides which one is called, and both find the same R.id.fabNext.
 */
val Activity.fabNext: FloatingActionButton get() = findViewById(R.id.fabNext)
val Fragment.fabNext: FloatingActionButton? get() = view?.findViewById(R.id.fabNext)
val View.fabNext: FloatingActionButton? get() = findViewById(R.id.fabNext)
