/*
 * Turns an HTTP response into exactly one callback call. Statuses 403, 428 and 409 first record
 * their own error code on the account from Account.Companion.getInstance() and save it, then
 * report that code. Any other status goes to onSuccess if successful, or else reports the raw HTTP
 * code. The body is closed after the callback in every branch.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;

import app.network.ApiClient;
import app.eventbus.AppUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ApiResponseHandler {

    public final void handleResponse(Response response, ApiClient.Callback apiResponse) {
        int code = response.code();
        // 403 also sets the account status to UNAUTHORISED and clears the login flag before
        // saving, so the stored account reflects the rejection before the callback runs.
        if (code == 403) {
            timber.log.Timber.d("User not authorized");
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag("User not authorized " + response.code(), Account.Companion.getInstance().qtPin)));
            Account.Companion.getInstance().isLoginSuccess = false;
            Account.Companion.getInstance().errorCode = 1007;
            Account.Companion.getInstance().setStatus(Account.State.UNAUTHORISED);
            Account.Companion.getInstance().save();
            apiResponse.onError(1007);
        } else if (code == 428) {
            timber.log.Timber.d("User keys are expired");
            Account.Companion.getInstance().isLoginSuccess = false;
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppUtils.formatUserTag("User keys are expired " + response.code(), Account.Companion.getInstance().qtPin)));
            Account.Companion.getInstance().errorCode = 1006;
            Account.Companion.getInstance().save();
            apiResponse.onError(1006);
        } else if (code == 409) {
            timber.log.Timber.d("Date time wrong");
            Account.Companion.getInstance().errorCode = 1000;
            Account.Companion.getInstance().save();
            apiResponse.onError(1000);
        } else if (response.isSuccessful()) {
            apiResponse.onSuccess(response);
        } else if (!response.isSuccessful()) {
            timber.log.Timber.e("Api Error code:" + response.code(), new Object[0]);
            apiResponse.onError(response.code());
        }

        // Closing happens after onSuccess returns, so a success callback must read the body
        // synchronously; keeping the response to read later would find the body closed.
        ResponseBody body = response.body();
        if (body != null) {
            body.close();
        }
    }
}
