/*
 * Presenter for the contact backup and restore screen: it validates the backup password and
 * fetches a stored backup through the ContactBackup service, reporting the result on the view.
 * ContactBackupPresenterFactory fills its service and preference fields after construction.
 * getSharedPref and retrieveBackup throw UninitializedPropertyAccessException if either is used
 * before that. The retrieved model, the restoreDone flag and failedContacts are public state;
 * RestoreCallback, for one, replaces failedContacts.
 */
package app.contact.backup;

import android.widget.Toast;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.RetrieveResponseModel;

import app.data.PreferenceStore;
import app.eventbus.AppUtils;
import app.service.AmigoRequestHandler;
import app.service.ContactBackup;

import java.util.ArrayList;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ContactBackupPresenter {

    public PreferenceStore sharedPref;
    public AmigoRequestHandler contactService;

    public final ArrayList<Contact> pendingContacts = new ArrayList<>();
    public int totalContacts;

    public ContactBackup backupService;
    public int retryCount;
    public boolean restoreDone;
    public RetrieveResponseModel retrieveResponseModel;
    public ArrayList<String> failedContacts = new ArrayList<>();
    public final ContactBackupView view;

    public ContactBackupPresenter(ContactBackupView mView) {
        Intrinsics.checkNotNullParameter(mView, "mView");
        this.view = mView;
    }

    /**
     * Never returns null: when the field is unset, the Kotlin intrinsic throws, naming the
     * property mSharedPref.
     */
    public final PreferenceStore getSharedPref() {
        PreferenceStore sharedPref = this.sharedPref;
        if (sharedPref == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSharedPref");
        }

        return sharedPref;
    }

    /**
     * Accepts 8 to 20 characters inclusive, after the empty and StringsKt.isBlank checks. For example, 7
     * characters fails, 8 and 20 pass, 21 fails.
     */
    public boolean isValidPassword(String pass) {
        Intrinsics.checkNotNullParameter(pass, "pass");
        // A string of eight spaces has length 8 but is blank, so it fails here before the length
        // range check.
        if (pass.length() > 0 && !StringsKt.isBlank(pass)) {
            return pass.length() >= 8 && pass.length() <= 20;
        } else {
            return false;
        }
    }

    public void retrieveBackup() {
        ContactBackup backupService = this.backupService;
        if (backupService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mContactBackupService");
        }

        backupService.retrieveBackup(new ContactBackup.RetrieveListener() {
            @Override
            public void onRetrieved(RetrieveResponseModel model) {
                Intrinsics.checkNotNullParameter(model, "model");
                ContactBackupPresenter.this.retrieveResponseModel = model;
                ContactBackupPresenter.this.restoreDone = true;
                ContactBackupPresenter.this.view.setProgressVisible(true);
            }

            @Override
            public void onError(int error) {
                String message = AppUtils.errorCodeToMessage(error);
                // This uses the same fallback test as AddContactPresenter.showError. A code with
                // known text shows that text as a toast. Otherwise code 1 shows the
                // server-unavailable string, code 2 moves straight on to the next step, and any
                // other code leaves the view unchanged.
                if (Intrinsics.areEqual(message, String.valueOf(error))) {
                    if (error == 1) {
                        ContactBackupPresenter.this.view.showResourceToastOnUiThread(R.string.error_server_unavailable, Toast.LENGTH_LONG);
                        ContactBackupPresenter.this.view.hideProgress();
                    } else if (error == 2) {
                        ContactBackupPresenter.this.view.setProgressVisible(false);
                        ContactBackupPresenter.this.view.moveToNext();
                    }
                } else {
                    ContactBackupPresenter.this.view.showTextToastOnUiThread(message, Toast.LENGTH_LONG);
                    ContactBackupPresenter.this.view.hideProgress();
                }
            }
        });
    }
}
