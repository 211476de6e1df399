/*
 * Registers the app's schema with its database base class: the constructor adds forty-one
 * migrations keyed 2 to 42, twenty-one table adapters and six query-model adapters, and the three
 * overrides give the class holding the migrations, the database name and the schema version.
 */
package app.data;



import com.gartanex.qtconnect.model.AccessCredentials_Table;
import com.gartanex.qtconnect.model.Account_Table;
import com.gartanex.qtconnect.model.CallLog_Table;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation_Table;
import com.gartanex.qtconnect.model.EncryptionKey_Table;
import com.gartanex.qtconnect.model.EnterpriseConfiguration_Table;
import com.gartanex.qtconnect.model.Message_Table;
import com.gartanex.qtconnect.model.MqttCredentials_Table;
import com.gartanex.qtconnect.model.MqttQueryModel_QueryTable;
import com.gartanex.qtconnect.model.QuotedMessage_Table;
import com.gartanex.qtconnect.model.RelayResources_Table;
import com.gartanex.qtconnect.model.group.AdminInviteRequest_Table;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.model.group.ChannelPassResponse_Table;
import com.gartanex.qtconnect.model.group.GroupAdminInvite_Table;
import com.gartanex.qtconnect.model.group.GroupAdmin_Table;
import com.gartanex.qtconnect.model.group.GroupBlob_Table;
import com.gartanex.qtconnect.model.group.GroupDetail_Table;
import com.gartanex.qtconnect.model.group.GroupMentionsModel_QueryTable;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2_Table;
import com.gartanex.qtconnect.model.group.GroupParticipant_Table;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel_QueryTable;
import com.gartanex.qtconnect.model.group.GroupReceipt_Table;
import com.gartanex.qtconnect.model.group.SenderModel_QueryTable;
import com.gartanex.qtconnect.model.search.MessageResult_QueryTable;

/**
 * Generated database definition of {@link DatabaseMigrations}: database "qtconnect", its tables
 * (created from each adapter's creation query on first open), its query models, and its migrations,
 * one version each, run in version order on upgrade (a new database gets the current tables and no
 * migrations). The order keeps each positional copy valid: the account columns that the account
 * rebuild copies exist before it, and the message file columns before the messages rebuild.
 */
