/*
 * A Runnable that queues group creation, with the stored name and description, on the event bus
 * held in GroupDataService.instance.
 */
package app.creategroup.internal;

import com.gartanex.qtconnect.services.GroupDataService;

import app.service.GroupCreationRunnable;
import app.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class GroupUpdateTask implements Runnable {
    public final String description;
    public final String name;

    public final void run() {
        EventBus eventBus = GroupDataService.instance;
        String groupName = this.name;
        String groupDescription = this.description;
        // When no bus instance exists, throw null raises a NullPointerException and nothing is
        // queued.
        if (eventBus != null) {
            Intrinsics.checkParameterIsNotNull(groupName, "name");
            Intrinsics.checkParameterIsNotNull(groupDescription, "description");
            GroupCreationRunnable groupCreationRunnable = new GroupCreationRunnable(groupName, groupDescription);
            // ensureStarted is called before handler is read, so the bus is started before the
            // creation runnable is posted to it.
            eventBus.ensureStarted();
            eventBus.handler.post(groupCreationRunnable);
            return;
        }
        throw null;
    }

    public GroupUpdateTask(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
