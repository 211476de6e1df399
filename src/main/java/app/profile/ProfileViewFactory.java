/*
 * Provider that returns the view held by ProfileViewModule and throws rather than letting a null
 * view be injected.
 */
package app.profile;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProfileViewFactory implements Provider<ProfileView> {
  public final ProfileViewModule module;

  public ProfileViewFactory(ProfileViewModule module) {
    this.module = module;
  }

  @Override public ProfileView get() {
    ProfileView view =  module.provideProfileView();
    Preconditions.checkNotNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
