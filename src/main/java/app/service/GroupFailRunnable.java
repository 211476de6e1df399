/*
 * When run, posts group event -400 for one group id, the same code GroupExitTask posts when it
 * cannot exit.
 */
package app.service;

import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupFailRunnable implements Runnable {
    public final String groupId;

    @Override
        public final void run() {
            GroupDataService.instance.notifyGroupEvent(-400, groupId);
        }

    public GroupFailRunnable(String groupId) {
        this.groupId = groupId;
    }
}
