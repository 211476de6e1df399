/*
 * Verifies an exit card sent by a group member and, when it is valid, marks that member as gone.
 * The payload is decrypted with the card's 8-byte timestamp, its publicKey and the group OTP
 * secret from the latest metadata, and the plaintext is split into the sender's membership public
 * key, an encrypted block and a signature. The sender is matched to a membership card in that
 * metadata by session key, and the signature over key and block is checked with the matched card's
 * encrypted field. A valid card updates the local participant record and, when the metadata holds
 * a signing private key, removes the member from the group.
 */
package app.service;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.utis.Encryption;

import app.eventbus.AppUtils;
import app.group.packet.GroupPacket;
import app.group.packet.GroupState;
import app.group.packet.MembershipCard;
import app.group.packet.StatePacket;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public final class ExitCardProcessor implements Runnable {
    public final String identityKey;
    public final StatePacket exitCard;

    public ExitCardProcessor(String identityKey, StatePacket exitCard) {
        this.identityKey = identityKey;
        this.exitCard = exitCard;
    }

    @Override
    public final void run() {
        GroupDataService groupDataService = GroupDataService.instance;
        String identityKey = this.identityKey;
        StatePacket exitCard = this.exitCard;
        MembershipCard membershipCard2 = null;
        GroupDetail groupDetail2 = GroupDataService.groupStore.getGroupDetail(identityKey);
        GroupMetaVersionInfoV2 latestGroupMetaVersion2 = GroupDataService.groupStore.getLatestGroupMetaVersion(identityKey);
        // Without a stored group or metadata version the card is dropped silently.
        if (groupDetail2 != null && latestGroupMetaVersion2 != null) {
            byte[] array = ByteBuffer.allocate(8).putLong(exitCard.timestamp).array();
            byte[] bArr = exitCard.payload;
            Objects.requireNonNull(bArr);
            byte[] bArr2 = exitCard.publicKey;
            GroupPacket groupPacket = latestGroupMetaVersion2.groupMetaPacket;
            Objects.requireNonNull(groupPacket);
            GroupState groupState = groupPacket.groupState;
            Objects.requireNonNull(groupState);
            ByteBuffer wrap = ByteBuffer.wrap(Encryption.decryptAead(bArr, array, bArr2, groupState.groupOtpSecret));
            // Each get fills its target array to its existing length in this order, so the arrays
            // must be presized; a short plaintext throws BufferUnderflowException.
            wrap.get(exitCard.ownMembershipPublicKey);
            wrap.get(exitCard.encrypted);
            wrap.get(exitCard.signature);
            GroupPacket groupPacket2 = latestGroupMetaVersion2.groupMetaPacket;
            Objects.requireNonNull(groupPacket2);
            GroupState groupState2 = groupPacket2.groupState;
            Objects.requireNonNull(groupState2);
            // The loop does not stop at a match, so if several cards share the session key the
            // last one is used.
            for (MembershipCard membershipCard : groupState2.membershipCards) {
                if (Arrays.equals(membershipCard.sessionKey, exitCard.ownMembershipPublicKey)) {
                    membershipCard2 = membershipCard;
                }
            }
            if (membershipCard2 != null) {
                // A card carrying this account's own pin skips verification and falls through to
                // the "not in metadata" log; a non-numeric qtPin makes parseLong throw
                // NumberFormatException.
                if (membershipCard2.number != Long.parseLong(Account.Companion.getInstance().qtPin)) {
                    // Key and block must fit in 152 bytes or put throws BufferOverflowException;
                    // shorter input leaves zero padding that becomes part of the verified data.
                    byte[] verifierData = ByteBuffer.allocate(152).put(exitCard.ownMembershipPublicKey).put(exitCard.encrypted).array();
                    if (Encryption.verifySignature(verifierData, exitCard.signature, membershipCard2.encrypted)) {
                        byte[] bArr3 = exitCard.ownMembershipPublicKey;
                        GroupParticipant groupParticipantByKey = GroupDataService.groupStore.getGroupParticipantByKey(AppUtils.encodeBase64(bArr3));
                        if (groupParticipantByKey != null) {
                            groupParticipantByKey.e();
                            GroupService groupService = QTConnectService.instance.groupService;
                            String str = groupParticipantByKey.QTPin;
                            Objects.requireNonNull(str);
                            String str2 = groupParticipantByKey.QTPin;
                            Objects.requireNonNull(str2);
                            // The participant's QTPin is passed as both of the first two
                            // arguments, with status -12, and listeners are then notified with
                            // code 500.
                            groupService.addParticipant(str, str2, identityKey, -12);
                            groupDataService.notifyGroupUpdate(500, identityKey);
                        }
                        // Removal from the group runs even when no local participant was found.
                        if (latestGroupMetaVersion2.signingPrivateKey != null) {
                            groupDataService.removeMemberFromGroup(identityKey, membershipCard2.number);
                        }
                        return;
                    }
                    String sb = "ExitCard not valid. IdentityKey: " + identityKey + " \nQTPin: " + groupDataService.formatQtPin(membershipCard2.number);
                    timber.log.Timber.e(sb);
                    return;
                }
            }
            String sb2 = "Exit card is being processed. But user is not in metadata now. IdentityKey: " + identityKey;
            timber.log.Timber.e(sb2);
        }
    }
}
