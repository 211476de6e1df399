/*
 * Supplies the GroupService for injection from the app component. The value goes to a0.K with a
 * null-return message before it is returned unchanged.
 */
package app.creategroup.internal;

import com.gartanex.qtconnect.services.GroupService;

import app.di.AppComponent;

import javax.inject.Provider;

import k.a0.a0;

public class GroupServiceProvider implements Provider<GroupService> {
    public final AppComponent component;

    public GroupServiceProvider(AppComponent appComponent) {
        this.component = appComponent;
    }

    public GroupService get() {
        GroupService groupService = this.component.groupService();
        a0.K(groupService, "Cannot return null from a non-@Nullable component method");
        return groupService;
    }
}
