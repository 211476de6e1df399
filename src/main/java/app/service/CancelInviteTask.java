package app.service;

import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;

import com.raizlabs.android.dbflow.sql.language.Select;

/**
 * Cancels a pending invite: the channel pass requests still waiting for the member are dropped, so
 * the member is no longer listed as pending, and the details screen reloads.
 */
public final class CancelInviteTask implements Runnable {
    public final GroupDetail detail;
    public final long qtPin;

    public CancelInviteTask(GroupDetail detail, long qtPin) {
        this.detail = detail;
        this.qtPin = qtPin;
    }

    @Override
    public final void run() {
        String pin = GroupDataService.instance.formatQtPin(qtPin);
        for (ChannelPassRequest request : new Select().from(ChannelPassRequest.class)
                .where(ChannelPassRequest_Table.identityKey.eq(detail.groupIdentityKey))
                .and(ChannelPassRequest_Table.qTPin.eq(pin)).queryList()) {
            request.delete();
        }
        GroupDataService.instance.notifyGroupUpdate(2, detail.groupIdentityKey);
    }
}
