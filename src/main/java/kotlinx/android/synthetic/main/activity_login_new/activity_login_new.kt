// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// layout activity_login_new: each id of the layout as a property of Activity, Fragment and View.
package kotlinx.android.synthetic.main.activity_login_new

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import com.gartanex.qtconnect.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Activity reads are declared non-null, so they assume the activity's current content view holds
 * this id. Each read calls findViewById again with no caching, so code that uses a view many times
 * should keep it in a local.
 */
val Activity.textWelcome: TextView get() = findViewById(R.id.textWelcome)
/**
 * Fragment reads go through view, which is null before onCreateView and after onDestroyView, so
 * they give null at those times.
 */
val Fragment.textWelcome: TextView? get() = view?.findViewById(R.id.textWelcome)
/**
 * View reads search this view and its descendants, which suits a root inflated from this layout.
 */
val View.textWelcome: TextView? get() = findViewById(R.id.textWelcome)
/**
 * The declared type is the cast the caller gets: if the layout puts another view class under this
 * id, reading the property throws ClassCastException.
 */
val Activity.generateCodeRelative: RelativeLayout get() = findViewById(R.id.generateCodeRelative)
val Fragment.generateCodeRelative: RelativeLayout? get() = view?.findViewById(R.id.generateCodeRelative)
val View.generateCodeRelative: RelativeLayout? get() = findViewById(R.id.generateCodeRelative)
/**
 * contentLoadingProgress, contentLoadingProgressSmall and contentLoadingProgressRelink are three
 * separate ids, so showing or hiding one leaves the others as they are.
 */
val Activity.contentLoadingProgress: ContentLoadingProgressBar get() = findViewById(R.id.contentLoadingProgress)
val Fragment.contentLoadingProgress: ContentLoadingProgressBar? get() = view?.findViewById(R.id.contentLoadingProgress)
val View.contentLoadingProgress: ContentLoadingProgressBar? get() = findViewById(R.id.contentLoadingProgress)
val Activity.codeGeneratedRelative: RelativeLayout get() = findViewById(R.id.codeGeneratedRelative)
val Fragment.codeGeneratedRelative: RelativeLayout? get() = view?.findViewById(R.id.codeGeneratedRelative)
val View.codeGeneratedRelative: RelativeLayout? get() = findViewById(R.id.codeGeneratedRelative)
val Activity.text_code_generated: TextView get() = findViewById(R.id.text_code_generated)
val Fragment.text_code_generated: TextView? get() = view?.findViewById(R.id.text_code_generated)
val View.text_code_generated: TextView? get() = findViewById(R.id.text_code_generated)
val Activity.textRegistrationCode: TextView get() = findViewById(R.id.textRegistrationCode)
val Fragment.textRegistrationCode: TextView? get() = view?.findViewById(R.id.textRegistrationCode)
val View.textRegistrationCode: TextView? get() = findViewById(R.id.textRegistrationCode)
val Activity.scrollSubmitQtpin: ScrollView get() = findViewById(R.id.scrollSubmitQtpin)
val Fragment.scrollSubmitQtpin: ScrollView? get() = view?.findViewById(R.id.scrollSubmitQtpin)
val View.scrollSubmitQtpin: ScrollView? get() = findViewById(R.id.scrollSubmitQtpin)
val Activity.textRegistrationCodeOne: TextView get() = findViewById(R.id.textRegistrationCodeOne)
val Fragment.textRegistrationCodeOne: TextView? get() = view?.findViewById(R.id.textRegistrationCodeOne)
val View.textRegistrationCodeOne: TextView? get() = findViewById(R.id.textRegistrationCodeOne)
/**
 * editQTPin gives an EditText, whose getText() is an Editable, so callers turn it into a String
 * themselves before using it as a pin.
 */
val Activity.editQTPin: EditText get() = findViewById(R.id.editQTPin)
val Fragment.editQTPin: EditText? get() = view?.findViewById(R.id.editQTPin)
val View.editQTPin: EditText? get() = findViewById(R.id.editQTPin)
/**
 * contentLoadingProgressSmall is also declared, with the same three receivers, in the
 * activity_server_url package. A file that imports both packages with wildcards gets an ambiguous
 * name unless it imports this property explicitly.
 */
val Activity.contentLoadingProgressSmall: ContentLoadingProgressBar get() = findViewById(R.id.contentLoadingProgressSmall)
val Fragment.contentLoadingProgressSmall: ContentLoadingProgressBar? get() = view?.findViewById(R.id.contentLoadingProgressSmall)
val View.contentLoadingProgressSmall: ContentLoadingProgressBar? get() = findViewById(R.id.contentLoadingProgressSmall)
val Activity.contentLoadingProgressRelink: ContentLoadingProgressBar get() = findViewById(R.id.contentLoadingProgressRelink)
val Fragment.contentLoadingProgressRelink: ContentLoadingProgressBar? get() = view?.findViewById(R.id.contentLoadingProgressRelink)
val View.contentLoadingProgressRelink: ContentLoadingProgressBar? get() = findViewById(R.id.contentLoadingProgressRelink)
val Activity.txtRelinkDevice: TextView get() = findViewById(R.id.txtRelinkDevice)
val Fragment.txtRelinkDevice: TextView? get() = view?.findViewById(R.id.txtRelinkDevice)
val View.txtRelinkDevice: TextView? get() = findViewById(R.id.txtRelinkDevice)
/**
 * fabNext ends the list. Each new id in the layout needs three matching lines, one per receiver,
 * with the same id and view class.
 */
val Activity.fabNext: FloatingActionButton get() = findViewById(R.id.fabNext)
val Fragment.fabNext: FloatingActionButton? get() = view?.findViewById(R.id.fabNext)
val View.fabNext: FloatingActionButton? get() = findViewById(R.id.fabNext)
