/*
 * Supplies a newly built ApiClient on every get(). The holder shares the provider itself, not a
 * client.
 */
package app.network;

import javax.inject.Provider;

public final class ApiClientProvider implements Provider<ApiClient> {

    public static final class InstanceHolder {
        public static final ApiClientProvider INSTANCE = new ApiClientProvider();
    }

    @Override
    public ApiClient get() {
        return new ApiClient();
    }

}
