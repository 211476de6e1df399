/*
 * Handles the HTTP reply to a profile bio update: a successful JSON reply updates and saves the
 * account's display name and organization and reaches the listener as a value, while other
 * failures reach it as text.
 */
package app.service;

import com.google.gson.Gson;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.profile.UpdateBioResponse;
import com.gartanex.qtconnect.services.MessageService;

import app.listener.ValueListener;
import app.network.ApiClient;

import java.io.IOException;

import okhttp3.Response;

public class ProfileUpdateCallback implements ApiClient.Callback {
    public final ValueListener callback;

    public ProfileUpdateCallback(MessageService messageService, ValueListener valueListener) {
        this.callback = valueListener;
    }

    @Override
    public void onSuccess(Response httpResponse) {
        // A null or non-2xx response returns without calling the listener.
        if (httpResponse != null && httpResponse.isSuccessful()) {
            try {
                // string() reads the whole body at once; an IOException while reading is reported
                // as the generic error text.
                String body = httpResponse.body().string();
                if (body != null) {
                    UpdateBioResponse updateBioResponse = new Gson().fromJson(body, UpdateBioResponse.class);
                    if (updateBioResponse.success) {
                        // The first line of the bio becomes the display name and the second the
                        // organization. A bio without a newline leaves the organization empty.
                        String[] split = updateBioResponse.bio.split("\n");
                        // E.g. a two-line bio "Ann" and "Acme" gives display name Ann and
                        // organization Acme; any third line is ignored.
                        Account.instance.setUserDisplayName(split[0]);
                        Account.instance.setOrganization(split.length > 1 ? split[1] : "");
                        Account.instance.save();
                        // The listener is told only after the account has been saved.
                        this.callback.onValue(updateBioResponse);
                    } else {
                        this.callback.onText(updateBioResponse.reason);
                    }
                } else {
                    this.callback.onText("Error in api call");
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.callback.onText("Error in api call");
            }
        }
    }

    @Override
    public void onError(int code) {
        // Every error code yields the same message.
        this.callback.onText("Error in api call");
    }
}
