/*
 * Handles the response to a profile picture fetch. For each peer entry marked dpChanged, it sets
 * the account's profile picture URL and saves the account. Every failure is only logged.
 */
package app.service;

import com.google.gson.Gson;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.profile.ProfilePicResponse;
import com.gartanex.qtconnect.services.QTConnectService;

import app.network.ApiClient;

import java.io.IOException;

import okhttp3.Response;

import timber.log.Timber;

public class ProfilePicCallback implements ApiClient.Callback {

    public final QTConnectService service;

    public ProfilePicCallback(QTConnectService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(Response httpResponse) {
        if (httpResponse != null && httpResponse.isSuccessful()) {
            try {
                // string() reads the whole body and may throw IOException, which is logged,
                // leaving the account unchanged.
                String body = httpResponse.body().string();
                ProfilePicResponse profilePicResponse = new Gson().fromJson(body,ProfilePicResponse.class);
                if(profilePicResponse == null || !profilePicResponse.success){
                    Timber.e("ProfilePicResponse is null or false");
                }else{
                    // Entries are applied in order, so if several are marked dpChanged, the last
                    // one's URL is the one left saved.
                    for (ProfilePicResponse.PeersData userInfo : profilePicResponse.peersData) {
                        if(userInfo.dpChanged){
                            Account.instance.setProfilePicUrl(userInfo.dpNormalUrl);
                            Account.instance.save();
                        }
                    }
                }
            } catch (IOException e) {
                Timber.e(e);
            }
        } else if (httpResponse != null) {
            Timber.e("Error fetchNewProfile %s", httpResponse.code());
        } else {
            Timber.e("Error fetchNewProfile");
        }
    }

    @Override
    public void onError(int responseCode) {
        Timber.e("Error fetchNewProfile %s", responseCode);
    }
}
