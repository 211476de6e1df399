/*
 * Dialog button listener that only dismisses the dialog it was clicked in; it holds no state, so
 * the one shared INSTANCE can serve any dialog.
 */
package app.contact.detail;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
