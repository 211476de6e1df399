/*
 * Creates and shows a dialog from a builder on its own thread with a private Looper, storing the
 * dialog in the shared DialogHelper; the thread keeps running until the dialog is dismissed, when
 * the dismiss listener quits the loop.
 */
package app.ui.widget;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class DialogShowThread extends Thread {

    public final DialogHelper helper;
    public final androidx.appcompat.app.AlertDialog.Builder builder;

    public DialogShowThread(DialogHelper dialogHelper, androidx.appcompat.app.AlertDialog.Builder dialogBuilder) {
        helper = dialogHelper;
        builder = dialogBuilder;
    }

    @Override
    public void run() {
        // Must come before create, since the dialog needs a Looper on the thread that builds it.
        Looper.prepare();

        helper.dialog = builder.create();
        final Looper looper = Looper.myLooper();
        helper.dialog.setOnDismissListener(d -> looper.quit());
        helper.dialog.show();

        // hide the BUTTON_NEGATIVE button if the dialog has one
        Button btn = helper.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }

        Looper.loop();
    }
}
