/*
 * Handles the result of restoring contacts from a backup. A failure logs the code, shows an error
 * toast and sets the should_redirect_to_restore_on_launch preference to true; a completed restore
 * sets it back to false. If some contacts failed, their names are listed in a retry message.
 * Otherwise the screen moves to the next step.
 */
package app.contact.backup;

import android.widget.Toast;

import com.gartanex.qtconnect.R;

import app.listener.IdListener;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreCallback implements IdListener {

    public final ContactBackupPresenter presenter;

    public RestoreCallback(ContactBackupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onIndexChanged(int error) {
        timber.log.Timber.e("Failed to restore error " + error, new Object[0]);

        presenter.view.setProgressVisible(true);
        presenter.view.showRetryMessage("");
        presenter.view.hideProgress();
        presenter.view.showResourceToastOnUiThread(R.string.error_unable_to_restore, Toast.LENGTH_LONG);

        presenter.getSharedPref().preferences.edit().putBoolean("should_redirect_to_restore_on_launch", true).apply();
    }

    @Override
    public void onIdsLoaded(ArrayList<String> failedContactList) {
        Intrinsics.checkNotNullParameter(failedContactList, "failedContactList");

        presenter.getSharedPref().preferences.edit().putBoolean("should_redirect_to_restore_on_launch", false).apply();

        if (!failedContactList.isEmpty()) {
            // The presenter keeps this same list object, replacing its earlier one, and the
            // message below is built from it.
            presenter.failedContacts =  failedContactList;

            presenter.view.showResourceToastOnUiThread(R.string.restore_failed_some_contact_error, Toast.LENGTH_LONG);

            StringBuilder builder = new StringBuilder();

            String tempString =
                    "Failed to restore below contact(s):\n\n";

            builder.append(tempString);

            // Each name becomes a bullet line; for failures ["alpha", "beta"] the body reads "•
            // alpha\n• beta\n" between the heading and the retry hint.
            for (String contact : presenter.failedContacts) {
                contact = "\u2022 " + contact + "" + "\n";
                builder.append(contact );
            }

            tempString =
                    "\nClick next to retry again or click cancel to proceed without restoring above contact(s).\n\n\n\n";
            builder.append(tempString);

            presenter.view.setProgressVisible(true);
            presenter.view.hideProgress();
            presenter.view.showRetryMessage(builder.toString());
        } else {
            presenter.view.moveToNext();
        }
    }
}
