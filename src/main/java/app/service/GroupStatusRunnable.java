/*
 * When run, posts group event 1 for one group id through the shared GroupDataService instance.
 */
package app.service;

import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupStatusRunnable implements Runnable {
    public final String groupId;

    @Override
        public final void run() {
            GroupDataService.instance.notifyGroupEvent(1, groupId);
        }

    public GroupStatusRunnable(String groupId) {
        this.groupId = groupId;
    }
}
