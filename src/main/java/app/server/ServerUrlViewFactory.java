package app.server;

import common.util.FileUtils;

import javax.inject.Provider;

public final class ServerUrlViewFactory implements Provider {
  public final ServerUrlViewModule module;

  public ServerUrlViewFactory(ServerUrlViewModule module) {
    this.module = module;
  }

  @Override public Object get() {
    ServerUrlView view =  module.provideServerUrlView();
    FileUtils.requireNonNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
