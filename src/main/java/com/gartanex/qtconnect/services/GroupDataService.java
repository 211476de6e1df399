/*
 * Keeps each group's metadata in step with the group API. Fetched versions are opened, checked and
 * written into the local version, participant and group rows. Each edit of an existing group
 * (name, members, admins) takes the latest stored version through adminMetaInfo and builds the
 * next one in publish, which uploads it and then applies it the same way. Both the fetch path and
 * the edit path end in applyState, which rewrites participants and the group detail and sends a
 * result code to subscribers. Channel passes and admin invites reach contacts as sealed packets
 * through sendSealed. Admin keys and admin blocks are parallel lists sharing slot indexes, as are
 * membership cards and member permissions.
 */
package com.gartanex.qtconnect.services;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.QTBackupModel;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.model.group.AdminInviteRequest;
import com.gartanex.qtconnect.model.group.AdminInviteRequest_Table;
import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassResponse;
import com.gartanex.qtconnect.model.group.CreateGroupMetaRequest;
import com.gartanex.qtconnect.model.group.CreateGroupRequest;
import com.gartanex.qtconnect.model.group.GroupAdminInvite;
import com.gartanex.qtconnect.model.group.GroupBlob;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupManifesto;
import com.gartanex.qtconnect.model.group.GroupMetaUploadErrorResponse;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.model.group.GroupsIdentitiesList;
import com.gartanex.qtconnect.utis.Encryption;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;


import app.data.MessageRepository;
import app.eventbus.AppUtils;
import app.eventbus.EventBus;
import app.group.packet.AdminBlock;
import app.group.packet.ExitBlockList;
import app.group.packet.GroupPacket;
import app.group.packet.GroupState;
import app.group.packet.KeyExchangePacket;
import app.group.packet.KeyRequestPacket;
import app.group.packet.GroupInfoPacket;
import app.group.packet.MembershipCard;
import app.group.packet.MetaKeyBlockList;
import app.network.ApiClient;
import app.wire.packet.Packet;
import okhttp3.Response;
import timber.log.Timber;

import static app.eventbus.MqttSslHelperKt.createSslModel;

/**
 * The group data thread: an EventBus whose handler runs every group job in order (create, metadata
 * fetch, membership cards, admin invites, new metadata versions) and whose subscribers (GroupService,
 * the group screens) get the result codes with the group identity key.
 *
 * Group metadata is one GroupPacket per version, signed by an admin key (signature) and by the group
 * identity key (mac), sealed with the group's permanent secret (nonce = version, header = identity
 * public key) and kept on the group API (RelayResources.group_api_servers, https with the MQTT
 * client certificate):
 * POST create_group.json (CreateGroupRequest), POST upload_group_meta.json (CreateGroupMetaRequest;
 * 409 answers GroupMetaUploadErrorResponse), POST get_group_meta.json (GroupsIdentitiesList, answers
 * GroupManifesto with every version above the one asked for).
 */
public class GroupDataService extends EventBus {

    /**
     * All four names point to the same object, so static helpers, posted tasks and subscribers
     * share one event bus and one handler thread.
     */
    public static final GroupDataService instance = new GroupDataService();
    public static final GroupDataService INSTANCE = instance;
    public static final GroupDataService eventBus = instance;
    public static final GroupDataService worker = instance;
    /**
     * A single repository serves both names; every group, participant and metadata-version lookup
     * in this class reads through it.
     */
    public static final MessageRepository groupStore = new MessageRepository();
    public static final MessageRepository metaVersionStore = groupStore;
    /** Applies the stored channel passes, one group per run (see GroupDataServiceTask). */
    public static final Runnable jobStartRunnable = GroupDataServiceTask.syncTask;

    /**
     * Sent as the format version by createGroup, saveBlob and publish; buildGroupBlob takes its
     * format version as a parameter instead.
     */
    public static final int FORMAT_VERSION = 2;
    /**
     * createGroup fills slot 0 of this many admin slots with our key and gives the rest 32 zero
     * bytes; later edits empty slots in place and never shorten the list.
     */
    public static final int MAX_ADMINS = 5;
    /**
     * One permission byte per membership card; an admin holds both bits, 64 | 128, which is 0xC0
     * (-64 as a Java byte).
     */
    public static final byte PERMISSION_MEMBER = 64;
    public static final byte PERMISSION_ADMIN = (byte) 128;

    /**
     * Both are reused by every group API call made from this thread.
     */
    public final ApiClient apiClient = new ApiClient();
    public final Gson gson = new Gson();

    /**
     * The constructor only names the thread; ensureStarted is called later by post, prepareHandler
     * and ensureHandler.
     */
    public GroupDataService() {
        threadName = "GroupDataService";
    }

    /**
     * Thrown by createGroup when the API refuses the new group or its first metadata version.
     */
    public static class GroupCreationFailureException extends Exception {
        public GroupCreationFailureException(String message) {
            super(message);
        }
    }

    /**
     * Thrown by adminMetaInfo when we hold no admin key in the latest version or lack the identity
     * secret, before anything is uploaded.
     */
    public static class UnauthorizedActionException extends Exception {
        public UnauthorizedActionException(String message) {
            super(message);
        }
    }

    /**
     * Raised when fetched metadata fails its version, group or signature checks, when no metadata
     * is stored, when an upload is refused, or when an invited contact is not a member.
     */
    public static class IllegalDataStateException extends Exception {
        public IllegalDataStateException(String message) {
            super(message);
        }
    }

    /**
     * fetchAllGroupMetadata reports every fetch failure as this type; fetchMetaDataFor turns it
     * into the onFailure callback.
     */
    public static class ErrorOnFetchException extends Exception {
        public ErrorOnFetchException(String message) {
            super(message);
        }
    }

    /** An Ed25519 seed and its public key. */
    public static class SigningKeyPair {
        /**
         * privateKey is the seed that signWithSeed takes, and publicKey is what derivePublicKey
         * gives for it.
         */
        public final byte[] privateKey;
        public final byte[] publicKey;

        public SigningKeyPair(byte[] privateKey, byte[] publicKey) {
            this.privateKey = privateKey;
            this.publicKey = publicKey;
        }
    }

    /** The answer of get_group_meta.json for the keys that were asked. */
    public static class FetchBatchResponse {
        /**
         * The request is kept beside the answer, so the caller can tell which keys and versions
         * were asked for.
         */
        public final GroupsIdentitiesList request;
        public final GroupManifesto manifesto;

        public FetchBatchResponse(GroupsIdentitiesList request, GroupManifesto manifesto) {
            this.request = request;
            this.manifesto = manifesto;
        }
    }

    // region thread and events

    public void prepareHandler() {
        // Both prepareHandler and ensureHandler only make sure the thread is running; neither
        // posts any work.
        ensureStarted();
    }

    public void ensureHandler() {
        ensureStarted();
    }

    public void subscribe(Subscriber subscriber, int... events) {
        subscribeMany(subscriber, events);
    }

    public void postTaskDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public void post(Runnable task) {
        // ensureStarted runs first because handler is used directly on the next line.
        ensureStarted();
        handler.post(task);
    }

