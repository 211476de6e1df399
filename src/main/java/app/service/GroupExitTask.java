/*
 * Builds and sends a signed exit state packet for one group, then marks the group exited locally.
 * It proceeds only when the latest meta version exists, the GroupDetail is present and that meta
 * version has no signing private key; otherwise it posts event -400. The state is signed with the
 * member's exit signing key, encrypted with the group OTP secret and handed to the packet service
 * for the group's mQTTTopic. Afterwards the status becomes -4, which ContactBackup's query leaves
 * out of backups, and event 400 is posted.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.group.packet.GroupPacket;
import app.group.packet.GroupState;
import app.group.packet.PacketToken;
import app.group.packet.StatePacket;

import java.nio.ByteBuffer;

public final class GroupExitTask implements Runnable {
    public final String groupId;
    public final GroupDetail groupDetail;

    @Override
    public final void run() {
        GroupMetaVersionInfoV2 groupMetaVersionInfoV2 = GroupDataService.metaVersionStore.getLatestGroupMetaVersion(this.groupId);
        byte[] stateSending;
        if (groupMetaVersionInfoV2 != null && this.groupDetail != null && groupMetaVersionInfoV2.signingPrivateKey == null) {

            StatePacket statePacket = new StatePacket();

            // sha256(ownMembershipPublicKey + groupOtpSecret)
            ByteBuffer hashBuffer = ByteBuffer.allocate(groupDetail.ownMembershipPublicKey.length + 32).put(this.groupDetail.ownMembershipPublicKey);
            GroupPacket groupMetaPacket = groupMetaVersionInfoV2.groupMetaPacket;
            GroupState groupState = groupMetaPacket.groupState;
            // The buffer reserves 32 bytes after the public key, so an OTP secret longer than 32
            // bytes makes put throw BufferOverflowException and a shorter one leaves zero bytes in
            // the hashed array.
            byte[] memberHash = AppUtils.sha256
                    (hashBuffer.put(groupState.groupOtpSecret)
                            .array()
                    );

            statePacket.publicKey = memberHash;

            long timestamp = System.currentTimeMillis();
            statePacket.timestamp = timestamp;

            byte[] ownMembershipPublicKey = groupDetail.ownMembershipPublicKey;

            statePacket.ownMembershipPublicKey = ownMembershipPublicKey;

            // exit state signed with the exit signing key
            stateSending = ByteBuffer.allocate(statePacket.encrypted.length + 32).put(this.groupDetail.ownMembershipPublicKey).put(statePacket.encrypted).array();
            // The 32 extra bytes reserved above hold ownMembershipPublicKey, so that key must be
            // 32 bytes for the buffer to fit.
            byte[] signature = Encryption.signWithSeed(stateSending, this.groupDetail.exitSigningKey);
            // The signature is appended after the signed bytes in a slot of exactly 64 bytes.
            byte[] dataWithSignature = ByteBuffer.allocate(stateSending.length + 64).put(stateSending).put(signature).array();
            // The timestamp as 8 big-endian bytes is the nonce input to encryptAead and is also
            // sent in clear in the wire body.
            byte[] nonceBytes = ByteBuffer.allocate(8).putLong(statePacket.timestamp).array();
            byte[] publicKey = statePacket.publicKey;

            statePacket.payload = Encryption.encryptAead(dataWithSignature, nonceBytes, publicKey, groupMetaVersionInfoV2.groupMetaPacket.groupState.groupOtpSecret);
            GroupService sendTo = QTConnectService.instance.groupService;
            String groupIdentityKey = groupDetail.groupIdentityKey;
            PacketToken packetToken = new PacketToken(1, groupIdentityKey, "", 9000);

            byte[] payload = statePacket.payload;
            // The wire body is the member hash, the 8-byte timestamp, then the ciphertext; a
            // 32-byte hash and a 100-byte payload give 140 bytes before the header.
            stateSending = ByteBuffer.allocate(statePacket.publicKey.length + 8 + payload.length)
                    .put(statePacket.publicKey).putLong(statePacket.timestamp).put(payload).array();
            byte[] finalData = statePacket.prependHeader(stateSending);
            String topic = groupDetail.mQTTTopic;

            sendTo.packetService.onGroupPacket(finalData, topic, packetToken);

            // The user's own pin is recorded as a participant with code -12 before the group is
            // resubscribed and refreshed in the roster.
            sendTo.addParticipant(Account.Companion.getInstance().qtPin, Account.Companion.getInstance().qtPin, groupId, -12);

            GroupDetail groupDetail = this.groupDetail;
            // The status is set before d(), the resubscription and the roster update, so each of
            // them sees the exited state.
            groupDetail.status = -4;
            groupDetail.d();
            sendTo.subscribeToGroupTopics(this.groupDetail);
            Account.Companion.getInstance().roster.updateGroupDetail(this.groupDetail);
            GroupDataService.instance.notifyGroupEvent(400, this.groupId);
        } else {
            GroupDataService.instance.notifyGroupEvent(-400, this.groupId);
        }

    }

    public GroupExitTask(String groupId, GroupDetail groupDetail) {
        this.groupId = groupId;
        this.groupDetail = groupDetail;
    }
}
