package app.profile;

import common.util.FileUtils;

import javax.inject.Provider;

public final class ProfileViewFactory implements Provider<ProfileView> {
  public final ProfileViewModule module;

  public ProfileViewFactory(ProfileViewModule module) {
    this.module = module;
  }

  @Override public ProfileView get() {
    ProfileView view =  module.provideProfileView();
    FileUtils.requireNonNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
