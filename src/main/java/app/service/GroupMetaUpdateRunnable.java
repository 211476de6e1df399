/*
 * Publishes a new group metadata version that keeps the name and description but lists no members.
 * That version is signed with the admin key stored for the group's latest meta version. Run fails
 * when no version exists or when its signing keys are missing. Otherwise it builds a blob from a
 * fresh signing key pair, the admin key list, the group identity key pair and the permanent
 * secret, calls blob.d() inside a database transaction, saves the blob and fetches the metadata
 * again.
 */
package app.service;

import com.gartanex.qtconnect.model.group.GroupBlob;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.utis.Encryption;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.DatabaseMigrations;
import app.eventbus.AppUtils;
import app.group.packet.GroupPacket;
import app.group.packet.GroupState;

import e.l.a.a.h.j.DatabaseWrapper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import k.a0.a0;

import kotlin.jvm.internal.Intrinsics;

public final class GroupMetaUpdateRunnable implements Runnable {
  public final GroupDetail detail;

  @Override
  public final void run() {
    try {
      GroupDataService groupDataService = GroupDataService.instance;
      GroupDetail groupDetail = this.detail;
      if (groupDataService == null) throw null;
      // A null result means no metadata is held for the group, and it is raised as
      // IllegalDataStateException.
      GroupMetaVersionInfoV2 versionInfo = GroupDataService.groupStore.getLatestGroupMetaVersion(groupDetail.groupIdentityKey);
      if (versionInfo == null) {
        String message = new StringBuilder("Can not find any meta data for group ").append(groupDetail.groupIdentityKey).toString();
        throw new GroupDataService.IllegalDataStateException(message);
      }

      // Both halves of the stored signing key must be present. Otherwise the user is treated as no
      // longer an admin.
      if (versionInfo.signingPrivateKey != null && versionInfo.signingPublicKey != null) {
        Intrinsics.checkNotNull(versionInfo.signingPublicKey);
        // The position of the stored public signing key in that version, passed on to
        // buildGroupBlob.
        int adminIndex = groupDataService.findAdminIndex(versionInfo, versionInfo.signingPublicKey);
        GroupPacket oldMetaPacket = versionInfo.groupMetaPacket;
        Intrinsics.checkNotNull(oldMetaPacket);
        GroupState oldState = oldMetaPacket.groupState;
        Intrinsics.checkNotNull(oldState);
        // The member list for the new version is built from an empty ArrayList. 512 is only its
        // initial capacity.
        List participants = a0.e5(new ArrayList(512));
        byte[] seed = AppUtils.randomBytes(32);
        // The seed goes through normalizeSigningKey before derivePublicKey, so the public key
        // comes from the seed as that call leaves it.
        Encryption.normalizeSigningKey(seed);
        byte[] seedPublicKey = Encryption.derivePublicKey(seed);
        GroupDataService.SigningKeyPair newKeyPair = new GroupDataService.SigningKeyPair(seed, seedPublicKey);
        GroupPacket metaPacket = versionInfo.groupMetaPacket;
        Intrinsics.checkNotNull(metaPacket);
        ArrayList keyAssociations = groupDataService.buildAdminKeyList(metaPacket, newKeyPair);
        int metaVersion = versionInfo.metaVersion;
        GroupPacket groupMetaPacket = versionInfo.groupMetaPacket;
        Intrinsics.checkNotNull(groupMetaPacket);
        GroupState groupState = groupMetaPacket.groupState;
        Intrinsics.checkNotNull(groupState);
        byte[] nameBytes = groupState.groupName;
        Charset charset = StandardCharsets.UTF_8;
        // The name and description are stored as bytes and decoded as UTF-8, then carried into the
        // new version unchanged.
        String groupName = new String(nameBytes, charset);
        GroupPacket groupMetaPacket1 = versionInfo.groupMetaPacket;
        Intrinsics.checkNotNull(groupMetaPacket1);
        GroupState groupState1 = groupMetaPacket1.groupState;
        Intrinsics.checkNotNull(groupState1);
        byte[] descriptionBytes = groupState1.groupDescription;
        Charset charset1 = StandardCharsets.UTF_8;
        String groupDescription = new String(descriptionBytes, charset1);
        GroupDataService.SigningKeyPair metaKeyPair = new GroupDataService.SigningKeyPair(versionInfo.signingPrivateKey, versionInfo.signingPublicKey);
        byte[] permanentSecret = groupDetail.permanentSecret;
        Intrinsics.checkNotNullExpressionValue(permanentSecret, "groupDetail.permanentSecret");
        byte[] identitySecret = groupDetail.identitySecret;
        Intrinsics.checkNotNullExpressionValue(identitySecret, "groupDetail.identitySecret");
        // The identity key pair joins the stored identity secret with the URL-safe Base64 decoding
        // of the group identity key string.
        byte[] identityPublicKey = AppUtils.decodeUrlSafeBase64(groupDetail.groupIdentityKey);
        Intrinsics.checkNotNullExpressionValue(identityPublicKey, "Utils.decodeBase64UrlSaf\u2026pDetail.groupIdentityKey)");
        GroupDataService.SigningKeyPair identityKeyPair = new GroupDataService.SigningKeyPair(identitySecret, identityPublicKey);
        // The timestamp is taken here, when the blob is built.
        GroupBlob blob = groupDataService.buildGroupBlob(metaVersion, groupName, groupDescription, participants, keyAssociations, newKeyPair, metaKeyPair, identityKeyPair, permanentSecret, adminIndex, System.currentTimeMillis(), 2);
        DatabaseWrapper transaction = FlowManager.e(DatabaseMigrations.class).i();
        try {
          transaction.b();

          blob.d();

          transaction.e();
        } finally {
          // Because a() sits in finally, it is called whether or not an earlier call in the try
          // throws.
          transaction.a();
        }
        // The blob is saved only after the transaction block completes, so a throw inside that
        // block skips both saving and fetching.
        groupDataService.saveBlob(blob, false);
        // the uploaded version (no members left: the group is deleted) is applied here through a fetch
        groupDataService.fetchMetaDataFor(groupDetail.groupIdentityKey, null, null, null);
      } else {
        String message = new StringBuilder("You are no longer an admin of group ").append(groupDetail.groupIdentityKey).toString();
        throw new GroupDataService.UnauthorizedActionException(message);
      }
    } catch (Throwable e) {
      // The two exceptions thrown above, and any other failure, leave run as thrown rather than
      // wrapped.
      throw rethrow(e);
    }
  }

  public GroupMetaUpdateRunnable(GroupDetail groupDetail) {
    this.detail = groupDetail;
  }

  // rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