    /**
     * notifyGroupEvent, notifyGroupUpdate, reportGroupError, reportFailure and scheduleSave all
     * forward unchanged to dispatch. Subscribers tell results apart only by the code.
     */
    public void notifyGroupEvent(int code, String identityKey) {
        dispatch(code, identityKey);
    }

    public void notifyGroupUpdate(int code, String identityKey) {
        dispatch(code, identityKey);
    }

    public void reportGroupError(int code, String identityKey) {
        dispatch(code, identityKey);
    }

    public void reportFailure(int code, String identityKey) {
        dispatch(code, identityKey);
    }

    public void scheduleSave(int code, String identityKey) {
        dispatch(code, identityKey);
    }

    /**
     * Zero-pads to ten digits so numbers match the stored pin strings: 12345 becomes "0000012345".
     * applyState uses it for admin numbers, and updateMembershipCards uses it to check a card
     * against its sender.
     */
    public String formatQtPin(long qtPin) {
        return String.format(java.util.Locale.US, "%010d", qtPin);
    }

    // endregion

    // region group API

    public String groupApiUrl(MqttQueryModel credentials, String method) {
        // Only the first configured server is used. An empty or missing list throws instead of
        // returning null, so callGroupApi's callers see an exception rather than the unreachable
        // case.
        List<RelayResources.Relay> servers = credentials.groupApiServer;
        if (servers == null || servers.isEmpty()) {
            throw new IllegalStateException("No group api server");
        }
        RelayResources.Relay server = servers.get(0);
        return apiClient.buildUrl(server.host + ":" + server.port, method);
    }

    /** POSTs json to the group API; the response (closed by the caller) or null when unreachable. */
    public Response callGroupApi(String method, Object body) {
        // Without stored MQTT credentials there is neither a server list nor a client certificate,
        // so the call is skipped and reported as null.
        MqttQueryModel credentials = groupStore.getMqttQueryModel();
        if (credentials == null) {
            return null;
        }
        // The body goes out as Gson JSON, over the SSL setup built from the same credentials that
        // chose the server.
        return apiClient.postSync(gson.toJson(body), groupApiUrl(credentials, method), "POST", createSslModel(credentials));
    }

    public FetchBatchResponse fetchAllGroupMetadata(GroupsIdentitiesList identitiesList) throws ErrorOnFetchException {
        // Every failure ends as ErrorOnFetchException: a null response (no credentials), a non-2xx
        // status, a refused manifesto, or a read error.
        Response response = callGroupApi("get_group_meta.json", identitiesList);
        if (response == null) {
            throw new ErrorOnFetchException("Group api not reachable");
        }
        try {
            if (!response.isSuccessful()) {
                throw new ErrorOnFetchException("Metadata fetch failed " + response.code());
            }
            // The body is read inside the try, so the finally closes the response on every path,
            // including each throw.
            GroupManifesto manifesto = gson.fromJson(response.body().string(), GroupManifesto.class);
            if (manifesto == null || !manifesto.getSuccess()) {
                throw new ErrorOnFetchException("Metadata fetch refused");
            }
            return new FetchBatchResponse(identitiesList, manifesto);
        } catch (java.io.IOException e) {
            throw new ErrorOnFetchException(e.toString());
        } finally {
            response.close();
        }
    }

    /** Uploads the blob as its version; true when stored, false when the API refused it. */
    public boolean saveBlob(GroupBlob blob, boolean disableAdminVerification) {
        // The blob keeps the identity key as URL-safe Base64, but the API is given it in hex.
        String identityKeyHex = AppUtils.bytesToHex(AppUtils.decodeUrlSafeBase64(blob.identityKey));
        CreateGroupMetaRequest request = new CreateGroupMetaRequest(identityKeyHex, blob.version, FORMAT_VERSION,
                AppUtils.encodeBase64(blob.signedManifest), 1, "Android", disableAdminVerification);
        Response response = callGroupApi("upload_group_meta.json", request);
        if (response == null) {
            return false;
        }
        try {
            // Only a 2xx answer counts as stored, and blob.e() is reached only in that case.
            if (response.isSuccessful()) {
                blob.e();
                return true;
            }
            // A refusal body is parsed only to log its reason and the server's current version,
            // with "" and 0 when it cannot be read. The caller sees plain false whether the upload
            // was refused, unreachable or failed to parse.
            GroupMetaUploadErrorResponse error = gson.fromJson(response.body().string(), GroupMetaUploadErrorResponse.class);
            Timber.e("Metadata upload refused: %s, current version %d", error == null ? "" : error.getReason(),
                    error == null ? 0 : error.getCurrentVersion());
            return false;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        } finally {
            response.close();
        }
    }

    // endregion

    // region fetch

    public void fetchMetadata(Runnable beforeFetch, Runnable onSuccess, Runnable onFailure) {
        // The fetch runs as a task on this service's thread; the three callbacks are handed to
        // FetchGroupMetadataTask.
        post(new FetchGroupMetadataTask(beforeFetch, onSuccess, onFailure));
    }

    public static void refreshGroups(Runnable beforeFetch, Runnable onSuccess, Runnable onFailure) {
        instance.fetchMetadata(beforeFetch, onSuccess, onFailure);
    }

    /** Fetches and applies one group's new versions on the calling thread. */
    public void fetchMetaDataFor(String identityKey, Runnable beforeFetch, Runnable onSuccess, Runnable onFailure) {
        // Asks only for versions above the latest one stored, or from 0 when none is stored. The
        // key is sent as hex, converted from its URL-safe Base64 form.
        GroupMetaVersionInfoV2 latest = groupStore.getLatestGroupMetaVersion(identityKey);
        ArrayList<GroupsIdentitiesList.IdentityKey> keys = new ArrayList<>(1);
        keys.add(new GroupsIdentitiesList.IdentityKey(AppUtils.bytesToHex(AppUtils.decodeUrlSafeBase64(identityKey)),
                latest == null ? 0 : latest.metaVersion));
        // beforeFetch and the network call run on the calling thread, which blocks for the whole
        // fetch.
        if (beforeFetch != null) {
            beforeFetch.run();
        }
        try {
            // onSuccess runs even when no version was applied, because processFetchResult logs
            // rejected versions instead of throwing.
            processFetchResult(fetchAllGroupMetadata(new GroupsIdentitiesList(keys)));
            if (onSuccess != null) {
                onSuccess.run();
            }
        } catch (ErrorOnFetchException e) {
            Timber.e(e);
            if (onFailure != null) {
                onFailure.run();
            }
        }
    }

