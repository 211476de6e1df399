package app.core.common.service;

import app.network.ApiClient;

/**
 * Links a desktop client: connect_aux.json answers with the topic the desktop listens on.
 */
public final class AuxTopicHelper {

    public interface Listener {
        void onSuccess();

        void onFailure();
    }

    public final ApiClient apiClient;

    /** The desktop's topic, set once the server accepted the link. */
    public String topic;

    public AuxTopicHelper(ApiClient apiClient) {
        this.apiClient = apiClient;
    }
}
