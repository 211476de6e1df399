/*
 * Provider that takes the GroupService from AppComponent.groupService() and rejects a null result
 * through Preconditions.checkNotNull before PrivateChatPresenterFactory passes it to the
 * presenter.
 */
package ui.chat.privatechat;

import com.gartanex.qtconnect.services.GroupService;

import app.di.AppComponent;

import dagger.internal.Preconditions;

public class GroupServiceProvider implements javax.inject.Provider {
    public final AppComponent provider;

    public GroupServiceProvider(AppComponent provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        GroupService provide = provider.groupService();
        Preconditions.checkNotNull(provide, "Cannot return null from a non-@Nullable component method");
        return provide;
    }
}
