/*
 * Calls GroupDataService.revokeAdmin for a group and then posts a group task with the detail's
 * current name and description. Only UnauthorizedActionException and IllegalDataStateException are
 * caught; each is logged, recorded in Crashlytics and reported to listeners with code -500 for the
 * group.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupDetailUpdateTask implements Runnable {
    public final GroupDetail groupDetail;

    public GroupDetailUpdateTask(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    @Override
    public final void run() {
        try {
            GroupDataService groupDataService = GroupDataService.instance;
            // If revokeAdmin throws, postGroupTask does not run.
            GroupDataService.revokeAdmin(groupDataService, groupDetail);
            GroupDataService.instance.postGroupTask(groupDetail.name, groupDetail.description, groupDetail);
        } catch (GroupDataService.UnauthorizedActionException e) {
            timber.log.Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            GroupDataService.instance.notifyGroupUpdate(-500, groupDetail.groupIdentityKey);
        } catch (GroupDataService.IllegalDataStateException e2) {
            timber.log.Timber.e(e2);
            FirebaseCrashlytics.getInstance().recordException(e2);
            GroupDataService.instance.notifyGroupUpdate(-500, groupDetail.groupIdentityKey);
        }
    }
}
