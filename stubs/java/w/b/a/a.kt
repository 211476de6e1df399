/* Anko's AlertBuilder under the name and member names the app's code uses. */
package w.b.a

import android.content.Context
import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.okButton

interface a<out D : DialogInterface> : AlertBuilder<D> {
    /** ctx */
    val c: Context get() = ctx

    /** okButton */
    fun c(handler: (dialog: DialogInterface) -> Unit) = okButton(handler)

    /** positiveButton */
    fun d(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) = positiveButton(buttonText, onClicked)

    /** negativeButton */
    fun b(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) = negativeButton(buttonText, onClicked)

    /** show */
    fun e(): D = show()
}
