/*
 * Dagger module that hands out the view given to its constructor, the same object on every call.
 */
package app.profile;

import dagger.Module;
import dagger.Provides;

@Module
public class ProfileViewModule {
  public final ProfileView view;

  public ProfileViewModule(ProfileView view) {
    this.view = view;
  }

  @Provides public ProfileView provideProfileView() {
    return view;
  }
}
