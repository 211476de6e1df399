/*
 * Provider whose get() asks the app component for its MessageService on each call and passes it
 * through a0.K with the non-@Nullable component message before returning it.
 */
package app.chat.groupchat;

import app.di.AppComponent;

import com.gartanex.qtconnect.services.MessageService;

import k.a0.a0;

public class MessageServiceFactory implements javax.inject.Provider {
  public final AppComponent applicationComponent;

  public MessageServiceFactory(AppComponent applicationComponent) {
    this.applicationComponent = applicationComponent;
  }

  @Override
  public Object get() {
    MessageService service = applicationComponent.messageService();
    a0.K(
        service,
        "Cannot return null from a non-@Nullable component method");
    return service;
  }
}
