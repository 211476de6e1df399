/*
 * Builds a new CallLogAdapter on each get call, from the presenter and context returned by the two
 * injected providers.
 */
package app.conversation.list;

import android.content.Context;

import app.conversation.ConversationPresenter;

import javax.inject.Provider;

public final class CallLogAdapterFactory implements Provider<CallLogAdapter> {
    /** The constructor argument providers. */
    public final Provider<ConversationPresenter> presenterProvider;
    public final Provider<Context> contextProvider;

    public CallLogAdapterFactory(
            Provider<ConversationPresenter> presenterProvider, Provider<Context> contextProvider) {
        this.presenterProvider = presenterProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public CallLogAdapter get() {
        // Both providers are queried on every call, so each adapter gets whatever they supply at
        // that moment.
        CallLogAdapter instance =
                new CallLogAdapter(presenterProvider.get(), contextProvider.get());
        return instance;
    }
}
