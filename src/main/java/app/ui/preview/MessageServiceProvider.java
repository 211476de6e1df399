/*
 * Adapts the AppComponent's messageService() to a javax.inject Provider, asking the component
 * again on every get() rather than caching the result.
 */
package app.ui.preview;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import k.a0.a0;

import javax.inject.Provider;

public class MessageServiceProvider implements Provider<MessageService> {
  public final AppComponent component;
  
  public MessageServiceProvider(AppComponent component) {
    this.component = component;
  }
  
  @Override
  public MessageService get() {
    MessageService provided = component.messageService();
    a0.K(provided, "Cannot return null from a non-@Nullable component method");
    return provided;
  }
}
