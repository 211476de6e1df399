/*
 * Dialog button listener that ignores the clicked button id, reports the which tag fixed at
 * construction to the callback's onNegativeClick, then dismisses the helper's current dialog.
 */
package app.ui.widget;

import android.content.DialogInterface;

public class NegativeClickListener implements DialogInterface.OnClickListener {

    public final DialogHelper helper;
    public final int which;

    public NegativeClickListener(DialogHelper dialogHelper, int which) {
        helper = dialogHelper;
        this.which = which;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.callback.onNegativeClick(this.which);
        helper.dialog.dismiss();
    }
}
