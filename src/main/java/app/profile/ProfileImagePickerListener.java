/*
 * Handles the three choices of the image picker for the profile edit activity. Camera and gallery
 * hand off to the activity's launchers. Removing the photo sends a DELETE request to
 * remove_dp.json. The reply passes through an UploadCallback that wraps the message service and a
 * RemoveDpCallback, and that callback reports back to the presenter's view.
 */
package app.profile;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.profile.ImagePickerActivity;
import com.gartanex.qtconnect.ui.profile.ProfileEditActivity;

import app.network.ApiClient;
import app.service.UploadCallback;

import k.a0.a0;

public final class ProfileImagePickerListener implements ImagePickerActivity.Listener {
  public final ProfileEditActivity activity;

  public ProfileImagePickerListener(ProfileEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCameraSelected() {
    ProfileEditActivity.launchCameraPicker(activity);
  }

  @Override
  public void onGallerySelected() {
    ProfileEditActivity.launchGalleryPicker(activity);
  }

  @Override
  public void onRemovePhoto() {
    ProfileEditPresenter presenter = activity.presenter;
    MessageService messageService = presenter.messageService;
    RemoveDpCallback callback = new RemoveDpCallback(presenter);
    // The request body is built from the current Account instance.
    String body = a0.b1(Account.instance).toString();
    ApiClient apiClient = QTConnectService.instance.apiClient;
    UploadCallback messageCallback = new UploadCallback(messageService, callback);
    // Ask the server to delete the profile picture
    apiClient.postWithType(body, apiClient.buildHttpsUrl("remove_dp.json"), "DELETE", messageCallback);
  }
}
