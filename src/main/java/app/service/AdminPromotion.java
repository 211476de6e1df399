/*
 * Promotes the member identified by otherQtPin to admin of the group identified by identityKey.
 * run() refuses with a GroupDataService failure code when the group detail or latest meta version
 * is missing (1), the member already holds an admin block (2), or five blocks are filled (3).
 * Otherwise it finds or creates the stored AdminInviteRequest for this group and pin, refreshes
 * and saves it, then runs GroupDataService.AdminInviteSender on the same thread.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.group.AdminInviteRequest;
import com.gartanex.qtconnect.model.group.AdminInviteRequest_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.services.GroupDataService;

import app.group.packet.AdminBlock;
import app.eventbus.AppUtils;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

public final class AdminPromotion implements Runnable {

    public final String identityKey;
    public final long otherQtPin;

    @Override
    public final void run() {
        // Fetch information about the group
        GroupDetail groupDetail = GroupDataService.groupStore.getGroupDetail(identityKey);
        GroupMetaVersionInfoV2 info = GroupDataService.groupStore.getLatestGroupMetaVersion(identityKey);

        // The group detail serves only as a presence check; the meta version supplies the admin
        // blocks and the metaVersion that is logged.
        if (groupDetail != null && info != null) {
            int count = 0;
            boolean existingAdmin = false;

            // Check if user is already an admin
            for (AdminBlock block :
                    info.groupMetaPacket.groupState.adminBlocks) {
                // A block whose timestamp equals otherQtPin means the member is already admin. A
                // zero timestamp is an empty slot and is not counted, so for timestamps 111, 0 and
                // 222 count ends at 2.
                if (block.timestamp == otherQtPin) {
                    existingAdmin = true;
                }
                if (block.timestamp != 0L) {
                    count++;
                }
            }

            // The already-admin check wins over the full check: with five filled blocks that
            // include otherQtPin, code 2 is reported, not 3.
            if (existingAdmin) {
                FirebaseCrashlytics.getInstance().log("Found that user is already an admin " +
                        "while trying to make the user an admin.\n" +
                        "In GroupDataService\n" + "IdentityKey: " + identityKey
                        + "\n" + "QTPin: " + Account.Companion.getInstance().qtPin + "\n" + "The other QTPin: " + otherQtPin + "\n" + "Meta Version: " + info.metaVersion);
                GroupDataService.instance.reportFailure(2, identityKey);
            } else if (count == 5) {
                FirebaseCrashlytics.getInstance().log("Trying to add new admin while 5 admins already exists.\n" +
                        "In GroupDataService\n" + "IdentityKey: " + identityKey
                        + "\n" + "QTPin: " + Account.Companion.getInstance().qtPin + "\n" + "The other QTPin: " + otherQtPin + "\n" + "Meta Version: " + info.metaVersion);
                GroupDataService.instance.reportFailure(3, identityKey);
            } else {
                String qtPin = GroupDataService.instance.formatQtPin(otherQtPin);
                // Looks for a stored request matching both identityKey and the formatted pin, so a
                // repeated promotion reuses the earlier request and its id.
                t_2 select = new t_2(new a[0]);
                k_2 from = new k_2<>(select, AdminInviteRequest.class);
                s_2[] conditions = {AdminInviteRequest_Table.identityKey.c(identityKey)};
                y where = new y(from, conditions);
                p_2 qtPinCondition = AdminInviteRequest_Table.qtPin.c(qtPin);
                where.s.E("AND", qtPinCondition);
                AdminInviteRequest inviteRequest = (AdminInviteRequest) where.p();

                if (inviteRequest == null) {
                    // A new request gets 16 random bytes as its id, stored Base64-encoded.
                    byte[] requestID = AppUtils.randomBytes(16);
                    inviteRequest = new AdminInviteRequest(AppUtils.encodeBase64(requestID),identityKey,
                                    GroupDataService.instance
                                            .formatQtPin(otherQtPin),0L);
                }

                // createdAt is reset on every attempt, reused requests included, and saved before
                // the send.
                inviteRequest.createdAt = System.currentTimeMillis();
                inviteRequest.save();

                // run() is called directly, so the invite is sent on this thread after the save.
                new GroupDataService.AdminInviteSender(identityKey
                        , qtPin, AppUtils.decodeBase64(inviteRequest.id)).run();
            }

        } else {
            GroupDataService.instance.reportFailure(1, identityKey);
        }
    }

    public AdminPromotion(String identityKey, long otherQtPin) {
        this.identityKey = identityKey;
        this.otherQtPin = otherQtPin;
    }

}