public final class DatabaseMigrations_Database extends e.l.a.a.b.c {
    /**
     * Each migration is keyed by a version number; the keys run without a gap from 2 to 42, the
     * value getDatabaseVersion returns, and none is registered for 1. A new migration therefore
     * takes key 43 together with a raised version there.
     */
    public DatabaseMigrations_Database() {
        // As the lowest key, the conversations and messages rebuild comes first on any upgrade
        // that starts from version 1.
        addMigration(2, new DatabaseMigrations.ConversationsAndMessagesRebuildMigration());
        addMigration(3, new DatabaseMigrations.CallLogQtPinMigration());
        addMigration(4, new DatabaseMigrations.MessageFileTransferStatusMigration());
        addMigration(5, new DatabaseMigrations.MessageFileColumnsMigration());
        addMigration(6, new DatabaseMigrations.MessagesFileMetadataMigration());
        addMigration(7, new DatabaseMigrations.AccountUpdateDetailsMigration());
        addMigration(8, new DatabaseMigrations.AccountContactBackupPwdMigration());
        addMigration(9, new DatabaseMigrations.AccountErrorCodeMigration());
        addMigration(10, new DatabaseMigrations.AccountLastOnlineMigration());
        addMigration(11, new DatabaseMigrations.AccountRebuildMigration());
        addMigration(12, new DatabaseMigrations.ConversationMetaVersionMigration());
        addMigration(13, new DatabaseMigrations.MqttCredentialsIdMigration());
        addMigration(14, new DatabaseMigrations.DropMqttCredentialsMigration());
        // By the class comment, version order and not the order of these calls decides when each
        // step runs; the calls are simply listed in key order.
        addMigration(15, new DatabaseMigrations.DisableFullTextSearchMigration());
        addMigration(16, new DatabaseMigrations.BuildMessageFullTextIndexMigration());
        addMigration(17, new DatabaseMigrations.FixGroupMetaSchemaMigration());
        addMigration(18, new DatabaseMigrations.AccountOrganizationMigration());
        addMigration(19, new DatabaseMigrations.AccountCanEditBioMigration());
        addMigration(20, new DatabaseMigrations.AccountProfilePicUrlMigration());
        addMigration(21, new DatabaseMigrations.AccountBackupPendingMigration());
        addMigration(22, new DatabaseMigrations.ConversationUnreadCountMigration());
        addMigration(23, new DatabaseMigrations.ConversationIsMuteMigration());
        addMigration(24, new DatabaseMigrations.ContactOrgNameMigration());
        addMigration(25, new DatabaseMigrations.ContactProfileImageMigration());
        addMigration(26, new DatabaseMigrations.ContactDeliveryStatusMigration());
        addMigration(27, new DatabaseMigrations.ContactRetryCountMigration());
        addMigration(28, new DatabaseMigrations.ContactDefaultsMigration());
        addMigration(29, new DatabaseMigrations.ContactPullKeyChainMigration());
        addMigration(30, new DatabaseMigrations.GroupParticipantDeliveryStatusMigration());
        addMigration(31, new DatabaseMigrations.GroupParticipantRetryMigration());
        addMigration(32, new DatabaseMigrations.GroupParticipantFeatureListMigration());
        addMigration(33, new DatabaseMigrations.GroupParticipantPermissionMigration());
        addMigration(34, new DatabaseMigrations.GroupDetailSigningKeysMigration());
        addMigration(35, new DatabaseMigrations.GroupDetailMetaSigningKeyMigration());
        addMigration(36, new DatabaseMigrations.RelayGroupApiServersMigration());
        addMigration(37, new DatabaseMigrations.DropGroupMetaVersionsNewMigration());
        addMigration(38, new DatabaseMigrations.GroupMetaVersionCreatedDateMigration());
        addMigration(39, new DatabaseMigrations.MessageErrorCodeMigration());
        addMigration(40, new DatabaseMigrations.MessageVersionMigration());
        addMigration(41, new DatabaseMigrations.MessageGroupIdMigration());
        // Keyed 42, one above the group id migration at 41, so on any upgrade covering both the
        // backfill runs after it.
        addMigration(42, new DatabaseMigrations.MessageGroupIdBackfill());
        // Table adapters: by the class comment each one's creation query builds its table on first
        // open, so a new model class needs its adapter added to this list to get a table.
        addModelAdapter(new AccessCredentials_Table(this));
        addModelAdapter(new Account_Table(this));
        addModelAdapter(new CallLog_Table(this));
        addModelAdapter(new Contact_Table(this));
        addModelAdapter(new Conversation_Table(this));
        addModelAdapter(new EncryptionKey_Table(this));
        addModelAdapter(new EnterpriseConfiguration_Table(this));
        addModelAdapter(new Message_Table(this));
        addModelAdapter(new MqttCredentials_Table(this));
        addModelAdapter(new QuotedMessage_Table(this));
        addModelAdapter(new RelayResources_Table(this));
        addModelAdapter(new AdminInviteRequest_Table(this));
        addModelAdapter(new ChannelPassRequest_Table(this));
        addModelAdapter(new ChannelPassResponse_Table(this));
        addModelAdapter(new GroupAdmin_Table(this));
        addModelAdapter(new GroupAdminInvite_Table(this));
        addModelAdapter(new GroupBlob_Table(this));
        addModelAdapter(new GroupDetail_Table(this));
        addModelAdapter(new GroupMetaVersionInfoV2_Table(this));
        addModelAdapter(new GroupParticipant_Table(this));
        addModelAdapter(new GroupReceipt_Table(this));
        // Query-model adapters are registered through a separate method from the table adapters;
        // like them, each is constructed with this definition.
        addQueryModelAdapter(new MqttQueryModel_QueryTable(this));
        addQueryModelAdapter(new GroupMentionsModel_QueryTable(this));
        addQueryModelAdapter(new GroupParticipantsDisplayModel_QueryTable(this));
        addQueryModelAdapter(new SenderModel_QueryTable(this));
        addQueryModelAdapter(new MessageResult_QueryTable(this));
        
        // ParticipantSummaryAdapter has no import, so it resolves from this package, app.data,
        // unlike every other adapter here.
        addQueryModelAdapter(new ParticipantSummaryAdapter(this));
    }

    /**
     * Points back at DatabaseMigrations, whose nested classes supply every migration registered in
     * the constructor.
     */
    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return DatabaseMigrations.class;
    }

    @Override
    public final String getDatabaseName() {
        // The name the database is opened under; a different name would not find the data stored
        // under this one.
        return "qtconnect";
    }

    @Override
    public final int getDatabaseVersion() {
        // Kept equal to the highest migration key registered in the constructor, 42.
        return 42;
    }
}
