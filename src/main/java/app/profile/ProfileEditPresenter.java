/*
 * Links the profile view to the message service, which is assigned after construction.
 */
package app.profile;

import com.gartanex.qtconnect.services.MessageService;

public final class ProfileEditPresenter {
  public MessageService messageService;
  public final ProfileView view;

  public ProfileEditPresenter(ProfileView mView) {
    this.view = mView;
  }
}
