/*
 * Runnable that passes its stored group id and group detail to
 * GroupDataService.handleAdminDemotion on the shared service instance. Any exception is reported
 * to the service with code -600 and the detail's identity key, then logged through Timber and
 * recorded in Crashlytics instead of being rethrown.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;


public final class GroupDetailSyncTask implements Runnable {
    public final long groupId;
    public final GroupDetail groupDetail;

    public void run() {
        try {
            GroupDataService.handleAdminDemotion(GroupDataService.instance, this.groupId, this.groupDetail);
        } catch (Exception e) {
            GroupDataService.instance
                    .reportGroupError(-600, this.groupDetail.groupIdentityKey);
            timber.log.Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public GroupDetailSyncTask(long groupId, GroupDetail groupDetail) {
        this.groupId = groupId;
        this.groupDetail = groupDetail;
    }
}
