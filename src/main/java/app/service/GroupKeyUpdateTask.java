/*
 * Runnable that asks the shared GroupDataService instance to remove a member, identified by the
 * group detail's identity key and the stored long id. A failure is reported to the service with
 * code -700 and the same identity key, then logged through Timber and recorded in Crashlytics
 * instead of being rethrown.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;


public final class GroupKeyUpdateTask implements Runnable {
    public final GroupDetail groupDetail;
    public final long groupId;

    public void run() {
        try {
            GroupDataService instance = GroupDataService.instance;
            String identityKey = this.groupDetail.groupIdentityKey;
            instance.removeMemberFromGroup(identityKey, this.groupId);
        } catch (Exception e) {
            GroupDataService.instance.reportGroupError(-700, this.groupDetail.groupIdentityKey);
            timber.log.Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public GroupKeyUpdateTask(GroupDetail groupDetail, long groupId) {
        this.groupDetail = groupDetail;
        this.groupId = groupId;
    }
}