    public void processFetchResult(FetchBatchResponse result) {
        List<GroupManifesto.Manifesto> manifestos = result.manifesto.getManifestos();
        // A null list means no manifestos came back; entries without a key or data are skipped one
        // by one below.
        if (manifestos == null) {
            return;
        }
        for (GroupManifesto.Manifesto manifesto : manifestos) {
            if (manifesto == null || manifesto.getIdentityKeyHex() == null || manifesto.getManifestosData() == null) {
                continue;
            }
            // The manifesto names the group in hex, but stored groups are keyed by URL-safe
            // Base64, so the key is converted back before the lookup. Groups not stored here are
            // ignored.
            String identityKey = AppUtils.encodeUrlSafeBase64(AppUtils.hexToBytes(manifesto.getIdentityKeyHex()));
            GroupDetail detail = groupStore.getGroupDetail(identityKey);
            if (detail == null) {
                continue;
            }
            ArrayList<GroupManifesto.Manifesto.ManifestoData> versions = new ArrayList<>();
            // Versions without a blob are dropped before sorting.
            for (GroupManifesto.Manifesto.ManifestoData data : manifesto.getManifestosData()) {
                if (data != null && data.getBlob() != null) {
                    versions.add(data);
                }
            }
            // The newest version that opens and checks out becomes current; older ones are not needed.
            Collections.sort(versions, Comparator.comparingInt(GroupManifesto.Manifesto.ManifestoData::getVersion).reversed());
            // Trace: versions 5, 7, 6 are tried as 7, 6, 5. If 7 fails to open or check, 6 is
            // tried, and the first that applies ends the loop. A version not above the stored one
            // returns from applyVersion without an exception, which also ends the loop.
            for (GroupManifesto.Manifesto.ManifestoData data : versions) {
                try {
                    applyVersion(detail, data.getVersion(), AppUtils.decodeBase64(data.getBlob()));
                    break;
                } catch (Exception e) {
                    Timber.e(e, "Metadata version %d of %s rejected", data.getVersion(), identityKey);
                }
            }
        }
    }

    /**
     * Opens and checks one uploaded version and makes it the group's current state: metadata row,
     * group detail, participants, topics. Versions not above the stored one are skipped.
     */
    public void applyVersion(GroupDetail detail, int version, byte[] sealed) throws IllegalDataStateException {
        String identityKey = detail.groupIdentityKey;
        GroupMetaVersionInfoV2 previous = groupStore.getLatestGroupMetaVersion(identityKey);
        // Stale and repeated versions stop here: with version 4 stored, a fetched version 3 or 4
        // changes nothing.
        if (previous != null && previous.metaVersion >= version) {
            return;
        }
        byte[] identityPublicKey = AppUtils.decodeUrlSafeBase64(identityKey);
        // Opening uses the version as nonce and the identity public key as associated data, the
        // same parameters sealPacket seals with.
        byte[] packetBytes = Encryption.decryptAead(sealed, versionNonce(version), identityPublicKey, detail.permanentSecret);
        GroupPacket packet = new GroupPacket();
        packet.deserialize(packetBytes);
        // The packet's own version and group id must match what was asked for, so a blob cannot
        // stand in for another version or another group.
        if (packet.metaVersion != version || !Arrays.equals(packet.groupId, identityPublicKey)) {
            throw new IllegalDataStateException("Metadata does not belong to version " + version + " of " + identityKey);
        }
        byte[] signed = signedPart(packet);
        // The mac is a signature by the group identity key over the same bytes, and it is required
        // in every case.
        if (!Encryption.verifySignature(signed, packet.mac, identityPublicKey)) {
            throw new IllegalDataStateException("Metadata not signed by the group identity " + identityKey);
        }
        boolean adminSigned = false;
        // The admin signature is tried against each non-empty slot of the incoming packet's own
        // admin list. It is enforced only when the group detail asks for admin verification.
        for (byte[] adminKey : packet.adminKeys) {
            if (!isEmpty(adminKey) && Encryption.verifySignature(signed, packet.signature, adminKey)) {
                adminSigned = true;
            }
        }
        if (!adminSigned && detail.verifyAdminSignature) {
            throw new IllegalDataStateException("Metadata not signed by an admin " + identityKey);
        }
        GroupState state = packet.groupState;

        // Our own admin key: kept from the previous version, or the one we sent for an admin invite.
        SigningKeyPair ownAdminKey = null;
        // Our previous key is kept while this version still lists it. Otherwise a stored admin
        // invite whose key now appears supplies it, and the last match in the list wins. With
        // neither, the new row holds no signing key and later edits fail in adminMetaInfo.
        if (previous != null && previous.signingPrivateKey != null && containsKey(packet.adminKeys, previous.signingPublicKey)) {
            ownAdminKey = new SigningKeyPair(previous.signingPrivateKey, previous.signingPublicKey);
        } else {
            for (GroupAdminInvite invite : groupStore.getGroupAdminInvites(identityKey)) {
                if (containsKey(packet.adminKeys, invite.adminPublicKey)) {
                    ownAdminKey = new SigningKeyPair(invite.adminPrivateKey, invite.adminPublicKey);
                }
            }
        }
        // The new row stores the whole packet, which adminMetaInfo and publish later take as the
        // base of the next version.
        GroupMetaVersionInfoV2 info = new GroupMetaVersionInfoV2(0, identityKey, version, state.groupOtpSecret,
                ownAdminKey == null ? null : ownAdminKey.publicKey, ownAdminKey == null ? null : ownAdminKey.privateKey,
                packet, System.currentTimeMillis());
        info.d();
        // applyState is reached only after every check has passed, so a rejected version leaves
        // participants and the group detail untouched.
        applyState(detail, packet, ownAdminKey != null);
    }

    public void applyState(GroupDetail detail, GroupPacket packet, boolean ownAdmin) {
        String identityKey = detail.groupIdentityKey;
        GroupState state = packet.groupState;
        String ownPin = Account.instance.qtPin;
        ArrayList<String> adminPins = new ArrayList<>();
        // AdminBlock.timestamp holds the admin's number, 0 for an empty slot. It is formatted to
        // ten digits so it can be compared with the card pins below.
        for (AdminBlock block : state.adminBlocks) {
            if (block.timestamp != 0L) {
                adminPins.add(formatQtPin(block.timestamp));
            }
        }
        ArrayList<String> removed = new ArrayList<>();
        // removed starts as every stored participant. Each pin found in the new cards is taken out
        // of it, so what is left was dropped by this version.
        for (GroupParticipant participant : groupStore.getParticipantsByGroupKey(identityKey)) {
            removed.add(participant.QTPin);
        }
        boolean ownMember = false;
        // memberPermissions is indexed like membershipCards, so get(i) below reads card i's
        // permission and both lists must keep the same length.
        for (int i = 0; i < state.membershipCards.size(); i++) {
            MembershipCard card = state.membershipCards.get(i);
            String pin = card.getNumber();
            removed.remove(pin);
            ownMember |= pin.equals(ownPin);
            GroupParticipant participant = groupStore.getGroupParticipant(pin, identityKey);
            // A pin not yet stored gets a fresh participant row tied to this group.
            if (participant == null) {
                participant = new GroupParticipant();
                participant.QTPin = pin;
                participant.groupIdentityKey = identityKey;
                // the name the servers know the member by, shown for a member who is not a contact
                participant.serverName = pin;
            }
            // Keys are refreshed for existing participants too, since a renewed card may carry a
            // new session key.
            participant.memberPublicKey = AppUtils.encodeBase64(card.sessionKey);
            // the 8-byte id group messages name their sender by (GroupMessageEncoder header, GroupMessageReceiver)
            participant.senderId = AppUtils.encodeBase64(Arrays.copyOf(card.sessionKey, 8));
            participant.permission = new byte[]{state.memberPermissions.get(i)};
            participant.isAdmin = adminPins.contains(pin);
            participant.membershipCard = card;
            participant.d();
        }
        if (!removed.isEmpty()) {
            groupStore.deleteParticipants(identityKey, removed);
        }
        detail.name = trimmed(state.groupName);
        detail.description = trimmed(state.groupDescription);
        detail.memberCount = state.membershipCards.size();
        detail.boardingVersionHint = packet.metaVersion;
        // Our card makes the group active. Losing it turns an active or update-pending group into
        // removed; any other status is left as it is.
        if (ownMember) {
            detail.status = GroupDetail.GROUP_STATUS_ACTIVE;
        } else if (detail.status == GroupDetail.GROUP_STATUS_ACTIVE || detail.status == GroupDetail.GROUP_STATUS_UPDATE_PENDING) {
            detail.status = GroupDetail.GROUP_STATUS_REMOVED;
        }
        // The topic is filled only when empty, in the same "G/" form, so a stored topic is never
        // replaced.
        if (detail.mQTTTopic == null || detail.mQTTTopic.isEmpty()) {
            detail.mQTTTopic = routingKey(detail.groupIdentityKey);
        }
        detail.d();
        Account.instance.getRoster().updateGroupDetail(detail);
        QTConnectService service = QTConnectService.instance;
        // The conversation and topic subscriptions need the running connection service. Without
        // it, or when we are not a member, only the stored rows change.
        if (ownMember && service != null && service.groupService != null) {
            // the group's chat (with its current name) is in the chat list of every member
            service.groupService.getOrCreateConversation(detail, ownPin);
            service.groupService.subscribeToGroupTopics(detail);
        }
        // Subscribers get 2 when we hold an admin key in this version and 200 otherwise, together
        // with the group's identity key.
        notifyGroupUpdate(ownAdmin ? 2 : 200, identityKey);
    }

