/*
 * Builds and shows an AppCompat alert dialog for an activity that also handles its button clicks.
 * Each shown button gets a listener that passes the caller's which tag to the DialogCallback and
 * then dismisses the dialog held in the dialog field, which showDialog sets before showing it.
 */
package app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class DialogHelper {

    public androidx.appcompat.app.AlertDialog dialog;
    public Activity activity;
    public DialogCallback callback;

    /**
     * The context must be an Activity that also implements DialogCallback; anything else fails
     * here with ClassCastException.
     */
    public DialogHelper(Context context) {
        dialog = null;
        activity = (Activity) context;
        callback = (DialogCallback) context;
    }

    public void showDialog(String subject, String message, String positiveText,
                           String neutralText, final int which, boolean cancelable) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        builder.setCancelable(cancelable);

        // Title, message and each button are added only for non-null, non-empty text, so null or
        // an empty string leaves that part out.
        if (!TextUtils.isEmpty(subject)) {
            builder.setTitle(subject);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new PositiveClickListener(this, which));
        }
        if (!TextUtils.isEmpty("")) {
            builder.setNegativeButton("", new NegativeClickListener(this, which));
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new NeutralClickListener(this, which));
        }
        dialog = builder.create();
        dialog.show();
    }

    public interface DialogCallback {
        void onPositiveClick(int which);
        void onNegativeClick(int which);
        void onNeutralClick(int which);
    }
}
