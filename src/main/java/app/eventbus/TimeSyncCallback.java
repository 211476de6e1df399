/*
 * Handles the keys.json response requested by KeysFetchTask and reads only the boot-trap time from
 * it. It records whether the device clock is within the five-minute window in two places: the
 * task's inSync field and "time_in_sync" in the default shared preferences.
 */
package app.eventbus;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.BootTrap;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;

import app.network.ApiClient;
import app.wire.packet.KeyValueBlock;

import java.io.IOException;

import okhttp3.Response;

public class TimeSyncCallback implements ApiClient.Callback {

    public final KeysFetchTask task;

    public TimeSyncCallback(KeysFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Response response) {
        try {
            // body().string() reads the whole body and can throw IOException, which is logged. A
            // missing or non-numeric time throws an unchecked exception that is not caught here.
            String bodyString = response.body().string();
            GsonBuilder gb = new GsonBuilder();
            gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            gb.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            gb.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
            Gson locGson = gb.create();
            BootTrap bootTrap = locGson.fromJson(bodyString, BootTrap.class);
            task.inSync = TimeUtilsKt.isWithinRange(Long.parseLong(bootTrap.time), AppConfig.fiveMinuteMillis);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QTConnectApp.instance).edit();
            editor.putBoolean("time_in_sync", task.inSync).apply();
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
    }

    @Override
    public void onError(int code) {

    }
}
