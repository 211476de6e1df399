/*
 * Receives the outcome of the upload started by ContactBackup.storeBackup. Success stamps
 * contact_backup_last_time with the current time and calls onFinished. Failure turns the ApiClient
 * code into a message for onError.
 */
package app.service;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;

import app.data.PreferenceStore;
import app.eventbus.AppUtils;
import app.network.ApiClient;

import okhttp3.Response;

public final class StoreCallback implements ApiClient.Callback {
    public final ContactBackup contactBackup;
    public final ContactBackup.StoreListener listener;

    public StoreCallback(ContactBackup backup, ContactBackup.StoreListener storeListener) {
        contactBackup = backup;
        listener = storeListener;
    }

    @Override
    public void onSuccess(Response response) {
        PreferenceStore sharedPrefs = contactBackup.sharedPrefs;
        // The timestamp is written even when the listener is null.
        sharedPrefs.preferences.edit()
                .putLong("contact_backup_last_time", System.currentTimeMillis())
                .apply();
        ContactBackup.StoreListener storeListener = listener;
        if (storeListener != null) {
            storeListener.onFinished();
        }
    }

    @Override
    public void onError(int code) {
        // When the mapped text is just the code as a string, such as "503" for 503, it is replaced
        // below; unlike onSuccess, this path never calls onFinished.
        String error = AppUtils.errorCodeToMessage(code);
        ContactBackup.StoreListener storeListener = listener;
        if (storeListener != null) {
            // no message for this code: use the generic upload error
            if (String.valueOf(code).equals(error)) {
                error = QTConnectApp.instance.getString(R.string.error_upload_backup);
            }

            storeListener.onError(error);
        }
    }
}
