/*
 * Handles the outcome of a contact backup upload. Both outcomes show a long toast and move the
 * screen on through moveToNext, so a failed upload does not stop the flow. Only success records
 * the time.
 */
package app.contact.backup;

import android.widget.Toast;

import com.gartanex.qtconnect.R;

import app.data.PreferenceStore;
import app.service.ContactBackup;

import kotlin.jvm.internal.Intrinsics;

public final class BackupUploadCallback implements ContactBackup.StoreListener {
    public final ContactBackupPresenter presenter;

    public BackupUploadCallback(ContactBackupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFinished() {
        PreferenceStore sharedPref = this.presenter.getSharedPref();
        long currentTimeMillis = System.currentTimeMillis();
        // Stores epoch milliseconds under contact_backup_last_time; apply writes asynchronously,
        // so the value is visible in memory at once but may reach disk later.
        sharedPref.preferences.edit().putLong("contact_backup_last_time", currentTimeMillis).apply();
        this.presenter.view.showResourceToastOnUiThread(R.string.backup_upload_success, Toast.LENGTH_LONG);
        this.presenter.view.moveToNext();
    }

    @Override
    public void onError(String errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        this.presenter.view.showTextToastOnUiThread(errorCode, Toast.LENGTH_LONG);
        this.presenter.view.moveToNext();
    }
}
