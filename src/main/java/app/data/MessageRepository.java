/*
 * Reads and writes the app's SQLite tables through DBFlow: messages, quoted messages, group
 * receipts, encryption keys, group participants and details, and relay and MQTT connection
 * settings. Message loaders fetch rows and then run the same loop over them. The loop sets each
 * message's conversation, and for group conversations (mode 1) it goes through applyGroupNames,
 * which uses applySenderName, getSenderModel, getQuotedMessage and linkMentions with a pin-to-name
 * map from loadGroupDisplayNames. Other conversations go through resolveQuotedMessage instead.
 * Account.instance.qtPin is read to label the user's own entries "You". Most calls run on the
 * caller's thread, but markSeenConfirmationPending, markSeenConfirmed, deleteCallLogs and
 * loadGroupParticipantsDisplay complete asynchronously, and the delete cascades exist only after
 * createDeleteTriggers has run.
 */
package app.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.AccessCredentials_Table;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Account_Table;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Conversation_Table;
import com.gartanex.qtconnect.model.EncryptionKey;
import com.gartanex.qtconnect.model.EncryptionKey_Table;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.model.MqttCredentials;
import com.gartanex.qtconnect.model.MqttCredentials_Table;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.QuotedMessage;
import com.gartanex.qtconnect.model.QuotedMessage_Table;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.model.SpanIndex;
import com.gartanex.qtconnect.model.group.GroupAdminInvite;
import com.gartanex.qtconnect.model.group.GroupAdminInvite_Table;
import com.gartanex.qtconnect.model.group.GroupBlob;
import com.gartanex.qtconnect.model.group.GroupBlob_Table;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupDetail_Table;
import com.gartanex.qtconnect.model.group.GroupMentionsModel;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2_Table;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.model.group.GroupParticipant_Table;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel_QueryTable;
import com.gartanex.qtconnect.model.group.GroupReceipt;
import com.gartanex.qtconnect.model.group.GroupReceipt_Table;
import com.gartanex.qtconnect.model.group.SenderModel;
import com.gartanex.qtconnect.model.group.SenderModel_QueryTable;
import com.gartanex.qtconnect.services.QTConnectService;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.CursorResult;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Trigger;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.sql.queriable.StringQuery;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ProcessModelTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import app.listener.group.GroupMentionsListener;
import app.listener.group.GroupParticipantsListener;
import app.eventbus.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no cached query results, so every call reads the database afresh.
 */
public class MessageRepository {
    public final Pattern mentionPattern = Pattern.compile("(@)\\d[0-9]{9}");
    private final Pattern indexPattern = Pattern.compile("\\*([/\\S+/]*)\\*");
    /**
     * Cached pool created per repository instance; it makes threads on demand and reuses idle
     * ones.
     */
    public ExecutorService executor;

    public MessageRepository() {
        executor = Executors.newCachedThreadPool();
    }

    /**
     * Has the shape of DBFlow's query-result callback: converts the cursor rows into
     * GroupMentionsModel objects, closes the cursor and hands the list to the listener. The
     * transaction argument is not read.
     */
    public static void onMentionsQueried(GroupMentionsListener listener, QueryTransaction<?> transaction, CursorResult<?> result) {
        listener.onMentionsLoaded(result.toCustomListClose(GroupMentionsModel.class));
    }

    /**
     * Takes the conversation's messages newest first by time_creation, cut to limit unless limit
     * is 0, then prepareMessages flips them to oldest first and attaches display data. For
     * example, limit 20 on a conversation of 500 messages returns its 20 most recent, the earliest
     * of those first.
     */
    public List<Message> getLatestMessages(Conversation conversation, int limit) {
        List<Message> messages;
        // Any nonzero value goes into LIMIT; in SQLite a negative limit also means no bound.
        if (limit != 0) {
            messages = SQLite.select()
                    .distinct()
                    .from(Message.class)
                    .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                    .orderBy(Message_Table.time_creation, false)
                    .limit(limit)
                    .queryList();
        } else {
            messages = SQLite.select()
                    .distinct()
                    .from(Message.class)
                    .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                    .orderBy(Message_Table.time_creation, false)
                    .queryList();
        }
        return prepareMessages(conversation, messages);
    }

    /**
     * Returns the primary (key_type 0) key with the highest key_id for this pin, or null when the
     * pin has none. The pin is spliced into the SQL text rather than bound, which is why both
     * occurrences pass through escapeSqlLiteral.
     */
    public EncryptionKey getLatestEncryptionKey(String qtPin) {
        return new StringQuery<>(EncryptionKey.class,
                "SELECT * from encryption_key where key_type = 0 and qt_pin = '" + escapeSqlLiteral(qtPin) + "' and key_id = (SELECT max(key_id) as key_id FROM encryption_key where key_type = 0 and qt_pin = '" + escapeSqlLiteral(qtPin) + "' LIMIT 1);")
                .querySingle();
    }

    /**
     * Looks up one primary key (key_type 0) by pin, matching localId against key_id; null when no
     * row fits.
     */
    public EncryptionKey getEncryptionKey(String qtPin, int localId) {
        return new Select().from(EncryptionKey.class)
                .where(EncryptionKey_Table.qt_pin.eq(qtPin))
                .and(EncryptionKey_Table.key_id.eq(localId))
                .and(EncryptionKey_Table.key_type.eq(0)).querySingle();
    }

