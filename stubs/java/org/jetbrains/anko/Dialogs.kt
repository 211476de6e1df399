/*
 * Stand-in for Anko's dialog and toast helpers (org.jetbrains.anko): alert builders over the
 * platform AlertDialog, an indeterminate ProgressDialog and a short Toast. Only what the app calls.
 */
@file:JvmName("DialogsKt")

package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralButton(buttonTextResource: Int, onClicked: DialogInterface.() -> Unit)
    fun onCancelled(handler: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

class AlertDialogBuilder(override val ctx: Context) : w.b.a.a<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        positiveButton(ctx.getString(buttonTextResource), onClicked)

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        negativeButton(ctx.getString(buttonTextResource), onClicked)

    override fun neutralButton(buttonTextResource: Int, onClicked: DialogInterface.() -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> dialog.onClicked() }
    }

    override fun onCancelled(handler: (dialog: DialogInterface) -> Unit) {
        builder.setOnCancelListener { handler(it) }
    }

    /**
     * Anko's alert builder sets the title, message and cancelability through properties (title,
     * message, isCancelable). This stub has functions for them instead, so init blocks written
     * against Anko's property form will not compile here.
     */
    fun title(title: CharSequence) {
        builder.setTitle(title)
    }

    fun message(message: CharSequence) {
        builder.setMessage(message)
    }

    fun cancellable(value: Boolean) {
        builder.setCancelable(value)
    }

    override fun show(): AlertDialog = builder.show()
}

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.ok, handler)

fun AlertBuilder<*>.cancelButton(handler: (dialog: DialogInterface) -> Unit) =
    negativeButton(android.R.string.cancel, handler)

/**
 * Anko declares this helper as returning AlertBuilder<DialogInterface>. Here it returns the
 * concrete AlertDialogBuilder, which callers must use to reach title, message and cancellable.
 */
fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertDialogBuilder.() -> Unit)? = null
): AlertDialogBuilder = AlertDialogBuilder(this).apply {
    if (title != null) this.title(title)
    this.message(message)
    if (init != null) init()
}

fun Context.alert(
    message: Int,
    title: Int? = null,
    init: (AlertDialogBuilder.() -> Unit)? = null
): AlertDialogBuilder = alert(getText(message), title?.let { getText(it) }, init)

/** Shows a spinning progress dialog at once and returns it. */
fun Context.indeterminateProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog = ProgressDialog(this).apply {
    isIndeterminate = true
    if (message != null) setMessage(message)
    if (title != null) setTitle(title)
    if (init != null) init()
    show()
}

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
