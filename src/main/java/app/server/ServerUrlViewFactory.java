/*
 * Provider that returns the view held by ServerUrlViewModule and throws a NullPointerException
 * rather than letting a null view be injected.
 */
package app.server;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServerUrlViewFactory implements Provider<ServerUrlView> {
  public final ServerUrlViewModule module;

  public ServerUrlViewFactory(ServerUrlViewModule module) {
    this.module = module;
  }

  @Override public ServerUrlView get() {
    ServerUrlView view =  module.provideServerUrlView();
    Preconditions.checkNotNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
