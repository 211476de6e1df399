/*
 * Builds the keys.json URL with platform, version and flavor query parameters and sends a GET
 * through ApiClient. It hands itself to a TimeSyncCallback, which writes the clock-check result
 * back into inSync.
 */
package app.eventbus;

import android.net.Uri;
import android.os.AsyncTask;

import app.network.ApiClient;

public class KeysFetchTask extends AsyncTask<Void, Void, Void> {

    /**
     * Starts true and is overwritten only when TimeSyncCallback.onSuccess parses a response body.
     */
    public boolean inSync = true;


    @Override
    public Void doInBackground(Void... voids) {
        ApiClient apiClient = new ApiClient();
        String keysUrl = new Uri.Builder()
                .scheme("https")
                .encodedAuthority(AppConfig.storageFileName)
                .path("keys.json/")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("version", "189")
                .appendQueryParameter("flavor", "playStore")
                .build().toString();
        apiClient.get(keysUrl, new TimeSyncCallback(this));
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
