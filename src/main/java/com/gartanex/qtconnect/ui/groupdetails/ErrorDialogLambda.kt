/*
 * Singleton builder callback that hands the builder a lambda forwarding its argument to
 * EmptyDialogAction.INSTANCE.
 */
package com.gartanex.qtconnect.ui.groupdetails

import android.content.DialogInterface

import app.group.details.EmptyDialogAction
import w.b.a.a

object ErrorDialogLambda : (a<DialogInterface>) -> Unit {
    override fun invoke(builder: a<DialogInterface>) {
        builder.c { EmptyDialogAction.INSTANCE.invoke(it) }
    }
}
