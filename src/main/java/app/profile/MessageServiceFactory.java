/*
 * Supplies the MessageService held by the app component to anyone asking this Provider, and throws
 * a NullPointerException instead of ever handing out null.
 */
package app.profile;

import app.di.AppComponent;

import com.gartanex.qtconnect.services.MessageService;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public class MessageServiceFactory implements Provider<MessageService> {
  public final AppComponent component;

  public MessageServiceFactory(AppComponent component) {
    this.component = component;
  }

  @Override public MessageService get() {
    MessageService service = component.messageService();
    Preconditions.checkNotNull(service, "Cannot return null from a non-@Nullable component method");
    return service;
  }
}
