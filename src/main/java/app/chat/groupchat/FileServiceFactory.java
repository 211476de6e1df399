/*
 * Provider whose get() asks the app component's navigationState() method for the FileSendService
 * on each call and passes it through a0.K with the non-@Nullable component message before
 * returning it.
 */
package app.chat.groupchat;

import app.di.AppComponent;

import app.service.FileSendService;

import k.a0.a0;

public class FileServiceFactory implements javax.inject.Provider {
  public final AppComponent applicationComponent;

  public FileServiceFactory(AppComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }

  @Override
  public Object get() {
    FileSendService fileService = applicationComponent.navigationState();
    a0.K(
        fileService,
        "Cannot return null from a non-@Nullable component method");
    return fileService;
  }
}
