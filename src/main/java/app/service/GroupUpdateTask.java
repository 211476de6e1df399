/*
 * Starts a metadata fetch for one group, giving the success handler the group identity key and the
 * stored time and the error handler the key alone. Only exceptions thrown while starting the fetch
 * are caught here; they are logged, recorded in Crashlytics and reported with notification code 1.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupUpdateTask implements Runnable {
    public final long time;
    public final GroupDetail groupDetail;

    public GroupUpdateTask(long time, GroupDetail groupDetail) {
        this.time = time;
        this.groupDetail = groupDetail;
    }

    @Override
    public final void run() {
        try {
            GroupDataService groupDataService = GroupDataService.instance;
            long j = this.time;
            String str = groupDetail.groupIdentityKey;
            groupDataService.fetchMetaDataFor(str, null, new MetaFetchSuccessHandler(str, j), new MetaFetchErrorHandler(str));
        } catch (Exception e) {
            timber.log.Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            GroupDataService.instance.notifyGroupUpdate(1, groupDetail.groupIdentityKey);
        }
    }
}
