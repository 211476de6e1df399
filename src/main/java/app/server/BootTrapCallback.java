/*
 * Handles the server's bootstrap reply after a web service URL is tried. It parses the JSON into a
 * BootTrap and verifies it against the current account. It then reports an error, asks for an app
 * update, or saves the URL and moves on. Parsing or verification exceptions end as a URL error on
 * the view, while request failures arrive through onError and show only the inline error.
 */
package app.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gartanex.qtconnect.model.BootTrap;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;

import app.data.PreferenceStore;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.SecureChannel;
import app.network.ApiClient.Callback;
import app.wire.packet.KeyValueBlock;

import timber.log.Timber;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class BootTrapCallback implements Callback {
  public final ServerUrlPresenter presenter;
  public final String webServiceUrl;

  public BootTrapCallback(ServerUrlPresenter presenter, String webServiceUrl) {
    this.presenter = presenter;
    this.webServiceUrl = webServiceUrl;
  }

  @Override
  public void onSuccess(Response response) {
    response.toString();
    try {
      ResponseBody body = response.body();
      String jsonObj = body.string();
      // JSON keys in lower_case_with_underscores map onto Java field names, dates must follow this
      // pattern, and KeyValueBlock values go through DigitalSignatureDeserializer.
      GsonBuilder gsonBuilder = new GsonBuilder ();
      gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
      gsonBuilder.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
      Gson gson = gsonBuilder.create();
      BootTrap bootTrap = gson.fromJson(jsonObj, BootTrap.class);
      int errorCode = SecureChannel.verifyBootTrap(bootTrap, ServerUrlPresenter.getAccount(presenter), true);
      // Any result other than 100 is an error code
      if (errorCode != 100) {
        String error = AppUtils.errorCodeToMessage(errorCode);
        // A rejected bootstrap shows the message both inline and in a dialog.
        presenter.view.showError(error);
        presenter.view.showErrorDialog(error);
        return;
      }

      // Update flag 1 comes first, so the URL is not saved while an update is demanded; flag 2
      // decides whether the update prompt is urgent.
      if (ServerUrlPresenter.getAccount(presenter).isUpdateFlagSet(1) && "playStore".equals("playStore")) {
        boolean isUrgent = ServerUrlPresenter.getAccount(presenter).isUpdateFlagSet(2);
        presenter.view.showForceUpdate(isUrgent);
      } else {
        // Store the accepted web service URL and continue
        PreferenceStore preferenceStore = presenter.prefsHelper;
        String url = webServiceUrl;
        preferenceStore.preferences.edit().putString("webservice_url", url).apply();
        // The accepted URL is also copied into the static AppConfig.storageFileName.
        AppConfig.storageFileName = webServiceUrl;
        presenter.view.moveToNext();
      }
    } catch (Exception e) {
      Timber.e(e);
      ServerUrlView view = presenter.view;
      String msg1 = e.getMessage();
      // An exception without a message falls back to the text Url error.
      if (msg1 == null) {
        msg1 = "Url error";
      }
      view.showUrlError(msg1);
    }
  }

  @Override
  public void onError(int errorCode) {
    String message = "onFailure " + errorCode;
    Timber.e(message);
    // Request failures show only the inline error, not the dialog.
    String error = AppUtils.errorCodeToMessage(errorCode);
    presenter.view.showError(error);
  }
}