    // endregion

    // region create and restore

    public void createGroup(String name, String description) throws GroupCreationFailureException {
        Account account = Account.instance;
        // The identity key pair names the group: its URL-safe Base64 public key is the group's
        // identity key, and its secret signs each version's mac.
        byte[] identitySecret = newSigningSeed();
        byte[] identityPublicKey = Encryption.derivePublicKey(identitySecret);
        String identityKey = AppUtils.encodeUrlSafeBase64(identityPublicKey);
        byte[] permanentSecret = AppUtils.randomBytes(32);

        w.c.a.e.a membershipKeys = Encryption.createKeyPair(AppUtils.randomBytes(32));
        byte[] exitSigningKey = newSigningSeed();
        GroupDetail detail = new GroupDetail(GroupDetail.GROUP_VERSION_V2, identityKey, "G/" + identityKey, permanentSecret, name, description);
        detail.identitySecret = identitySecret;
        detail.ownMembershipPrivateKey = membershipKeys.a().a_4;
        detail.ownMembershipPublicKey = membershipKeys.b().a_4;
        detail.exitSigningKey = exitSigningKey;
        detail.exitVerifyKey = Encryption.derivePublicKey(exitSigningKey);
        detail.creationTime = System.currentTimeMillis();

        String routingKey = detail.mQTTTopic;
        // The group is registered with the API before its metadata exists. A null or non-2xx
        // answer ends creation here, before the blob or the detail is handled below.
        Response response = callGroupApi("create_group.json",
                new CreateGroupRequest(AppUtils.bytesToHex(identityPublicKey), FORMAT_VERSION, routingKey));
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            throw new GroupCreationFailureException("Group api refused group " + identityKey);
        }
        response.close();

