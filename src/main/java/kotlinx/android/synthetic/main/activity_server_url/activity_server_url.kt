// Stands in for the view properties that the Kotlin Android Extensions plugin generated for
// layout activity_server_url: each id of the layout as a property of Activity, Fragment and View.
package kotlinx.android.synthetic.main.activity_server_url

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import com.gartanex.qtconnect.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * As in the login layout's file, the Activity read is non-null and assumes the shown layout has
 * the id, while the Fragment read is null whenever the fragment has no view.
 */
val Activity.editServerUrl: EditText get() = findViewById(R.id.editServerUrl)
val Fragment.editServerUrl: EditText? get() = view?.findViewById(R.id.editServerUrl)
val View.editServerUrl: EditText? get() = findViewById(R.id.editServerUrl)
val Activity.textInfo: TextView get() = findViewById(R.id.textInfo)
val Fragment.textInfo: TextView? get() = view?.findViewById(R.id.textInfo)
val View.textInfo: TextView? get() = findViewById(R.id.textInfo)
/**
 * R.id.contentLoadingProgressSmall is one app-wide id, also used by activity_login_new, so either
 * package's property finds the bar in whichever layout is shown. A file should import only one of
 * the two.
 */
val Activity.contentLoadingProgressSmall: ContentLoadingProgressBar get() = findViewById(R.id.contentLoadingProgressSmall)
val Fragment.contentLoadingProgressSmall: ContentLoadingProgressBar? get() = view?.findViewById(R.id.contentLoadingProgressSmall)
val View.contentLoadingProgressSmall: ContentLoadingProgressBar? get() = findViewById(R.id.contentLoadingProgressSmall)
val Activity.fabDone: FloatingActionButton get() = findViewById(R.id.fabDone)
val Fragment.fabDone: FloatingActionButton? get() = view?.findViewById(R.id.fabDone)
val View.fabDone: FloatingActionButton? get() = findViewById(R.id.fabDone)
