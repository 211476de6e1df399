/*
 * Reads the stored detail for one group and asks GroupDataService to fetch that group's metadata,
 * passing a GroupExitTask built from the id and that detail plus a GroupFailRunnable for the id.
 */
package app.service;

import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupDetailLoader implements Runnable {
    public final String groupId;

    public GroupDetailLoader(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public final void run() {
        String groupId = this.groupId;
        GroupDataService groupDataService = GroupDataService.instance;
        // The detail is read before the fetch starts, so the task holds the stored value from that
        // moment.
        GroupDetail detail = GroupDataService.groupStore.getGroupDetail(groupId);
        groupDataService.fetchMetaDataFor(groupId, null, new GroupExitTask(groupId, detail), new GroupFailRunnable(groupId));
    }
}
