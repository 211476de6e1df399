/*
 * Lets the keyboard's done action submit the backup form by calling the activity's
 * submitBtnClicked with the text field.
 */
package app.contact.backup;

import android.view.KeyEvent;
import android.widget.TextView;

import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ContactBackupEditorActionListener implements TextView.OnEditorActionListener {
    public final ContactBackupActivity activity;

    public ContactBackupEditorActionListener(ContactBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action id 6 is EditorInfo.IME_ACTION_DONE; returning false for any other action leaves
        // it to the default handling.
        if (actionId != 6) {
            return false;
        } else {
            ContactBackupActivity backupActivity = this.activity;
            Intrinsics.checkNotNullExpressionValue(v, "v");
            backupActivity.submitBtnClicked(v);
            return true;
        }
    }
}
