/*
 * Defines the app's SQLite migration steps as nested classes. Steps extending g.b pass SQL strings
 * to the wrapper's c method. Those steps rebuild messages, conversations and account by create,
 * copy, drop and rename, zero-pad qt pins, move rows out of call_log and contact, prune group meta
 * versions, and build or drop the message_fts index and its triggers. Steps extending g.a call d
 * with a column type and name for one model, and the g.d step pairs Contact_Table columns with
 * values. Some steps depend on others, such as the g_id backfill on the g_id column.
 */
package app.data;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.MqttCredentials;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.services.QTConnectService;

import timber.log.Timber;

public final class DatabaseMigrations {

    // Rebuilds the messages table with the file transfer columns and carries all rows over.
    public static final class MessagesFileMetadataMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 databaseWrapper) {
            databaseWrapper.c("CREATE TABLE `_messages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT UNIQUE ON CONFLICT FAIL, `conversation_uuid` TEXT, `time_creation` INTEGER, `time_delivered_or_received` INTEGER, `time_read` INTEGER, `body` TEXT, `status` INTEGER, `type` INTEGER, `seen_confirmation_status` INTEGER, `remote_qt_pin` TEXT, `file_extension` TEXT, `caption` TEXT, `relative_path` TEXT, `file_checksum` BLOB, `is_read` INTEGER, `parent_msg_id` TEXT, `retry_count` INTEGER, `file_transfer_status` INTEGER, `file_size` INTEGER, `media_url` TEXT, `file_metadata` BLOB)");
            // The copy uses select * with no column list, so messages must have exactly the 22
            // columns of _messages in this order, or SQLite rejects the insert. Because the copy
            // is by position, whatever sits in the old 17th column lands in parent_msg_id, the
            // slot the older rebuild below names remote_msg_id.
            databaseWrapper.c("insert into _messages select * from messages");
            // The drop comes only after the copy, so the rows already sit in _messages before
            // messages is removed. The rename then gives the new table the old name.
            databaseWrapper.c("drop table if exists messages");
            databaseWrapper.c("alter table _messages rename to messages");
        }
    }

    /**
     * These three names are the last three columns of the messages table that
     * MessagesFileMetadataMigration creates.
     */
    public static final class MessageFileColumnsMigration extends e.l.a.a.f.g.a<Message> {
        public MessageFileColumnsMigration() {
            super(Message.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "file_size");
            d(e.l.a.a.f.d.TEXT, "media_url");
            d(e.l.a.a.f.d.BLOB, "file_metadata");
        }
    }

    /**
     * file_transfer_status is the column that sits just before file_size in the rebuilt messages
     * table.
     */
    public static final class MessageFileTransferStatusMigration extends e.l.a.a.f.g.a<Message> {
        public MessageFileTransferStatusMigration() {
            super(Message.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "file_transfer_status");
        }
    }

    // Zero-pads qt pins to ten digits and moves the old call log rows into call_logs.
    public static final class CallLogQtPinMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 databaseWrapper) {
            // printf with %010d left-pads a number with zeros to ten digits, so 12345 becomes
            // '0000012345'. A pin that already has ten or more digits keeps the same digits, so
            // repeating this update on all-digit pins changes nothing.
            databaseWrapper.c("UPDATE contacts set qt_pin = printf(\"%010d\", qt_pin)");
            // Only conversation ids shorter than ten characters are touched here, while the
            // contacts update above pads every row.
            databaseWrapper.c("UPDATE conversations set qt_id = printf(\"%010d\", qt_id) where length(qt_id) < 10");
            // select * fills the nine listed columns by position, so call_log must have exactly
            // these columns in this order; call_log itself is left in place.
            databaseWrapper.c("INSERT into `call_logs`(`call_id`, `name`, `qt_pin`, `call_direction`, `call_type`, `start_time`, `connected_time`, `duration`, `status`) select * from call_log");
            // Padding runs after the copy, so it covers the rows just moved from call_log as well
            // as rows call_logs already held.
            databaseWrapper.c("UPDATE call_logs set qt_pin = printf(\"%010d\", qt_pin)");
        }
    }

    // Rebuilds the account table and zero-pads its qt pin to ten digits.
    public static final class AccountRebuildMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 database) {
            // Dropping a leftover _account first lets the CREATE below succeed when an earlier run
            // stopped after creating it.
            database.c("drop table if exists _account");
            database.c("CREATE TABLE _account(id INTEGER, registration_code TEXT, server_component BLOB, qt_pin TEXT, common_id INTEGER, registration_token BLOB, master_seed BLOB, salt BLOB, insecure_token BLOB, auth_code BLOB, relink_code BLOB, auth_identity_sign BLOB, server_public_key BLOB, device_key_seed BLOB, server_ack_string TEXT, random_ack_string TEXT, auth_token TEXT, login_success INTEGER, user_display_name TEXT, is_upload_pending INTEGER, is_next_upload_pending INTEGER, resource_access_seed BLOB, server_identity_key BLOB, active_server_certificate BLOB, old_key_set BLOB, current_key_set BLOB, next_key_set BLOB, update_details INTEGER, contact_backup_pwd TEXT, error_code INTEGER, last_online INTEGER, PRIMARY KEY(id))");
            // The copy is positional, so account must have the same 31 columns in the order of
            // _account, or SQLite rejects the insert.
            database.c("Insert into _account select * from account");
            // Padding is applied to _account before the swap, so qt_pin 987 becomes '0000000987'.
            database.c("UPDATE _account set qt_pin = printf(\"%010d\", qt_pin)");
            database.c("drop table if exists account");
            database.c("alter table _account rename to account");
        }
    }

    // Rebuilds conversations and messages and moves the old contact rows into contacts.
    public static final class ConversationsAndMessagesRebuildMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 databaseWrapper) {
            // qt_id is UNIQUE ON CONFLICT FAIL, so two old conversations with the same phoneNo
            // make the copy below fail.
            databaseWrapper.c("CREATE TABLE `_conversations`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT UNIQUE ON CONFLICT FAIL, `qt_id` TEXT UNIQUE ON CONFLICT FAIL, `status` INTEGER, `key_seed` BLOB, `private_key` BLOB, `public_key` BLOB, `key_validity` INTEGER, `muted_till` INTEGER, `created` INTEGER, `last_clear_history` INTEGER, `last_seen` INTEGER, `mode` INTEGER, `group_name` TEXT)");
            // id is not copied, so every conversation gets a fresh AUTOINCREMENT id. The old
            // phoneNo column becomes qt_id, and mode and group_name stay NULL for the moved rows.
            databaseWrapper.c("insert into _conversations(`uuid`,`qt_id`,`status`,`key_seed`,`private_key`,`public_key`,`key_validity`,`muted_till`,`created`,`last_clear_history`,`last_seen`) select `uuid` as `uuid`, `phoneNo` as `qt_id`,  `status` as `status`, `key_seed` as `key_seed`, `private_key` as `private_key`, `public_key` as `public_key`, `key_validity` as `key_validity`, `muted_till` as `muted_till`, `created` as `created`, `last_clear_history` as `last_clear_history`, `last_seen` as `last_seen` from conversations");
            databaseWrapper.c("drop table if exists conversations");
            databaseWrapper.c("alter table _conversations rename to conversations");
            databaseWrapper.c("CREATE TABLE `_messages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT UNIQUE ON CONFLICT FAIL, `conversation_uuid` TEXT, `time_creation` INTEGER, `time_delivered_or_received` INTEGER, `time_read` INTEGER, `body` TEXT, `status` INTEGER, `type` INTEGER, `seen_confirmation_status` INTEGER, `remote_qt_pin` TEXT, `file_extension` TEXT, `caption` TEXT, `relative_path` TEXT, `file_checksum` BLOB, `is_read` INTEGER, `remote_msg_id` TEXT, `retry_count` INTEGER);");
            // remote_qt_pin is filled with '' for every moved message, and id is again left to
            // AUTOINCREMENT, so message ids are renumbered.
            databaseWrapper.c("insert into _messages(uuid, conversation_uuid, time_creation, time_delivered_or_received, time_read,\n body, status, type, seen_confirmation_status, remote_qt_pin, file_extension, caption, relative_path, file_checksum, is_read, remote_msg_id , retry_count) \n select uuid, conversation_uuid, time_creation, time_delivered_or_received, time_read,\nbody, status, type, seen_confirmation_status, '',  file_extension, caption, relative_path, file_checksum, is_read, remote_msg_id , retry_count   from messages");
            databaseWrapper.c("drop table if exists messages");
            databaseWrapper.c("alter table _messages rename to messages");
            // select * from contact fills the 24 listed contacts columns by position, so contact
            // must have exactly that many columns in the same order. contacts must already have
            // retryCount, keyChainRetryCount and is_pull_key_chain.
            databaseWrapper.c("insert into contacts(qt_pin,name,inward_id,outward_id,peer_common_id,peer_common_key,peer_common_verifier,amigo_sigining_seed,peer_amigo_token,peer_amigo_verifier,unique_friend_id,private_channel,public_channel,status,last_seen,amigo_request_auth_cert,current_peer_signature_cert,next_peer_signature_cert,address_card,can_chat_error,peer_name,is_pull_key_chain,retryCount,keyChainRetryCount) select * from contact");
            // This runs after the insert so the moved rows get the fallback: a NULL or empty name
            // takes peer_name, so name NULL with peer_name 'Ann' gives 'Ann', and any other name
            // is kept. The update covers every contacts row, not only the moved ones.
            databaseWrapper.c("UPDATE contacts SET name = case when coalesce(name, '') ='' then peer_name else name end");
            // contact is dropped only after its rows have been copied into contacts.
            databaseWrapper.c("drop table if exists contact");
        }
    }

    /**
     * meta_version is not among the conversations columns created by
     * ConversationsAndMessagesRebuildMigration.
     */
    public static final class ConversationMetaVersionMigration extends e.l.a.a.f.g.a<Conversation> {
        public ConversationMetaVersionMigration() {
            super(Conversation.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "meta_version");
        }
    }

    public static final class MqttCredentialsIdMigration extends e.l.a.a.f.g.a<MqttCredentials> {
        public MqttCredentialsIdMigration() {
            super(MqttCredentials.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "id");
        }
    }

    public static final class DropMqttCredentialsMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 databaseWrapper) {
            databaseWrapper.c("drop table if exists mqtt_credentials");
        }

        @Override
        public void b() {
            // QTConnectApp.instance must already be set when b runs, because its application
            // context is read without a null check.
            Application instance = QTConnectApp.instance;
            Context applicationContext = instance.getApplicationContext();
            Intent intent = new Intent(applicationContext, QTConnectService.class);
            // Besides the table drop, this step builds a CALL_INFO intent for QTConnectService and
            // passes it to ContextCompat.startForegroundService.
            intent.setAction("CALL_INFO");
            ContextCompat.startForegroundService(applicationContext, intent);
        }
    }

    public static final class DisableFullTextSearchMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 db) {
            // Each drop uses if exists, so the step succeeds whether or not message_fts and its
            // three triggers were ever built. The thread_id column added by
            // BuildMessageFullTextIndexMigration stays in messages.
            db.c("DROP TABLE if exists message_fts");
            db.c("DROP TRIGGER if exists message_ai");
            db.c("DROP TRIGGER if exists message_au");
            db.c("DROP TRIGGER if exists message_ad");
            Timber.d("DisableFullTextSearch trigger");
        }
    }

    public static final class BuildMessageFullTextIndexMigration extends e.l.a.a.f.g.b {
        @Override
        @SuppressLint("BinaryOperationInTimber")
        public void a(e.l.a.a.h.j.h_2 db) {
            // Dropping first lets this step rebuild the index from nothing even when message_fts
            // or any of the triggers already exists.
            db.c("DROP TABLE if exists message_fts");
            db.c("DROP TRIGGER if exists message_ai");
            db.c("DROP TRIGGER if exists message_au");
            db.c("DROP TRIGGER if exists message_ad");

            Timber.d("Beginning to build search index.");
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // ALTER TABLE ADD COLUMN fails if thread_id already exists, so this step expects
            // messages without that column.
            db.c("ALTER TABLE messages ADD COLUMN thread_id INTEGER");
            // Each message takes the id of the conversation whose uuid matches its
            // conversation_uuid. A message with no matching conversation gets NULL.
            db.c("update messages set thread_id = (select id from conversations where messages.conversation_uuid = conversations.uuid)");
            // content=messages makes message_fts an external-content FTS5 table whose rowid is
            // messages.id. thread_id is stored with each entry but is not searchable.
            db.c("CREATE VIRTUAL TABLE IF NOT EXISTS message_fts USING fts5(body, caption, thread_id UNINDEXED, content=messages, content_rowid=id)");
            // New rows are indexed only when type is -1 with a non-empty body, or when caption is
            // non-empty; other rows stay out of the index.
            db.c("CREATE TRIGGER message_ai AFTER INSERT ON messages\n WHEN (new.type = -1 and new.body != '') or new.caption != ''\n BEGIN INSERT INTO message_fts(rowid, body, caption, thread_id) VALUES (new.id, new.body, new.caption, new.thread_id);\nEND;");
            // The FTS5 'delete' command must receive the same body, caption and thread_id that
            // were indexed for that rowid, so the old values are passed.
            db.c("CREATE TRIGGER message_ad AFTER DELETE ON messages BEGIN\n  INSERT INTO message_fts(message_fts, rowid, body, caption, thread_id) VALUES('delete', old.id, old.body,  old.caption, old.thread_id);\nEND;\n");
            // The update trigger removes the old entry and then inserts the new values with no
            // type or empty-text check, unlike the insert trigger.
            db.c("CREATE TRIGGER message_au AFTER UPDATE ON messages BEGIN\n  INSERT INTO message_fts(message_fts, rowid, body, caption, thread_id) VALUES('delete', old.id, old.body, old.caption, old.thread_id);\n  INSERT INTO message_fts(rowid, body, caption, thread_id) VALUES(new.id, new.body, new.caption, new.thread_id);\nEND;");
            // The initial fill copies every existing message, with no filter on type or empty
            // text.
            db.c("INSERT INTO message_fts (rowid, body, caption, thread_id) SELECT id, body, caption, thread_id FROM messages");

            // elapsedRealtime is monotonic, so clock changes do not affect the logged span. A
            // start of 1000 and an end of 1350 logs 'Indexing Messages completed in 350 ms'.
            long elapsedRealtime2 = SystemClock.elapsedRealtime();
            StringBuilder sb12 = new StringBuilder();
            sb12.append("Indexing Messages completed in ");
            sb12.append(elapsedRealtime2 - elapsedRealtime);
            sb12.append(" ms");
            Timber.d(sb12.toString(), new Object[0]);
        }
    }

    // Removes group meta versions whose group is gone or whose version is ahead of the group's.
    public static final class FixGroupMetaSchemaMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 database) {
            Timber.d("Beginning to build FixGroupMetaSchema.");
            long startTime = SystemClock.elapsedRealtime();

            // The subquery picks keys and the delete matches by key, so if any version row for a
            // key is ahead of group_details, every row with that key goes, older ones included.
            // Rows at versions 2 and 5 against a group at version 3 are both removed. A row with a
            // NULL version is removed only when its group is missing or another row with its key
            // qualifies.
            database.c("DELETE from group_meta_versions where  group_identity_key in (SELECT v.group_identity_key from group_meta_versions v \nleft outer join group_details g on v.group_identity_key = g.group_identity_key where g.group_identity_key is null \nor v.group_meta_data_version > g.group_meta_data_version)");

            long endTime = SystemClock.elapsedRealtime();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("FixGroupMetaSchema completed in ");
            sb2.append(endTime - startTime);
            sb2.append(" ms");
            Timber.d(sb2.toString(), new Object[0]);
        }
    }

    /**
     * error_code, like last_online, contact_backup_pwd and update_details below, is also among the
     * columns AccountRebuildMigration creates for account.
     */
    public static final class AccountErrorCodeMigration extends e.l.a.a.f.g.a<Account> {
        public AccountErrorCodeMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "error_code");
        }
    }

    public static final class AccountOrganizationMigration extends e.l.a.a.f.g.a<Account> {
        public AccountOrganizationMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            // An exception thrown by d is printed and swallowed, so this step finishes even if
            // naming organization fails.
            try {
                d(e.l.a.a.f.d.TEXT, "organization");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final class AccountCanEditBioMigration extends e.l.a.a.f.g.a<Account> {
        public AccountCanEditBioMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "can_edit_bio");
        }
    }

    public static final class AccountProfilePicUrlMigration extends e.l.a.a.f.g.a<Account> {
        public AccountProfilePicUrlMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "profile_pic_url");
        }
    }

    public static final class AccountLastOnlineMigration extends e.l.a.a.f.g.a<Account> {
        public AccountLastOnlineMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "last_online");
        }
    }

    public static final class AccountBackupPendingMigration extends e.l.a.a.f.g.a<Account> {
        public AccountBackupPendingMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "is_backup_pending");
        }
    }

    public static final class AccountContactBackupPwdMigration extends e.l.a.a.f.g.a<Account> {
        public AccountContactBackupPwdMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "contact_backup_pwd");
        }
    }

    public static final class AccountUpdateDetailsMigration extends e.l.a.a.f.g.a<Account> {
        public AccountUpdateDetailsMigration() {
            super(Account.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "update_details");
        }
    }

    public static final class ConversationUnreadCountMigration extends e.l.a.a.f.g.a<Conversation> {
        public ConversationUnreadCountMigration() {
            super(Conversation.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "unread_count");
        }
    }

    public static final class ConversationIsMuteMigration extends e.l.a.a.f.g.a<Conversation> {
        public ConversationIsMuteMigration() {
            super(Conversation.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "is_mute");
        }
    }

    public static final class ContactOrgNameMigration extends e.l.a.a.f.g.a<Contact> {
        public ContactOrgNameMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "org_name");
        }
    }

    public static final class ContactProfileImageMigration extends e.l.a.a.f.g.a<Contact> {
        public ContactProfileImageMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "profile_image_url");
            d(e.l.a.a.f.d.INTEGER, "profile_image_last_fetch");
        }
    }

    public static final class ContactDeliveryStatusMigration extends e.l.a.a.f.g.a<Contact> {
        public ContactDeliveryStatusMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "delivery_status");
        }
    }

    /**
     * retryCount and keyChainRetryCount are also named in the column list of the contacts insert
     * in ConversationsAndMessagesRebuildMigration.
     */
    public static final class ContactRetryCountMigration extends e.l.a.a.f.g.a<Contact> {
        public ContactRetryCountMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "retryCount");
            d(e.l.a.a.f.d.INTEGER, "keyChainRetryCount");
        }
    }

    /**
     * Each d call pairs a Contact_Table column with a value: null for address_card and both
     * signature certificates, -1 for can_chat_error and 6 for status.
     */
    public static final class ContactDefaultsMigration extends e.l.a.a.f.g.d<Contact> {
        public ContactDefaultsMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(Contact_Table.address_card.c(null));
            d(Contact_Table.current_peer_signature_cert.c(null));
            d(Contact_Table.next_peer_signature_cert.c(null));
            d(Contact_Table.can_chat_error.c(-1));
            d(Contact_Table.status.c(6));
        }
    }

    /**
     * is_pull_key_chain is another column that the contacts insert in
     * ConversationsAndMessagesRebuildMigration lists.
     */
    public static final class ContactPullKeyChainMigration extends e.l.a.a.f.g.a<Contact> {
        public ContactPullKeyChainMigration() {
            super(Contact.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "is_pull_key_chain");
        }
    }

    public static final class GroupParticipantDeliveryStatusMigration extends e.l.a.a.f.g.a<GroupParticipant> {
        public GroupParticipantDeliveryStatusMigration() {
            super(GroupParticipant.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "delivery_status");
        }
    }

    public static final class GroupParticipantRetryMigration extends e.l.a.a.f.g.a<GroupParticipant> {
        public GroupParticipantRetryMigration() {
            super(GroupParticipant.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "retryCount");
            d(e.l.a.a.f.d.INTEGER, "nextRetryAt");
            d(e.l.a.a.f.d.INTEGER, "isForced");
        }
    }

    public static final class GroupParticipantFeatureListMigration extends e.l.a.a.f.g.a<GroupParticipant> {
        public GroupParticipantFeatureListMigration() {
            super(GroupParticipant.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.BLOB, "feature_list");
        }
    }

    public static final class GroupParticipantPermissionMigration extends e.l.a.a.f.g.a<GroupParticipant> {
        public GroupParticipantPermissionMigration() {
            super(GroupParticipant.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.BLOB, "permission");
            d(e.l.a.a.f.d.TEXT, "admin_invite_id");
        }
    }

    public static final class GroupDetailSigningKeysMigration extends e.l.a.a.f.g.a<GroupDetail> {
        public GroupDetailSigningKeysMigration() {
            super(GroupDetail.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "group_identity_key_hex");
            d(e.l.a.a.f.d.TEXT, "group_version");
            d(e.l.a.a.f.d.BLOB, "signing_admin_public_key");
            d(e.l.a.a.f.d.BLOB, "signing_admin_private_key");
        }
    }

    public static final class GroupDetailMetaSigningKeyMigration extends e.l.a.a.f.g.a<GroupDetail> {
        public GroupDetailMetaSigningKeyMigration() {
            super(GroupDetail.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "meta_data_signing_key");
        }
    }

    public static final class RelayGroupApiServersMigration extends e.l.a.a.f.g.a<RelayResources> {
        public RelayGroupApiServersMigration() {
            super(RelayResources.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "group_api_servers");
        }
    }

    public static final class DropGroupMetaVersionsNewMigration extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 database) {
            // Both statements use if exists, so the step succeeds when group_meta_versions_new or
            // the trigger is absent. group_meta_versions itself is not touched.
            database.c("Drop table if exists group_meta_versions_new");
            database.c("DROP TRIGGER if exists DeleteMetaInfoVersionBeforeGroupGroup");
            Timber.d("Fix done");
        }
    }

    public static final class GroupMetaVersionCreatedDateMigration extends e.l.a.a.f.g.a<GroupMetaVersionInfoV2> {
        public GroupMetaVersionCreatedDateMigration() {
            super(GroupMetaVersionInfoV2.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "created_date");
        }
    }

    public static final class MessageErrorCodeMigration extends e.l.a.a.f.g.a<Message> {
        public MessageErrorCodeMigration() {
            super(Message.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.INTEGER, "error_code");
        }
    }

    public static final class MessageVersionMigration extends e.l.a.a.f.g.a<Message> {
        public MessageVersionMigration() {
            super(Message.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "version");
        }
    }

    /**
     * g_id must exist before MessageGroupIdBackfill runs, because that step's UPDATE writes to it.
     */
    public static final class MessageGroupIdMigration extends e.l.a.a.f.g.a<Message> {
        public MessageGroupIdMigration() {
            super(Message.class);
        }

        @Override
        public void c() {
            d(e.l.a.a.f.d.TEXT, "g_id");
        }
    }

    public static final class MessageGroupIdBackfill extends e.l.a.a.f.g.b {
        @Override
        public void a(e.l.a.a.h.j.h_2 db) {
            // There is no WHERE clause, so every message row gets g_id equal to its own uuid, and
            // any value already present is overwritten.
            db.c("UPDATE messages SET g_id = uuid");
        }
    }
}
