/*
 * Supplies a new ApiClient on every get() call, so the objects it is injected into share nothing
 * through it.
 */
package app.di.factory;

import app.network.ApiClient;

import k.a0.a0;

/**
 * <code>ValueProvider</code> delivers an instance of ApiClient
 */
public final class ValueProvider implements javax.inject.Provider<ApiClient> {

    public final AppModule module;

    public ValueProvider(final AppModule module) {
        this.module=module;
    }

    @Override
    public ApiClient get() {
        // Nothing is cached, so two calls yield two distinct clients.
        final ApiClient apiClient = new ApiClient();

        a0.K(apiClient,
                "Cannot return null from a non-@Nullable @Provides method");
        return apiClient;
    }
}
