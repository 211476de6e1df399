/*
 * Hands out the message service from the application component, asking the component afresh on
 * every get() instead of keeping its own copy; the string passed alongside names the non-nullable
 * contract of that component method.
 */
package app.core.main.ui.call.di;

import com.gartanex.qtconnect.services.MessageService;

import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

/**
 * Supplies the component's message service on every call.
 */
public class ComponentDependencyProvider implements Provider {
    public final AppComponent component;

    public ComponentDependencyProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    @Override // javax.inject.Provider
    public Object get() {
        MessageService messageService = this.component.messageService();
        a0.K(messageService, "Cannot return null from a non-@Nullable component method");
        return messageService;
    }
}
