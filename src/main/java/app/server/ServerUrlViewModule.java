/*
 * Dagger module that returns the view given to its constructor, the same object on every call.
 */
package app.server;

import dagger.Module;
import dagger.Provides;

@Module
public class ServerUrlViewModule {
  public final ServerUrlView view;

  public ServerUrlViewModule(ServerUrlView view) {
    this.view = view;
  }

  @Provides public ServerUrlView provideServerUrlView() {
    return view;
  }
}
