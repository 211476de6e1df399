/*
 * Wraps one GroupService.processQueue call for a conversation, tagged
 * onGroupPacketDeliveryComplete, so it can be handed to a thread or executor.
 */
package app.service;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.services.GroupService;

public final class GroupDeliveryRunnable implements Runnable {
    public final GroupService service;

    public final Conversation conversation;

    @Override
    public final void run() {
        service.processQueue(conversation, "onGroupPacketDeliveryComplete");
    }

    public GroupDeliveryRunnable(GroupService service, Conversation broadcast) {
        this.service = service;
        this.conversation = broadcast;
    }
}
