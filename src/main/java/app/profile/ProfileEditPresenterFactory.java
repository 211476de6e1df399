/*
 * Builds a new ProfileEditPresenter on each get(): the view goes in through the constructor, and
 * the message service is set on its field afterwards.
 */
package app.profile;

import com.gartanex.qtconnect.services.MessageService;

import javax.inject.Provider;

public final class ProfileEditPresenterFactory implements Provider<ProfileEditPresenter> {
  public final Provider<ProfileView> viewProvider;
  public final Provider<MessageService> messageServiceProvider;

  public ProfileEditPresenterFactory(Provider<ProfileView> viewProvider,
                                     Provider<MessageService> messageServiceProvider) {
    this.viewProvider = viewProvider;
    this.messageServiceProvider = messageServiceProvider;
  }

  @Override public ProfileEditPresenter get() {
    ProfileView view = viewProvider.get();
    ProfileEditPresenter profileEditPresenter = new ProfileEditPresenter(view);
    // The presenter is returned only after this assignment, so callers get it with messageService
    // already filled in from the provider.
    profileEditPresenter.messageService = messageServiceProvider.get();
    return profileEditPresenter;
  }
}