    /**
     * Returns a key_type 1 row for the pin; with several such rows, querySingle yields whichever
     * comes first, since no ordering is applied.
     */
    public EncryptionKey getSecondaryEncryptionKey(String qtPin) {
        return new Select().from(EncryptionKey.class)
                .where(EncryptionKey_Table.qt_pin.eq(qtPin))
                .and(EncryptionKey_Table.key_type.eq(1)).querySingle();
    }

    /**
     * Counts the per-recipient receipt rows of one message whose delivery time is still null. A
     * result of 0 means every recorded recipient has a delivery time, or that no receipts exist at
     * all.
     */
    public long countUndeliveredReceipts(String convUuid, String uuid) {
        return SQLite.selectCountOf().from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.eq(convUuid))
                .and(GroupReceipt_Table.uuid.eq(uuid))
                .and(GroupReceipt_Table.time_delivery.isNull()).count();
    }


    /**
     * Same count on time_read, so a receipt that was delivered but not read still counts here.
     */
    public long countUnreadReceipts(String convUuid, String uuid) {
        return SQLite.selectCountOf().from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.eq(convUuid))
                .and(GroupReceipt_Table.uuid.eq(uuid))
                .and(GroupReceipt_Table.time_read.isNull()).count();
    }

    //region Group Participants
    public void loadGroupDisplayNames(String identityKey, HashMap<String, String> displayNameMap) {
        // Builds the pin-to-name map for one group by joining each participant (G) with its
        // contact (C) and the local account (A). A participant with no contact name whose pin has
        // an account row becomes "You"; otherwise the contact name is taken, which may be null.
        // Results are written into the caller's map rather than returned.
        List<GroupMentionsModel> mentions = new Select(SQLite.caseWhen(OperatorGroup.clause().and(Contact_Table.name.isNull()).and(Account_Table.qt_pin.withTable(NameAlias.builder("A").build()).isNotNull()))
                .then("You")
                ._else(Contact_Table.name).end(Contact_Table.name.toString()),
                GroupParticipant_Table.server_name,
                Contact_Table.profile_image_url,
                GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build()),
                SQLite.caseWhen(GroupParticipant_Table.member_public_key.isNull()).then(false)._else(true).end(GroupParticipantsDisplayModel_QueryTable.participant_status.toString()))
                .from(GroupParticipant.class).as("G")
                .join(Contact.class, Join.JoinType.LEFT_OUTER).as("C")
                .on(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(Contact_Table.qt_pin.withTable(NameAlias.builder("C").build())))
                .join(Account.class, Join.JoinType.LEFT_OUTER).as("A")
                .on(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(Account_Table.qt_pin.withTable(NameAlias.builder("A").build())))
                .where(GroupParticipant_Table.group_identity_key.eq(identityKey))
                .queryCustomList(GroupMentionsModel.class);
        for (GroupMentionsModel mention : mentions) {
            // When the selected name equals the pin itself, server_name is shown instead. With
            // neither a contact nor an account match the name is null, so the map stores null and
            // linkMentions leaves that mention as digits. A pin seen twice keeps the later row's
            // name.
            String displayName = mention.qtPin != null && mention.qtPin.equals(mention.name) ?  mention.serverName : mention.name;
            displayNameMap.put(mention.qtPin, displayName);
        }
    }

    /**
     * Quoted messages are keyed by the uuid of the quoted message, which callers pass from
     * Message.parentMsgId.
     */
    public QuotedMessage getQuotedMessage(String msgId) {
        return SQLite.select()
                .from(QuotedMessage.class)
                .where(QuotedMessage_Table.uuid.eq(msgId))
                .querySingle();
    }

    /**
     * One receipt row per conversation, message uuid and recipient pin; null when that recipient
     * has none.
     */
    public GroupReceipt getGroupReceipt(String convUuid, String uuid, String qtPin) {
        return SQLite.select()
                .from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.eq(convUuid))
                .and(GroupReceipt_Table.uuid.eq(uuid))
                .and(GroupReceipt_Table.qt_pin.eq(qtPin))
                .querySingle();
    }

    /**
     * Lists one message's receipts with each recipient's contact name and picture via a left join,
     * so receipts from pins without a contact still appear, with a null name. Contacts with status
     * -1 are dropped, but rows where no contact matched (status null) are kept. Both time columns
     * sort descending and SQLite ranks nulls lowest, so read receipts come first and receipts
     * neither read nor delivered come last.
     */
    public List<ParticipantSummary> getReceipts(String convUuid, String uuid) {
        return SQLite.select(Contact_Table.name, GroupReceipt_Table._id, Contact_Table.profile_image_url, GroupReceipt_Table.conversation_uuid, GroupReceipt_Table.uuid, GroupReceipt_Table.qt_pin.withTable(NameAlias.builder("G").build()), GroupReceipt_Table.time_delivery, GroupReceipt_Table.time_read)
                .from(GroupReceipt.class).as("G")
                .join(Contact.class, Join.JoinType.LEFT_OUTER).as("C")
                .on(GroupReceipt_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(Contact_Table.qt_pin.withTable(NameAlias.builder("C").build())))
                .where(GroupReceipt_Table.conversation_uuid.eq(convUuid))
                .and(GroupReceipt_Table.uuid.eq(uuid))
                .and(OperatorGroup.clause().and(Contact_Table.status.isNot(-1)).or(Contact_Table.status.isNull()))
                .orderBy(GroupReceipt_Table.time_read, false)
                .orderBy(GroupReceipt_Table.time_delivery, false)
                .queryCustomList(ParticipantSummary.class);
    }
    //endregion

    public RelayResources getRelayResources(){
        // Reads the single relay settings row. When it exists, its JSON text columns tcpRelay,
        // udpRelay and mediaServer are parsed into lists of Relay objects on the same instance.
        // Returns null when there is no row; Gson returns null for a null JSON column.
        RelayResources relayResources = new Select(new IProperty[]{}).from(RelayResources.class).querySingle();
        if (relayResources != null) {
            Gson gson = new Gson();
            relayResources.tcp_relays = gson.fromJson(relayResources.tcpRelay, new TypeToken<List<RelayResources.Relay>>(){}.getType());
            relayResources.udp_relays = gson.fromJson(relayResources.udpRelay, new TypeToken<List<RelayResources.Relay>>(){}.getType());
            relayResources.media_servers = gson.fromJson(relayResources.mediaServer, new TypeToken<List<RelayResources.Relay>>(){}.getType());
        }
        return relayResources;
    }

    public Message getMessageById(int id) {
        return new Select(new IProperty[]{})
                .from(Message.class)
                .where(Message_Table.id.eq(id))
                .querySingle();
    }

    public SenderModel getSenderModel(String qtPin, String idKey) {
        // The account's own pin returns "You" with server false, without a query. qtPin must not
        // be null, since equals is called on it.
        if (qtPin.equals(Account.instance.qtPin)) {
            return new SenderModel("You", false);
        }
        // For other pins, joins the participant row to its contact. A missing contact name, or
        // status -1, gives '~' followed by server_name with server true; otherwise the contact
        // name with server false. For example, a participant with server_name "sam" and no contact
        // yields "~sam". Returns null when the pin is not a participant of group idKey.
        return SQLite.select(SQLite.caseWhen(OperatorGroup.clause().or(Contact_Table.name.isNull()).or(Contact_Table.status.eq(-1)))
                .then(new QueryBuilder().append("'~'").append("||").append(GroupParticipant_Table.server_name))
                ._else(Contact_Table.name).end(SenderModel_QueryTable.name.toString()),
                SQLite.caseWhen(OperatorGroup.clause().or(Contact_Table.name.isNull()).or(Contact_Table.status.eq(-1))).then(true)._else(false).end("server"))
                .from(GroupParticipant.class).as("G")
                .join(Contact.class, Join.JoinType.LEFT_OUTER).as("C")
                .on(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(Contact_Table.qt_pin.withTable(NameAlias.builder("C").build())))
                .where(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build()).eq(qtPin))
                .and(GroupParticipant_Table.group_identity_key.eq(idKey))
                .queryCustomSingle(SenderModel.class);
    }

    public MqttQueryModel getMqttQueryModel() {
        // The inner join pairs the MQTT credentials row with the access credentials row of the
        // same id; when there is no such pair, the result is null.
        MqttQueryModel mqttCredentials = SQLite.select()
                .from(MqttCredentials.class).as("M")
                .join(AccessCredentials.class, Join.JoinType.INNER).as("A")
                .on(MqttCredentials_Table.id.withTable(NameAlias.builder("M").build())
                        .eq(AccessCredentials_Table.id.withTable(NameAlias.builder("A").build())))
                .queryCustomSingle(MqttQueryModel.class);

        RelayResources relayResources = new Select(new IProperty[]{}).from(RelayResources.class).querySingle();

        // The server lists come from the relay settings JSON and are filled only when both rows
        // exist; otherwise the credentials are returned with those fields as loaded.
        if (mqttCredentials != null && relayResources != null) {
            Gson gson = new Gson();
            mqttCredentials.mqttServer = gson.fromJson(relayResources.mqttServer, new TypeToken<List<RelayResources.Relay>>(){}.getType());
            mqttCredentials.mediaServer = gson.fromJson(relayResources.mediaServer, new TypeToken<List<RelayResources.Relay>>(){}.getType());
            mqttCredentials.groupApiServer = gson.fromJson(relayResources.groupApiServer, new TypeToken<List<RelayResources.Relay>>(){}.getType());
        }
        return mqttCredentials;
    }

    //region Database
    public void resetDatabaseTriggers() {
        // The delete triggers are installed before AppUtils.clearDatabase runs.
        createDeleteTriggers();
        AppUtils.clearDatabase();
    }

    /**
     * Loads up to 100 messages whose ids run from startId (inclusive) to the id of the first
     * message the conversation already holds (exclusive), keeping the newest by time_creation. The
     * conversation's message list must be non-empty, because get(0) is read. For example, startId
     * 200 with a first held id of 350 covers ids 200 to 349.
     */
    public List<Message> getMessagesBeforeTime(Conversation conversation, int startId) {
        List<Message> messages = SQLite.select()
                .distinct()
                .from(Message.class)
                .where(Message_Table.id.greaterThanOrEq(startId))
                .and(Message_Table.id.lessThan(conversation.getMessages().get(0).id))
                .and(Message_Table.conversation_uuid.eq(conversation.uuid))
                .orderBy(Message_Table.time_creation, false)
                .limit(100)
                .queryList();

        // Reversed to oldest first, the same order prepareMessages produces.
        Collections.reverse(messages);

        // get mappings from qtpin to display name
        HashMap<String, String> displayNameMap = new HashMap<>();
        // Mode 1 marks a group here; its phoneNo serves as the group identity key for every name
        // lookup.
        if (conversation.mode == 1) {
            this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
        }

        // need to process messages for their display names
        for (Message message : messages) {
            message.setConversation(conversation);
            if (conversation.mode == 1) {
                // applyGroupNames also queries the sender and any quoted message, so each group
                // message costs extra queries.
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                // for 1 on 1 chats
                resolveQuotedMessage(message);
            }
        }
        return messages;
    }

    /**
     * Pages backwards by returning the limit newest messages created strictly before timestamp,
     * oldest first. Passing the oldest loaded message's time_creation gets the page just before
     * it; other messages with that exact timestamp are excluded by lessThan.
     */
    public List<Message> getOlderMessages(Conversation conversation, long timestamp, int limit) {
        List<Message> messages = SQLite.select()
                .distinct()
                .from(Message.class)
                .where(Message_Table.time_creation.lessThan(timestamp))
                .and(Message_Table.conversation_uuid.eq(conversation.uuid))
                .orderBy(Message_Table.time_creation, false)
                .limit(limit)
                .queryList();

        Collections.reverse(messages);

        // get mappings from qtpin to display name
        HashMap<String, String> displayNameMap = new HashMap<>();
        if (conversation.mode == 1) {
            this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
        }

        for (Message message : messages) {
            message.setConversation(conversation);
            if (conversation.mode == 1) {
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                // for 1 on 1 chats
                resolveQuotedMessage(message);
            }
        }
        return messages;
    }

    /**
     * When uuid names a stored message, the page runs from that message's time_creation
     * (inclusive) up to timestamp with no limit, so it can exceed limit. A null or unknown uuid
     * falls back to the limited page. Unlike the other loaders, this list is not reversed and
     * stays newest first.
     */
    public List<Message> getMessagesPaged(Conversation conversation, long timestamp, int limit, String uuid) {
        List<Message> messages;

        if (uuid != null) {
            // This lookup is not restricted to the conversation; only the found message's
            // timeCreation is used, as the lower bound.
            Message message = SQLite.select()
                    .from(Message.class)
                    .where(Message_Table.uuid.eq(uuid))
                    .querySingle();

            if (message != null) {
                // get between
                messages = SQLite.select()
                        .distinct()
                        .from(Message.class)
                        .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                        .and(Message_Table.time_creation.lessThan(timestamp))
                        .and(Message_Table.time_creation.greaterThanOrEq(message.timeCreation))
                        .orderBy(Message_Table.time_creation, false)
                        .queryList();
            } else {
                messages = SQLite.select()
                        .distinct()
                        .from(Message.class)
                        .where(Message_Table.time_creation.lessThan(timestamp))
                        .and(Message_Table.conversation_uuid.eq(conversation.uuid))
                        .orderBy(Message_Table.time_creation, false)
                        .limit(limit)
                        .queryList();
            }

        } else {
            messages = SQLite.select()
                    .distinct()
                    .from(Message.class)
                    .where(Message_Table.time_creation.lessThan(timestamp))
                    .and(Message_Table.conversation_uuid.eq(conversation.uuid))
                    .orderBy(Message_Table.time_creation, false)
                    .limit(limit)
                    .queryList();
        }

        // get mappings from qtpin to display name
        HashMap<String, String> displayNameMap = new HashMap<>();
        if (conversation.mode == 1) {
            this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
        }

        // need to process messages for their display names
        for (Message message : messages) {
            message.setConversation(conversation);
            if (conversation.mode == 1) {
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                // for 1 on 1 chats
                resolveQuotedMessage(message);
            }
        }
        return messages;
    }

    /**
     * Goes through DBFlow's async path, so this returns before the write. Sets
     * seen_confirmation_status to 0 on every row with this uuid.
     */
    public void markSeenConfirmationPending(String msgUuId) {
        SQLite.update(Message.class)
                .set(Message_Table.seen_confirmation_status.is(0))
                .where(Message_Table.uuid.is(msgUuId))
                .async().execute();
    }

    /**
     * Same asynchronous update, setting the status to 1.
     */
    public void markSeenConfirmed(String msgUuId) {
        SQLite.update(Message.class)
                .set(Message_Table.seen_confirmation_status.is(1))
                .where(Message_Table.uuid.is(msgUuId))
                .async().execute();
    }


    /**
     * Reverses the caller's list in place and returns that same list. For groups, the names come
     * from the attached group detail's loadQtPinNames(true), or from loadGroupDisplayNames when no
     * detail is attached. The conversation is set on each message first, because
     * resolveQuotedMessage reads its display name.
     */
    public final List<Message> prepareMessages(Conversation conversation, List<Message> messages) {
        Collections.reverse(messages);

        HashMap<String, String> displayNameMap = new HashMap<>();
        if (conversation.mode == 1) {
            if (conversation.getGroupDetail() != null) {
                displayNameMap = conversation.getGroupDetail().loadQtPinNames(true);
            } else {
                this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
            }
        }

        for (Message message : messages) {
            message.setConversation(conversation);
            if (conversation.mode == 1) {
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                // for 1 on 1 chats
                resolveQuotedMessage(message);
            }
        }
        return messages;
    }

    /**
     * One-to-one path. A quoted message is attached only when it is found and its remoteQTPin is
     * set. Its sender is "You" for the account's own pin and otherwise the conversation's display
     * name. Bodies are copied unchanged, with no mention linking, and the message's conversation
     * must already be set.
     */
    public final void resolveQuotedMessage(Message message) {
        // processing quote message display name- one on one chat
        if (message.parentMsgId != null && !message.parentMsgId.equals("")) {
            QuotedMessage quotedMessage = getQuotedMessage(message.parentMsgId);
            if (quotedMessage != null) {

                if (quotedMessage.remoteQTPin != null) {
                    boolean senderIsUser = quotedMessage.remoteQTPin
                            .equals(Account.instance.qtPin);
                    SenderModel senderModel = new SenderModel(senderIsUser ? "You" : message.getConversation().getDisplayName(), false);
                    quotedMessage.senderModel = senderModel;

                    if (quotedMessage.body != null) {
                        String bodyToDisplay = quotedMessage.body;
                        quotedMessage.mBodyToDisplay = bodyToDisplay;
                    }
                    message.quotedMessage = quotedMessage;
                }
            }
        }

        if (message.body != null) {
            String bodyToDisplay = message.body;
            message.setMBodyToDisplay(bodyToDisplay);
        }
    }

    /**
     * Group path: names the sender, attaches the quoted message, then rewrites pin mentions in the
     * body and appends their spans to message.spanIndexs. The quoted message's sender model is
     * replaced only when the participant lookup succeeds.
     */
    public final void applyGroupNames(Message message, String idKey, HashMap<String, String> displayNameMap) {
        // processing quote message display name- group chat
        applySenderName(message, idKey);

        if (message.parentMsgId != null && !message.parentMsgId.equals("")) {
            QuotedMessage quotedMessage = getQuotedMessage(message.parentMsgId);
            if (quotedMessage != null) {

                SenderModel senderModel = quotedMessage.remoteQTPin != null
                        ? getSenderModel(quotedMessage.remoteQTPin, idKey) : null;
                if (senderModel != null) {
                    quotedMessage.senderModel = senderModel;
                }

                message.quotedMessage = quotedMessage;
            }
        }

        if (message.body != null) {
            String bodyToDisplay = linkMentions(message.body, displayNameMap, message.spanIndexs);
            message.setMBodyToDisplay(bodyToDisplay);
        }

        if (message.quotedMessage != null) {
            // The quoted body is cut to 99 characters by AppUtils.truncateWithEllipsis before
            // linking, and its spans go into a fresh list that is then dropped.
            String bodyToDisplay = linkMentions(AppUtils.truncateWithEllipsis(message.quotedMessage.body, 99), displayNameMap, new ArrayList<>());
            message.quotedMessage.mBodyToDisplay = bodyToDisplay;
        }
    }

    public final void applySenderName(Message message, String idKey) {
        // A status of 2 or below takes the pin from remoteQTPin; above 2 it takes the account's
        // own pin, which getSenderModel turns into "You". If no participant row matches, the
        // display name stays as it was.
        String pin = message.status <= 2 ?
                message.remoteQTPin : Account.instance.qtPin;

        SenderModel senderModel = getSenderModel(pin, idKey);

        if (senderModel != null) {
            message.setDisplayName(senderModel.name);
            message.isServerName = senderModel.server;
        }
    }

    /**
     * Re-runs mention linking on the body alone, appending new spans to the message's existing
     * spanIndexs list.
     */
    public void replaceMentions(Message message, HashMap<String, String> displayNameMap) {
        if (message.body != null) {
            String bodyToDisplay = linkMentions(message.body, displayNameMap, message.spanIndexs);
            message.setMBodyToDisplay(bodyToDisplay);
        }
    }

    /**
     * Replaces each "@" plus ten-digit pin with "@" plus the mapped name, keeping the at sign, and
     * records one span per mention. Null or empty input returns "" and adds no spans.
     */
    public String linkMentions(String text, HashMap<String, String> displayNameMap, ArrayList<SpanIndex> spanIndexs) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // The matcher keeps scanning the original string while text is rebuilt, so offset tracks
        // how far positions in the rewritten text have shifted.
        Matcher m = mentionPattern.matcher(text);
        int offset = 0;
        while (m.find()) {
            String groupMember = m.group().substring(1);
            int[] position = new int[2];
            SpanIndex spanIndex = new SpanIndex(groupMember, position, "q");

            String memberName = displayNameMap.get(groupMember);

            if (memberName != null) {
                int length = memberName.length();
                // Example: "hi @1234567890 and @2222222222" with only the first pin mapped to
                // "Ann". The first match (3 to 14) gives "hi @Ann and @2222222222", span [3, 7]
                // and offset 7. The second match (19 to 30) becomes span [12, 23], exactly where
                // it sits in the new text.
                text = text.substring(0, m.start() + 1 - offset) + memberName + text.substring(m.end() - offset);
                position[0] = m.start() - offset;
                position[1] = m.start() + 1 + length - offset;
                // Each match is eleven characters, so the pin is ten. A name longer than ten makes
                // this increment negative, which shifts later positions the right way.
                offset += 10 - length; // length of a qtpin - length of name
            } else {
                position[0] = m.start() - offset;
                position[1] = m.end() - offset;
            }
            spanIndexs.add(spanIndex);
        }
        return text;
    }

    /**
     * Deletes every key of any key_type for the pin, immediately.
     */
    public void deleteEncryptionKeys(String qtPin) {
        Delete.table(EncryptionKey.class, EncryptionKey_Table.qt_pin.eq(qtPin));
    }

    /**
     * Installs SQLite BEFORE DELETE triggers that remove child rows with their parent; "old" is
     * SQLite's name for the row being deleted. Deleting a message removes its receipts (same
     * conversation and uuid) and the quoted message whose uuid equals its parent_msg_id. Deleting
     * a conversation removes its quoted messages and messages. Deleting group details removes the
     * meta version rows, blobs and admin invites with the same group identity key.
     */
    public final void createDeleteTriggers() {
        // Listen on Message table with trigger
        Trigger.create("DeleteReceipt")
                .before()
                .deleteOn(Message.class)
                .begin(SQLite.delete(GroupReceipt.class)
                        .where(GroupReceipt_Table.conversation_uuid.eq(Message_Table.conversation_uuid.withTable(NameAlias.builder("old").build())))
                        .and(GroupReceipt_Table.uuid.eq(Message_Table.uuid.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on Message table with trigger
        Trigger.create("DeleteQuotedMessage")
                .before()
                .deleteOn(Message.class)
                .begin(SQLite.delete(QuotedMessage.class)
                        .where(QuotedMessage_Table.uuid.eq(Message_Table.parent_msg_id.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on Conversation table with trigger
        Trigger.create("DeleteQuotedMessageBeforeConversation")
                .before()
                .deleteOn(Conversation.class)
                .begin(SQLite.delete(QuotedMessage.class)
                        .where(QuotedMessage_Table.conversation_uuid.eq(Conversation_Table.uuid.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on Conversation table with trigger
        Trigger.create("DeleteMessageBeforeConversation")
                .before()
                .deleteOn(Conversation.class)
                .begin(SQLite.delete(Message.class)
                        .where(Message_Table.conversation_uuid.eq(Conversation_Table.uuid.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on GroupDetail table with trigger
        Trigger.create("DeleteMetaInfoVersionBeforeGroupDetails")
                .before()
                .deleteOn(GroupDetail.class)
                .begin(SQLite.delete(GroupMetaVersionInfoV2.class)
                        .where(GroupMetaVersionInfoV2_Table.group_identity_key.eq(GroupDetail_Table.group_identity_key.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on GroupDetail table with trigger
        Trigger.create("DeleteBlobBeforeGroupDetails")
                .before()
                .deleteOn(GroupDetail.class)
                .begin(SQLite.delete(GroupBlob.class)
                        .where(GroupBlob_Table.identity_key.eq(GroupDetail_Table.group_identity_key.withTable(NameAlias.builder("old").build()))))
                .enable();

        // Listen on GroupDetail table with trigger
        Trigger.create("DeleteAdminInviteBeforeGroupDetails")
                .before()
                .deleteOn(GroupDetail.class)
                .begin(SQLite.delete(GroupAdminInvite.class)
                        .where(GroupAdminInvite_Table.group_identity_key.eq(GroupDetail_Table.group_identity_key.withTable(NameAlias.builder("old").build()))))
                .enable();

        FlowManager.getWritableDatabase("qtconnect");
    }

    /**
     * Deletes each call log inside one asynchronous DBFlow transaction, so the rows may still
     * exist when this returns. A null list still builds and executes a transaction, with nothing
     * to process.
     */
    public void deleteCallLogs(List<CallLog> callLogs) {
        DatabaseDefinition database = FlowManager.getDatabase(DatabaseMigrations.class);
        ProcessModelTransaction.Builder<CallLog> transactionBuilder = new ProcessModelTransaction.Builder<>(new ProcessModelTransaction.ProcessModel<CallLog>() {
            @Override
            public void processModel(CallLog callLog, DatabaseWrapper wrapper) {
                callLog.delete();
            }
        });
        if (callLogs!=null)
            transactionBuilder.addAll(callLogs);
        ProcessModelTransaction<CallLog> transaction = transactionBuilder.build();
        Transaction.Builder builder = database.beginTransactionAsync(transaction);
        builder.build().execute();
    }

    public void clearMessageTable(Account forAccount) {
        FlowManager.getDatabase(DatabaseMigrations.class);
    }

    /**
     * Removes the listed pins from this group only; the same pins stay in other groups.
     */
    public void deleteParticipants(String key, List<String> participantPins) {
        Delete.table(GroupParticipant.class,
                GroupParticipant_Table.group_identity_key.eq(key),
                GroupParticipant_Table.qt_pin.in(participantPins));
    }
    //endregion

    //region Group Details

    public Message getMessageByGroupId(String gid) {
       // Plain lookup by g_id: returns null when none matches and attaches no conversation or
       // names, unlike getMessageWithDetailsByGroupId.
       return SQLite.select()
               .from(Message.class)
               .where(Message_Table.g_id.eq(gid))
               .querySingle();
    }

    /**
     * First access credentials row, unfiltered; null when the table is empty.
     */
    public AccessCredentials getAccessCredentials() {
        return SQLite.select()
                .from(AccessCredentials.class)
                .querySingle();
    }

    public List<GroupAdminInvite> getGroupAdminInvites(String key) {
        return SQLite.select()
                .from(GroupAdminInvite.class)
                .where(GroupAdminInvite_Table.group_identity_key.eq(key))
                .queryList();
    }

    /**
     * Only group_mqtt_topic is selected, so the other fields of the returned objects stay unset.
     * Groups with status -4 or -5, and those with a null or empty topic, are left out.
     */
    public List<GroupDetail> getGroupsWithMqttTopic() {
        return SQLite.select(GroupDetail_Table.group_mqtt_topic)
                .from(GroupDetail.class)
                .where(GroupDetail_Table.group_status.notIn(-4, -5))
                .and(GroupDetail_Table.group_mqtt_topic.isNotNull())
                .and(GroupDetail_Table.group_mqtt_topic.isNot(""))
                .queryList();
    }

    public GroupDetail getGroupDetail(String idKey) {
        return SQLite.select()
                .from(GroupDetail.class)
                .where(GroupDetail_Table.group_identity_key.eq(idKey))
                .querySingle();
    }

    /**
     * Requires an exact version match; null otherwise.
     */
    public GroupMetaVersionInfoV2 getGroupMetaVersionInfo(String key, int version) {
        return SQLite.select()
                .from(GroupMetaVersionInfoV2.class)
                .where(GroupMetaVersionInfoV2_Table.group_identity_key.eq(key))
                .and(GroupMetaVersionInfoV2_Table.group_meta_data_version.eq(version))
                .querySingle();
    }

    /**
     * Searches across all groups and returns the first participant with this public key.
     */
    public GroupParticipant getGroupParticipantByKey(String memberPublicKey) {
        return SQLite.select()
                .from(GroupParticipant.class)
                .where(GroupParticipant_Table.member_public_key.eq(memberPublicKey))
                .querySingle();
    }

    public GroupParticipant getGroupParticipant(String pin, String idKey) {
        return SQLite.select()
                .from(GroupParticipant.class)
                .where(GroupParticipant_Table.qt_pin.eq(pin))
                .and(GroupParticipant_Table.group_identity_key.eq(idKey))
                .querySingle();
    }

    /**
     * Also searches across all groups, by sender_id.
     */
    public GroupParticipant getParticipantBySenderId(String senderId) {
        return SQLite.select()
                .from(GroupParticipant.class)
                .where(GroupParticipant_Table.sender_id.eq(senderId))
                .querySingle();
    }

    public void loadGroupParticipantsDisplay(String idKey, GroupParticipantsListener listener) {
        // The displayed name is "You" when there is no contact name but the pin has an account
        // row. Otherwise it is the raw pin when the contact has no name or status -1, and the
        // contact name in all other cases. The profile URL follows the same cases but yields ""
        // instead of a pin. participant_status is true when member_public_key is null.
        AsyncQuery<GroupParticipant> query = new Select(SQLite.caseWhen(OperatorGroup.clause().and(Contact_Table.name.isNull()).and(Account_Table.qt_pin.withTable(NameAlias.builder("A").build()).isNotNull()))
                .then("You")
                ._else(SQLite.caseWhen(OperatorGroup.clause().or(Contact_Table.name.isNull()).or(Contact_Table.status.is(-1)))
                        .then(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build()))
                        ._else(Contact_Table.name)
                        .end()).end(GroupParticipantsDisplayModel_QueryTable.name.toString()),
                SQLite.caseWhen(OperatorGroup.clause().and(Contact_Table.profile_image_url.isNull()).and(Account_Table.qt_pin.withTable(NameAlias.builder("A").build()).isNotNull()))
                        .then("")
                        ._else(SQLite.caseWhen(OperatorGroup.clause().or(Contact_Table.profile_image_url.isNull()).or(Contact_Table.status.is(-1)))
                                .then("")
                                ._else(Contact_Table.profile_image_url)
                                .end()).end(GroupParticipantsDisplayModel_QueryTable.profileUrl.toString()),
                GroupParticipant_Table.server_name,
                GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build()),
                GroupParticipant_Table.member_public_key,
                GroupParticipant_Table.admin.as(GroupParticipantsDisplayModel_QueryTable.is_admin.toString()),
                SQLite.caseWhen(GroupParticipant_Table.member_public_key.isNull()).then(true)._else(false).end(GroupParticipantsDisplayModel_QueryTable.participant_status.toString()))
                .from(GroupParticipant.class).as("G")
                .join(Contact.class, Join.JoinType.LEFT_OUTER).as("C")
                .on(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build()) // first table
                        .eq(Contact_Table.qt_pin.withTable(NameAlias.builder("C").build()))) // second table
                .join(Account.class, Join.JoinType.LEFT_OUTER).as("A")
                .on(GroupParticipant_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(Account_Table.qt_pin.withTable(NameAlias.builder("A").build())))
                .where(GroupParticipant_Table.group_identity_key.eq(idKey))
                .async();
        // The listener is called later, after DBFlow's async query finishes; this method returns
        // once the query is queued. The cursor is mapped to GroupParticipantsDisplayModel rows and
        // closed.
        query.queryResultCallback((transaction, result) -> {
            listener.onParticipantsLoaded(result.toCustomListClose(GroupParticipantsDisplayModel.class));
        });
        query.execute();
    }

    /**
     * Images and videos (file types 0 and 1), newest first: of one conversation, or of all when
     * conversation is null.
     */
    public List<Message> getMediaFiles(Conversation conversation) {
        Where<Message> query = SQLite.select().from(Message.class).where(Message_Table.type.in(0, 1));
        if (conversation != null) {
            query = query.and(Message_Table.conversation_uuid.eq(conversation.uuid));
        }
        return query.orderBy(Message_Table.time_creation, false).queryList();
    }

    /**
     * Returns every group membership row held by this pin.
     */
    public List<GroupParticipant> getParticipantsByPin(String pin) {
        return SQLite.select()
                .from(GroupParticipant.class)
                .where(GroupParticipant_Table.qt_pin.eq(pin))
                .queryList();
    }

    public List<GroupParticipant> getParticipantsByGroupKey(String idkey) {
        return SQLite.select()
                .from(GroupParticipant.class)
                .where(GroupParticipant_Table.group_identity_key.eq(idkey))
                .queryList();
    }

    /**
     * Sorted by version descending, so querySingle returns the highest version, or null when the
     * group has none.
     */
    public GroupMetaVersionInfoV2 getLatestGroupMetaVersion(String idKey) {
        return SQLite.select()
                .from(GroupMetaVersionInfoV2.class)
                .where(GroupMetaVersionInfoV2_Table.group_identity_key.eq(idKey))
                .orderBy(GroupMetaVersionInfoV2_Table.group_meta_data_version, false)
                .querySingle();
    }
    //endregion

    public List<Message> getUnsentMessages(Conversation conversation) {
        // Collects messages with type 0 or above and status neither 0 nor 5, from one conversation
        // or from all when it is null. The query sorts ascending and the later reversal makes the
        // result newest first.
        List<Message> messages;
        if (conversation != null) {
            messages = SQLite.select()
                    .distinct()
                    .from(Message.class)
                    .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                    .and(Message_Table.type.greaterThanOrEq(0))
                    .and(Message_Table.status.notEq(5))
                    .and(Message_Table.status.notEq(0))
                    .orderBy(Message_Table.time_creation, true)
                    .queryList();
        } else {
            messages = SQLite.select()
                    .distinct()
                    .from(Message.class)
                    .where(Message_Table.type.greaterThanOrEq(0))
                    .and(Message_Table.status.notEq(5))
                    .and(Message_Table.status.notEq(0))
                    .orderBy(Message_Table.time_creation, true)
                    .queryList();
        }

        Collections.reverse(messages);

        // get mappings from qtpin to display name
        HashMap<String, String> displayNameMap = new HashMap<>();
        if (conversation != null) {
            if (conversation.mode == 1) {
                this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
            }
        }

        // need to process messages for their display names
        for (Message message : messages) {
            // With no conversation given, each message's conversation comes from
            // QTConnectService's message service and must be found, since con.mode is read. Groups
            // then load a fresh name map per message instead of sharing one.
            Conversation con = conversation != null ? conversation
                    : QTConnectService.instance.messageService.findConversationByUuid(message.conversationUuid);
            message.setConversation(con);
            if (con.mode == 1) {
                HashMap<String, String> names = displayNameMap;
                if (conversation == null) {
                    names = new HashMap<>();
                    this.loadGroupDisplayNames(con.phoneNo, names);
                }
                applyGroupNames(message, con.phoneNo, names);
            } else {
                // for 1 on 1 chats
                resolveQuotedMessage(message);
            }
        }

        return messages;
    }

    /**
     * Finds the message by g_id and fills in its conversation, sender and quote data; null when no
     * message matches.
     */
    public Message getMessageWithDetailsByGroupId(String gid) {
        Message message = SQLite.select()
                .from(Message.class)
                .where(Message_Table.g_id.eq(gid))
                .querySingle();

        if (message != null) {
            // The conversation row must exist, because conversation.mode is read without a null
            // check.
            Conversation conversation = SQLite.select().from(Conversation.class)
                    .where(Conversation_Table.uuid.eq(message.conversationUuid))
                    .querySingle();
            message.setConversation(conversation);

            HashMap<String, String> displayNameMap = new HashMap<>();
            if (conversation.mode == 1) {
                this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
            }

            if (conversation.mode == 1) {
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                resolveQuotedMessage(message);
            }
        }

        return message;
    }

    /**
     * Same enrichment as getMessageWithDetailsByGroupId, keyed by uuid; the conversation row must
     * exist here too.
     */
    public Message getMessageByUuid(String uuid) {
        Message message = SQLite.select()
                .from(Message.class)
                .where(Message_Table.uuid.eq(uuid))
                .querySingle();

        if (message != null) {
            Conversation conversation = SQLite.select().from(Conversation.class)
                    .where(Conversation_Table.uuid.eq(message.conversationUuid))
                    .querySingle();

            message.setConversation(conversation);

            HashMap<String, String> displayNameMap = new HashMap<>();
            if (conversation.mode == 1) {
                this.loadGroupDisplayNames(conversation.phoneNo, displayNameMap);
            }

            if (conversation.mode == 1) {
                applyGroupNames(message, conversation.phoneNo, displayNameMap);
            } else {
                resolveQuotedMessage(message);
            }
        }

        return message;
    }

    public List<Message> getMessagesAround(Conversation conversation, int pos, int size, boolean isOlder) {
        // pos and size are compared against the id column. For pos 120 and size 200, the older
        // range is ids 70 to 170 and the newer one is 121 to 170. When pos + 1 exceeds the end,
        // BETWEEN matches nothing.
        int start = isOlder ? Math.max(pos - 50, 0) : pos + 1;
        int end = Math.min(pos + 50, size - 1);

        List<Message> messages = SQLite.select()
                .distinct()
                .from(Message.class)
                .where(Message_Table.conversation_uuid.eq(conversation.uuid))
                .and(Message_Table.id.between(start).and(end))
                .orderBy(Message_Table.time_creation, false)
                .queryList();

        return prepareMessages(conversation, messages);
    }

    /**
     * Keeps the five primary keys (key_type 0) with the highest key_id for the pin and deletes the
     * rest. The subquery takes the sixth-highest key_id through OFFSET 5. For ids 1 to 8 that is
     * 3, so ids 1 to 3 go and 4 to 8 stay. With five keys or fewer the subquery is null, the
     * comparison is never true and nothing is deleted.
     */
    public void trimEncryptionKeys(String qtPin) {
        FlowManager.getWritableDatabase("qtconnect")
                .execSQL("DELETE FROM encryption_key\n" +
                        "  WHERE key_type = 0 and qt_pin ='" + escapeSqlLiteral(qtPin) + "' and key_id <= (SELECT key_id\n" +
                        "    FROM (\n" +
                        "      SELECT key_id\n" +
                        "      FROM encryption_key WHERE key_type = 0 and qt_pin = '" + escapeSqlLiteral(qtPin) + "'\n" +
                        "      ORDER BY key_id DESC\n" +
                        "      LIMIT 1 OFFSET 5) data\n" +
                        "  )");
    }

    // Doubles single quotes so the value can sit inside a quoted SQL string literal
    private static String escapeSqlLiteral(String value) {
        // "O'Neil" becomes "O''Neil"; a null value becomes the text "null" through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }
}
