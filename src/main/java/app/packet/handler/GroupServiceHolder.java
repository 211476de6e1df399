/*
 * Keeps one GroupService reference, fixed at construction.
 */
package app.packet.handler;

import com.gartanex.qtconnect.services.GroupService;

public final class GroupServiceHolder {
    public final GroupService groupService;

    public GroupServiceHolder(GroupService groupService) {
        this.groupService = groupService;
    }
}