        // Our card is the only card in version 1, and its permission byte grants both member and
        // admin.
        MembershipCard ownCard = requestMembershipCard(permanentSecret, detail.ownMembershipPublicKey, detail.exitVerifyKey);
        ArrayList<MembershipCard> cards = new ArrayList<>();
        cards.add(ownCard);
        ArrayList<Byte> permissions = new ArrayList<>();
        permissions.add((byte) (PERMISSION_MEMBER | PERMISSION_ADMIN));
        byte[] adminSeed = newSigningSeed();
        SigningKeyPair adminKey = new SigningKeyPair(adminSeed, Encryption.derivePublicKey(adminSeed));
        ArrayList<byte[]> adminKeys = new ArrayList<>();
        ArrayList<AdminBlock> adminBlocks = new ArrayList<>();
        // Slot 0 gets the new admin public key and a block with our number. Slots 1 to 4 get 32
        // zero bytes and a block with 0, which isEmpty and applyState treat as empty.
        for (int i = 0; i < MAX_ADMINS; i++) {
            adminKeys.add(i == 0 ? adminKey.publicKey : new byte[32]);
            AdminBlock block = new AdminBlock();
            // Long.parseLong throws NumberFormatException when the account pin is not numeric.
            block.timestamp = i == 0 ? Long.parseLong(account.qtPin) : 0L;
            adminBlocks.add(block);
        }
        // Name and description are zero-padded or cut to 256 and 2048 bytes. The OTP secret is
        // created here once and carried over by every later version.
        GroupState state = new GroupState(padded(name, 256), padded(description, 2048), AppUtils.randomBytes(32),
                permissions, cards, adminBlocks);
        // Version 1 starts with an empty meta key list.
        GroupPacket packet = newPacket(identityPublicKey, 1, state, adminKeys, new ArrayList<>());
        GroupBlob blob = sealPacket(packet, adminKey, new SigningKeyPair(identitySecret, identityPublicKey), permanentSecret, identityKey);
        blob.d();
        // false keeps admin verification on for this upload.
        if (!saveBlob(blob, false)) {
            throw new GroupCreationFailureException("Metadata of group " + identityKey + " not stored");
        }
        // Only after the upload succeeds is the group marked active and version 1 recorded with
        // our admin key, which is why applyState is told we are an admin.
        detail.status = GroupDetail.GROUP_STATUS_ACTIVE;
        detail.d();
        new GroupMetaVersionInfoV2(0, identityKey, 1, state.groupOtpSecret, adminKey.publicKey, adminKey.privateKey,
                packet, System.currentTimeMillis()).d();
        applyState(detail, packet, true);
        // Code 100 comes after the 2 that applyState has just sent.
        notifyGroupEvent(100, identityKey);
    }

    /** Stores a group and its metadata from a contact backup; its newer versions come with the next fetch. */
    public static void restoreGroup(QTBackupModel.GroupData groupData) {
        GroupDetail detail = groupData.getGroupDetail();
        GroupMetaVersionInfoV2 metaVersion = groupData.getMetaVersion();
        // The backed-up row is tied to the restored group. boardingVersionHint takes its version,
        // the same field applyState sets to the applied version.
        metaVersion.id = 0;
        metaVersion.groupIdentityKey = detail.groupIdentityKey;
        detail.boardingVersionHint = metaVersion.metaVersion;
        // When detail.d() returns false, the restore stops here before the metadata row or the
        // roster is touched.
        if (!detail.d()) {
            throw new IllegalStateException("Group " + detail.groupIdentityKey + " not saved");
        }
        metaVersion.d();
        Account.instance.getRoster().updateGroupDetail(detail);
    }

    // endregion

    // region membership cards and channel passes

    /**
     * Our card for a group: our number, our account signing key, the membership key that exit cards
     * name, the key that verifies them and, as its tag, the topic that receipts for our messages go
     * to (our private channel, NUL-padded), signed with the account key.
     */
    public MembershipCard requestMembershipCard(byte[] permanentSecret, byte[] membershipPublicKey, byte[] exitVerifyKey) {
        // The card carries our account public key and is signed with the matching seed, so
        // isCardValid can check it from the card alone.
        Account account = Account.instance;
        MembershipCard card = new MembershipCard();
        card.timestamp = System.currentTimeMillis();
        card.number = Long.parseLong(account.qtPin);
        card.publicKey = Encryption.derivePublicKey(account.getSigningSeed());
        card.sessionKey = membershipPublicKey;
        card.encrypted = exitVerifyKey;
        MqttQueryModel mqtt = groupStore.getMqttQueryModel();
        // The private channel is zero-padded to 64 bytes; without stored MQTT credentials the tag
        // is 64 zero bytes.
        card.macTag = padded(mqtt == null ? "" : mqtt.privateChannel, 64);
        // Every field is set before cardBody is taken, because the signature covers them all and
        // changing one afterwards breaks it.
        card.signature = Encryption.signWithSeed(cardBody(card), account.getSigningSeed());
        return card;
    }

    public boolean isCardValid(MembershipCard card, byte[] permanentSecret) {
        // Only the signature is checked, against the key the card itself carries.
        // updateMembershipCards adds the check that the number matches the sender.
        return Encryption.verifySignature(cardBody(card), card.signature, card.publicKey);
    }

    /** Sends a channel pass (the group's keys, packet 41) to the contact the request names. */
    public void sendChannelPassRequest(ChannelPassRequest request) {
        // A missing contact or group is only logged. retryCount and nextRetryAt do not advance, so
        // the next round tries again.
        Contact contact = Account.instance.getRoster().findContact(request.qTPin);
        GroupDetail detail = groupStore.getGroupDetail(request.identityKey);
        if (contact == null || detail == null) {
            Timber.e("Channel pass for %s not sent: contact or group missing", request.identityKey);
            return;
        }
        GroupInfoPacket packet = new GroupInfoPacket();
        // salt echoes the request id, keyA carries the identity public key, and keyB carries the
        // permanent secret that opens the group's metadata.
        packet.salt = AppUtils.decodeBase64(request.requestID);
        packet.keyA = AppUtils.decodeUrlSafeBase64(detail.groupIdentityKey);
        packet.keyB = detail.permanentSecret;
        packet.sequence = contact.outwardId;
        packet.timestamp = System.currentTimeMillis();
        // The header comes first, then salt, identity key and secret in that order, which the
        // receiver must read back in the same order.
        ByteBuffer buffer = packet.writeHeader(ByteBuffer.allocate(98));
        sendSealed(packet, buffer.put(packet.salt).put(packet.keyA).put(packet.keyB).array(), contact);
        request.retryCount++;
        // Back-off grows linearly: the next send falls 30 s after the first, 60 s after the
        // second, and 90 s after the third.
        request.nextRetryAt = System.currentTimeMillis() + 30000L * request.retryCount;
        request.d();
    }

    /** Resends the channel pass requests that are due and schedules the next round. */
    public void channelPassSenderJob2() {
        // A pending run of cleanupTask is removed first, so this method leaves at most one
        // scheduled.
        removeTask(GroupDataServiceTask.cleanupTask);
        long now = System.currentTimeMillis();
        long next = 0L;
        // Every stored request is loaded, whether it is due or not.
        List<ChannelPassRequest> requests = new From<>(new Select(new IProperty[0]), ChannelPassRequest.class).queryList();
        for (ChannelPassRequest request : requests) {
            if (request.nextRetryAt <= now) {
                sendChannelPassRequest(request);
            }
            // next ends as the earliest nextRetryAt read after sending, so requests just sent
            // count with their new time. E.g. now = 100000, one request sent now moves to 130000,
            // and another waits until 101500: the job runs again 1500 ms later.
            if (next == 0L || request.nextRetryAt < next) {
                next = request.nextRetryAt;
            }
        }
        if (next != 0L) {
            // The delay is at least one second, because a request that could not be sent keeps a
            // time in the past. With no requests stored, nothing is scheduled.
            postDelayed(GroupDataServiceTask.cleanupTask, Math.max(next - now, 1000L));
        }
    }

    /** Adds (or renews) the members whose channel passes came back, as a new metadata version. */
    public void updateMembershipCards(GroupDetail detail, List<ChannelPassResponse> passes)
            throws IllegalDataStateException, UnauthorizedActionException {
        // adminMetaInfo throws before any change unless we are still an admin.
        GroupMetaVersionInfoV2 info = adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        ArrayList<MembershipCard> cards = new ArrayList<>(old.membershipCards);
        ArrayList<Byte> permissions = new ArrayList<>(old.memberPermissions);
        for (ChannelPassResponse pass : passes) {
            MembershipCard card = pass.membershipCard;
            // A pass is skipped when its card is missing, its signature fails, or its ten-digit
            // number differs from the pin that sent it.
            if (card == null || !isCardValid(card, detail.permanentSecret) || !formatQtPin(card.number).equals(pass.qTPin)) {
                Timber.e("Invalid membership card from %s", pass.qTPin);
                continue;
            }
            // A new number is appended with plain member rights. A known number keeps its
            // permission byte and only gets the new card.
            int index = cardIndex(cards, card.number);
            if (index < 0) {
                cards.add(card);
                permissions.add(PERMISSION_MEMBER);
            } else {
                cards.set(index, card);
            }
        }
        // Name, description, admin keys and blocks are copied over unchanged into new lists.
        publish(detail, info, old.groupName, old.groupDescription, cards, permissions,
                new ArrayList<>(info.groupMetaPacket.adminKeys), new ArrayList<>(old.adminBlocks));
        // Code 800 is sent only after the new version was uploaded and applied; a refused upload
        // throws from publish first.
        scheduleSave(800, detail.groupIdentityKey);
    }

    // endregion

    // region metadata changes

    public static void updateGroupNameDescription(GroupDataService service, String name, String description, GroupDetail detail)
            throws UnauthorizedActionException, IllegalDataStateException {
        // Both texts are re-padded to 256 and 2048 bytes; members, permissions and admin slots are
        // copied from the latest version.
        GroupMetaVersionInfoV2 info = service.adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        service.publish(detail, info, padded(name, 256), padded(description, 2048), new ArrayList<>(old.membershipCards),
                new ArrayList<>(old.memberPermissions), new ArrayList<>(info.groupMetaPacket.adminKeys), new ArrayList<>(old.adminBlocks));
        // The admin list is unchanged, so publish's applyState has already sent 2; this adds 200.
        service.notifyGroupUpdate(200, detail.groupIdentityKey);
    }

    public void postGroupTask(String name, String description, GroupDetail detail) {
        // The rename runs on this service's thread through GroupNameUpdateTask.
        post(new GroupNameUpdateTask(name, description, detail));
    }

    /** Takes the member qtPin (and its admin slot) out of the group; failures come as IllegalStateException. */
    public void removeMemberFromGroup(String identityKey, long qtPin) {
        // Checked exceptions are wrapped in IllegalStateException, and an unknown group throws the
        // same type.
        GroupDetail detail = groupStore.getGroupDetail(identityKey);
        if (detail == null) {
            throw new IllegalStateException("No group " + identityKey);
        }
        try {
            removeMember(detail, qtPin);
        } catch (IllegalDataStateException | UnauthorizedActionException e) {
            throw new IllegalStateException(e);
        }
    }

    public void removeMember(GroupDetail detail, long qtPin) throws IllegalDataStateException, UnauthorizedActionException {
        String identityKey = detail.groupIdentityKey;
        GroupMetaVersionInfoV2 info = adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        ArrayList<MembershipCard> cards = new ArrayList<>(old.membershipCards);
        ArrayList<Byte> permissions = new ArrayList<>(old.memberPermissions);
        // The card and its permission are removed at the same index to keep both lists aligned. An
        // unknown number removes nothing here, yet a new version is still published.
        int index = cardIndex(cards, qtPin);
        if (index >= 0) {
            cards.remove(index);
            permissions.remove(index);
        }
        ArrayList<byte[]> adminKeys = new ArrayList<>(info.groupMetaPacket.adminKeys);
        ArrayList<AdminBlock> adminBlocks = new ArrayList<>(old.adminBlocks);
        // Any admin slot holding the number is emptied too, both key and block.
        clearAdmin(adminKeys, adminBlocks, qtPin);
        publish(detail, info, old.groupName, old.groupDescription, cards, permissions, adminKeys, adminBlocks);
        notifyGroupUpdate(500, identityKey);
    }

    /** Takes admin rights from the member qtPin. */
    public static void handleAdminDemotion(GroupDataService service, long qtPin, GroupDetail detail) throws Exception {
        GroupMetaVersionInfoV2 info = service.adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        ArrayList<byte[]> adminKeys = new ArrayList<>(info.groupMetaPacket.adminKeys);
        ArrayList<AdminBlock> adminBlocks = new ArrayList<>(old.adminBlocks);
        service.clearAdmin(adminKeys, adminBlocks, qtPin);
        ArrayList<Byte> permissions = new ArrayList<>(old.memberPermissions);
        int index = cardIndex(old.membershipCards, qtPin);
        if (index >= 0) {
            // The member keeps its card; only its permission byte drops to 64, member without
            // admin.
            permissions.set(index, PERMISSION_MEMBER);
        }
        service.publish(detail, info, old.groupName, old.groupDescription, new ArrayList<>(old.membershipCards), permissions,
                adminKeys, adminBlocks);
        service.notifyGroupUpdate(600, detail.groupIdentityKey);
    }

    /** Recover: takes admin rights from every admin but us (their slots cleared, their members made plain members). */
    public static void revokeAdmin(GroupDataService service, GroupDetail detail)
            throws UnauthorizedActionException, IllegalDataStateException {
        GroupMetaVersionInfoV2 info = service.adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        // own is never -1 here, because adminMetaInfo has already found our key in this version.
        int own = service.findAdminIndex(info, info.signingPublicKey);
        ArrayList<byte[]> adminKeys = new ArrayList<>(info.groupMetaPacket.adminKeys);
        ArrayList<AdminBlock> adminBlocks = new ArrayList<>(old.adminBlocks);
        ArrayList<Byte> permissions = new ArrayList<>(old.memberPermissions);
        // Every non-empty slot other than ours is cleared through the number in its block, and
        // that member's permission drops to plain member. E.g. slots holding our number, 0, 200,
        // 0, 300: slots 2 and 4 are cleared.
        for (int i = 0; i < adminBlocks.size(); i++) {
            long pin = adminBlocks.get(i).timestamp;
            if (i != own && pin != 0L) {
                service.clearAdmin(adminKeys, adminBlocks, pin);
                int index = cardIndex(old.membershipCards, pin);
                if (index >= 0) {
                    permissions.set(index, PERMISSION_MEMBER);
                }
            }
        }
        service.publish(detail, info, old.groupName, old.groupDescription, new ArrayList<>(old.membershipCards), permissions,
                adminKeys, adminBlocks);
    }

    /** Sends an admin invite (packet 43: the group identity secret) to the member qtPin. */
    public static class AdminInviteSender implements Runnable {
        public final String identityKey;
        public final String qtPin;
        public final byte[] requestId;

        public AdminInviteSender(String identityKey, String qtPin, byte[] requestId) {
            this.identityKey = identityKey;
            this.qtPin = qtPin;
            this.requestId = requestId;
        }

        @Override
        public void run() {
            // A missing group, contact or identity secret reports code 1 with the group key and
            // sends nothing.
            GroupDetail detail = groupStore.getGroupDetail(identityKey);
            Contact contact = Account.instance.getRoster().findContact(qtPin);
            if (detail == null || contact == null || detail.identitySecret == null) {
                instance.reportFailure(1, identityKey);
                return;
            }
            KeyRequestPacket packet = new KeyRequestPacket();
            packet.salt = requestId;
            packet.keyA = AppUtils.decodeUrlSafeBase64(identityKey);
            // keyB carries the group identity secret itself, which adminMetaInfo requires for any
            // later edit.
            packet.keyB = detail.identitySecret;
            packet.sequence = contact.outwardId;
            packet.timestamp = System.currentTimeMillis();
            // Signed with the identity secret it carries: the member checks it against keyA.
            packet.packetSignature = Encryption.signWithSeed(packet.signedData(), detail.identitySecret);
            ByteBuffer buffer = packet.writeHeader(ByteBuffer.allocate(174));
            instance.sendSealed(packet, buffer.put(packet.signedData()).put(packet.packetSignature).array(), contact);
        }
    }

    /**
     * The invited member answered with its admin public key (packet 44, signed with the identity
     * secret we sent): it becomes an admin in a new metadata version.
     */
    public static void handleAdminInviteResponse(GroupDataService service, KeyExchangePacket response, Contact contact, String uniqueId)
            throws Exception {
        // The response names the group by its raw identity public key in keyA.
        String identityKey = AppUtils.encodeUrlSafeBase64(response.keyA);
        AdminInviteRequest request = new Where<>(new From<>(new Select(new IProperty[0]), AdminInviteRequest.class),
                AdminInviteRequest_Table._id.eq(uniqueId)).querySingle();
        // The invite must exist under this id and match both the group and the answering contact;
        // otherwise it is only logged.
        if (request == null || !request.identityKey.equals(identityKey) || !request.qtPin.equals(contact.qtPin)) {
            Timber.e("No admin invite %s for %s", uniqueId, identityKey);
            return;
        }
        GroupDetail detail = groupStore.getGroupDetail(identityKey);
        if (detail == null) {
            throw new IllegalDataStateException("No group " + identityKey);
        }
        GroupMetaVersionInfoV2 info = service.adminMetaInfo(detail);
        GroupState old = info.groupMetaPacket.groupState;
        long pin = Long.parseLong(contact.qtPin);
        int member = cardIndex(old.membershipCards, pin);
        // Only a current member can become an admin.
        if (member < 0) {
            throw new IllegalDataStateException(contact.qtPin + " is no member of " + identityKey);
        }
        ArrayList<byte[]> adminKeys = new ArrayList<>(info.groupMetaPacket.adminKeys);
        ArrayList<AdminBlock> adminBlocks = new ArrayList<>(old.adminBlocks);
        int slot = -1;
        // A slot already holding this number wins over the first empty one. E.g. blocks [A, 0, 0,
        // pin, 0]: slot becomes 1 at i = 1, then 3 at i = 3, so the number is never listed twice.
        for (int i = 0; i < adminBlocks.size(); i++) {
            if (adminBlocks.get(i).timestamp == pin || (slot < 0 && adminBlocks.get(i).timestamp == 0L)) {
                slot = i;
            }
        }
        // When every slot is held by someone else, code 3 is reported and nothing is published.
        if (slot < 0) {
            service.reportFailure(3, identityKey);
            return;
        }
        AdminBlock block = new AdminBlock();
        block.timestamp = pin;
        adminBlocks.set(slot, block);
        // The slot's key becomes the admin public key the member sent, and its block gets the
        // member's number, which lets clearAdmin find it later.
        adminKeys.set(slot, response.keyB);
        ArrayList<Byte> permissions = new ArrayList<>(old.memberPermissions);
        // The permission becomes member and admin together, 64 | 128.
        permissions.set(member, (byte) (PERMISSION_MEMBER | PERMISSION_ADMIN));
        service.publish(detail, info, old.groupName, old.groupDescription, new ArrayList<>(old.membershipCards), permissions,
                adminKeys, adminBlocks);
        // request.e() is reached only after publish succeeds; an exception from publish skips it.
        request.e();
        service.notifyGroupUpdate(2, identityKey);
    }

    /** The slot of our admin key in the version, -1 when it is not there. */
    public int findAdminIndex(GroupMetaVersionInfoV2 info, byte[] adminPublicKey) {
        // Keys are compared by content, and the first matching slot is returned.
        ArrayList<byte[]> keys = info.groupMetaPacket.adminKeys;
        for (int i = 0; i < keys.size(); i++) {
            if (Arrays.equals(keys.get(i), adminPublicKey)) {
                return i;
            }
        }
        return -1;
    }

    /** The new blob key sealed for each admin slot (48 bytes each), under the group's OTP secret. */
    public ArrayList<byte[]> buildAdminKeyList(GroupPacket metaPacket, SigningKeyPair newKeyPair) {
        ArrayList<byte[]> blocks = new ArrayList<>();
        // Empty slots are skipped, so the list has one entry per admin rather than per slot, in
        // slot order. Each seal uses the first 8 bytes of the admin key as nonce and the whole key
        // as associated data.
        for (byte[] adminKey : metaPacket.adminKeys) {
            if (!isEmpty(adminKey)) {
                blocks.add(Encryption.encryptAead(newKeyPair.privateKey, Arrays.copyOf(adminKey, 8), adminKey,
                        metaPacket.groupState.groupOtpSecret));
            }
        }
        return blocks;
    }

    /**
     * A new version (metaVersion + 1) of the group with the given name, description and members (none: the group is deleted),
     * signed with the admin key and the identity key and sealed with the permanent secret.
     */
    public GroupBlob buildGroupBlob(int metaVersion, String name, String description, List<MembershipCard> participants,
                                   ArrayList<byte[]> keyAssociations, SigningKeyPair newKeyPair, SigningKeyPair metaKeyPair,
                                   SigningKeyPair identityKeyPair, byte[] permanentSecret, int adminIndex, long timestamp,
                                   int formatVersion) {
        // The group's latest stored version is read through the identity public key, so a stored
        // version is required here.
        GroupMetaVersionInfoV2 info = groupStore.getLatestGroupMetaVersion(AppUtils.encodeUrlSafeBase64(identityKeyPair.publicKey));
        GroupPacket previous = info.groupMetaPacket;
        GroupState old = previous.groupState;
        List<MembershipCard> cards = participants;
        // When participants is the stored list itself (the same object), its permissions carry
        // over. Any other list gives every card plain member rights: 3 new cards give [64, 64,
        // 64].
        ArrayList<Byte> permissions = new ArrayList<>(cards == old.membershipCards ? old.memberPermissions : Collections.nCopies(cards.size(), PERMISSION_MEMBER));
        GroupState state = new GroupState(padded(name, 256), padded(description, 2048), old.groupOtpSecret, permissions,
                new ArrayList<>(cards), new ArrayList<>(old.adminBlocks));
        // The OTP secret and admin blocks come from the stored version, and keyAssociations become
        // the meta key blocks.
        GroupPacket packet = newPacket(identityKeyPair.publicKey, metaVersion + 1, state, new ArrayList<>(previous.adminKeys), keyAssociations);
        packet.version = formatVersion;
        packet.epoch = timestamp;
        // metaKeyPair signs as admin; newKeyPair is only recorded on the blob.
        GroupBlob blob = sealPacket(packet, metaKeyPair, identityKeyPair, permanentSecret, AppUtils.encodeUrlSafeBase64(identityKeyPair.publicKey));
        blob.signingKey = newKeyPair.privateKey;
        blob.verifyKey = newKeyPair.publicKey;
        blob.createdAt = timestamp;
        return blob;
    }

    // endregion

    // region helpers

    /** The latest version, checked to carry our admin key. */
    public GroupMetaVersionInfoV2 adminMetaInfo(GroupDetail detail) throws IllegalDataStateException, UnauthorizedActionException {
        GroupMetaVersionInfoV2 info = groupStore.getLatestGroupMetaVersion(detail.groupIdentityKey);
        if (info == null || info.groupMetaPacket == null) {
            throw new IllegalDataStateException("Can not find any meta data for group " + detail.groupIdentityKey);
        }
        // Three conditions must hold: a stored signing seed, its public key still in the version's
        // admin list, and the group identity secret that every new version's mac needs.
        if (info.signingPrivateKey == null || findAdminIndex(info, info.signingPublicKey) < 0 || detail.identitySecret == null) {
            throw new UnauthorizedActionException("You are no longer an admin of group " + detail.groupIdentityKey);
        }
        return info;
    }

    /** Uploads the next version and, once the API took it, makes it current here. */
    public void publish(GroupDetail detail, GroupMetaVersionInfoV2 info, byte[] name, byte[] description,
                        ArrayList<MembershipCard> cards, ArrayList<Byte> permissions, ArrayList<byte[]> adminKeys,
                        ArrayList<AdminBlock> adminBlocks) throws IllegalDataStateException {
        // Name and description are taken as given, already padded; the OTP secret carries over
        // from the base version.
        GroupState state = new GroupState(name, description, info.groupMetaPacket.groupState.groupOtpSecret, permissions, cards, adminBlocks);
        int version = info.metaVersion + 1;
        byte[] identityPublicKey = AppUtils.decodeUrlSafeBase64(detail.groupIdentityKey);
        // Meta key blocks carry over from the base version.
        GroupPacket packet = newPacket(identityPublicKey, version, state, adminKeys, info.groupMetaPacket.metaKeys.metaKeyBlocks);
        SigningKeyPair adminKey = new SigningKeyPair(info.signingPrivateKey, info.signingPublicKey);
        GroupBlob blob = sealPacket(packet, adminKey, new SigningKeyPair(detail.identitySecret, identityPublicKey),
                detail.permanentSecret, detail.groupIdentityKey);
        blob.d();
        // The upload comes before any local version row. If the API refuses, nothing below runs
        // and the stored latest version stays the base.
        if (!saveBlob(blob, false)) {
            throw new IllegalDataStateException("Version " + version + " of group " + detail.groupIdentityKey + " not stored");
        }
        // When the edit drops our own key, e.g. removeMember on our own number, the new row stores
        // no signing keys and later edits throw UnauthorizedActionException.
        boolean stillAdmin = containsKey(adminKeys, info.signingPublicKey);
        new GroupMetaVersionInfoV2(0, detail.groupIdentityKey, version, state.groupOtpSecret,
                stillAdmin ? info.signingPublicKey : null, stillAdmin ? info.signingPrivateKey : null, packet,
                System.currentTimeMillis()).d();
        applyState(detail, packet, stillAdmin);
    }

    public GroupPacket newPacket(byte[] identityPublicKey, int version, GroupState state, ArrayList<byte[]> adminKeys,
                                 ArrayList<byte[]> metaKeys) {
        GroupPacket packet = new GroupPacket();
        packet.groupId = identityPublicKey;
        packet.metaVersion = version;
        packet.adminKeys = adminKeys;
        // epoch is the current time; buildGroupBlob overwrites it with its own timestamp.
        packet.epoch = System.currentTimeMillis();
        packet.groupState = state;
        packet.metaKeys = new MetaKeyBlockList(metaKeys);
        // Exit blocks always start empty; sealPacket then rebuilds both block lists from their
        // bytes.
        packet.exitBlocks = new ExitBlockList(new ArrayList<>());
        return packet;
    }

    /** Signs (admin key, then identity key) and seals the packet into the blob that is uploaded. */
    public GroupBlob sealPacket(GroupPacket packet, SigningKeyPair adminKey, SigningKeyPair identityKey, byte[] permanentSecret,
                                String groupIdentityKey) {
        // The random padding blocks are fixed once so the signed bytes are the uploaded ones.
        packet.metaKeys = new MetaKeyBlockList(fill(packet.metaKeys.toBytes(), 48));
        // Exit blocks are cut into 32-byte blocks, meta keys into 48-byte ones. Both replace the
        // packet's own lists, so the caller's packet is changed.
        packet.exitBlocks = new ExitBlockList(fill(packet.exitBlocks.toBytes(), 32));
        // The signed bytes are taken once and used for both signatures, admin key first and then
        // the identity key as mac; applyVersion checks both against the same cut.
        byte[] signed = signedPart(packet);
        packet.signature = Encryption.signWithSeed(signed, adminKey.privateKey);
        packet.mac = Encryption.signWithSeed(signed, identityKey.privateKey);
        // Sealed with nonce = version and associated data = identity public key, the exact inverse
        // of the open in applyVersion.
        byte[] sealed = Encryption.encryptAead(packet.toBytes(), versionNonce(packet.metaVersion), identityKey.publicKey, permanentSecret);
        return new GroupBlob(groupIdentityKey, packet.metaVersion, adminKey.privateKey, adminKey.publicKey, sealed,
                AppUtils.sha256(sealed), System.currentTimeMillis());
    }

    /** The packet without its signature and mac. */
    public static byte[] signedPart(GroupPacket packet) {
        byte[] bytes = packet.toBytes();
        // The last 128 bytes of toBytes are dropped. sealPacket and applyVersion both use this, so
        // their signed bytes agree only while the layout ends with the signature and the mac.
        return Arrays.copyOf(bytes, bytes.length - 128);
    }

    /**
     * Each slot whose block holds the number is reset, its key to 32 zero bytes and its block to a
     * fresh AdminBlock. Slots are emptied, not removed, so both lists keep their length and
     * alignment.
     */
    public void clearAdmin(ArrayList<byte[]> adminKeys, ArrayList<AdminBlock> adminBlocks, long qtPin) {
        for (int i = 0; i < adminBlocks.size(); i++) {
            if (adminBlocks.get(i).timestamp == qtPin) {
                adminBlocks.set(i, new AdminBlock());
                adminKeys.set(i, new byte[32]);
            }
        }
    }

    /** Seals the packet's header and fields for the contact and sends it (type byte, then the sealed body). */
    public void sendSealed(Packet packet, byte[] plain, Contact contact) {
        Account account = Account.instance;
        // Our current key version and signing seed, with the contact's seed and common key, go
        // into the seal. The result becomes the body before the packet is serialized.
        packet.body = Encryption.signAndSealPacket(plain, account.getCurrentKeyVersion(), contact.amigoSigningSeed,
                account.getSigningSeed(), contact.commonKey);
        // QTConnectService.instance is used without a null check, so the service must be running.
        QTConnectService.instance.messageService.sendPacket(packet.toBytes(), contact);
    }

    public static int cardIndex(List<MembershipCard> cards, long qtPin) {
        for (int i = 0; i < cards.size(); i++) {
            // The first card with the number is returned, and -1 when there is none.
            if (cards.get(i).number == qtPin) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] cardBody(MembershipCard card) {
        // This field order is what the card signature covers, and requestMembershipCard and
        // isCardValid both rely on it.
        return ByteBuffer.allocate(176).putLong(card.timestamp).putLong(card.number).put(card.publicKey)
                .put(card.sessionKey).put(card.encrypted).put(card.macTag).array();
    }


    public static ArrayList<byte[]> fill(byte[] blocks, int size) {
        // Cuts the bytes into size-byte chunks: 96 bytes with size 48 give two. copyOfRange
        // zero-pads a short last chunk, and an empty array gives an empty list.
        ArrayList<byte[]> list = new ArrayList<>(blocks.length / size);
        for (int i = 0; i < blocks.length; i += size) {
            list.add(Arrays.copyOfRange(blocks, i, i + size));
        }
        return list;
    }

    public static byte[] versionNonce(int version) {
        // Eight bytes, big-endian: version 3 gives 00 00 00 00 00 00 00 03.
        return ByteBuffer.allocate(8).putLong(version).array();
    }

    /** The group's MQTT topic, "G/" and the identity key, as a member's AddMemberTask names it too. */
    public static String routingKey(String identityKey) {
        return "G/" + identityKey;
    }

    public static byte[] newSigningSeed() {
        byte[] seed = AppUtils.randomBytes(32);
        // The random seed is adjusted in place by normalizeSigningKey before it is returned.
        Encryption.normalizeSigningKey(seed);
        return seed;
    }

    public static byte[] padded(String text, int size) {
        // The UTF-8 bytes are cut or zero-padded to exactly size: "Hi" with size 256 gives 2
        // bytes, then 254 zeros.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(bytes, size);
    }

    public static String trimmed(byte[] bytes) {
        int end = bytes.length;
        // Only trailing zero bytes are dropped, undoing padded: the 256-byte "Hi" above reads as
        // "Hi" again.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    public static boolean isEmpty(byte[] key) {
        // True for null or for all zero bytes, which is the form clearAdmin and createGroup give
        // to empty admin slots.
        return key == null || Arrays.equals(key, new byte[key.length]);
    }

    public static boolean containsKey(List<byte[]> keys, byte[] key) {
        // A null key never matches, so a version row without a signing key never counts as an
        // admin.
        if (key == null) {
            return false;
        }
        for (byte[] k : keys) {
            if (Arrays.equals(k, key)) {
                return true;
            }
        }
        return false;
    }

    // endregion
}
