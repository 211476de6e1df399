/*
 * Writes an account, two contacts and a conversation with three messages and their per-recipient
 * receipts through the models. It then reads them back through MessageRepository's queries: a page
 * of messages, one message's receipts, undelivered and unread counts, the MQTT query model with
 * its relay list, and mention linking. openDatabase resets the repository's database triggers
 * before any row is written. Deleting the conversation at the end must also remove its messages
 * and receipts.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Contact_Table;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.MqttCredentials;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.RelayResources;
import com.gartanex.qtconnect.model.group.GroupReceipt;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.wire.packet.KeyValueBlock;

/**
 * The database as QTConnectApp opens it, written through the models and read back through
 * MessageRepository's own queries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageRepositoryTest {
    private MessageRepository repository;

    @Before
    public void openDatabase() {
        AppStartTest.openDatabase();
        repository = new MessageRepository();
        repository.resetDatabaseTriggers();
    }

    @After
    public void closeDatabase() {
        FlowManager.b();
    }

    @Test
    public void savedRowsReadBackThroughRepositoryQueries() {
        Account account = new Account();
        account.qtPin = "0000000001";
        account.serverComponent = bytes(32, 1);
        Account.KeySet keySet = new Account.KeySet();
        keySet.keySeed = bytes(32, 2);
        keySet.keyVersion = 3;
        account.currentKeySet = keySet;
        assertTrue(account.d());

        Contact ann = contact("0000000002", "Ann");
        Contact bob = contact("0000000003", "Bob");
        Conversation conversation = new Conversation();
        conversation.uuid = "conv-1";
        conversation.phoneNo = ann.qtPin;
        conversation.save();
        // Message i is created at 1000 × i. Ann's receipt is delivered at 10 × i and read at 20 ×
        // i, except message 3, which she has not read. Bob's is delivered at 11 × i and never
        // read.
        for (int i = 1; i <= 3; i++) {
            Message message = new Message(conversation, "hello " + i, 5, -1);
            message.timeCreation = 1000L * i;
            message.fileChecksum = bytes(32, i);
            message.mediaMetadataData = new Message.MediaMetadata(bytes(10, i), bytes(32, 4), bytes(32, 5), bytes(8, 6));
            assertTrue(message.d());
            new GroupReceipt(0, conversation.uuid, message.uuid, ann.qtPin, 10L * i, i == 3 ? null : 20L * i).save();
            new GroupReceipt(0, conversation.uuid, message.uuid, bob.qtPin, 11L * i, null).save();
        }

        Account loadedAccount = SQLite.select().from(Account.class).querySingle();
        assertArrayEquals(bytes(32, 1), loadedAccount.serverComponent);
        assertArrayEquals(bytes(32, 2), loadedAccount.currentKeySet.keySeed);
        assertEquals(3, loadedAccount.currentKeySet.keyVersion);
        Contact loadedAnn = SQLite.select().from(Contact.class).where(Contact_Table.qt_pin.eq(ann.qtPin)).querySingle();
        assertArrayEquals(bytes(32, 7), loadedAnn.peerAmigoToken);

        // The page holds all three messages. The third carries message 3's blobs, bytes(32, 3) as
        // its checksum and bytes(10, 3) as its thumbnails, which shows the metadata comes back
        // with its message.
        List<Message> page = repository.getMessagesAround(conversation, 2, 4, true);
        assertEquals(3, page.size());
        assertEquals("oldest first after prepareMessages", "hello 1", page.get(0).body);
        assertArrayEquals(bytes(32, 3), page.get(2).fileChecksum);
        assertArrayEquals(bytes(10, 3), page.get(2).mediaMetadataData.thumbnails);
        assertArrayEquals(bytes(8, 6), page.get(2).mediaMetadataData.nonce);

        String lastUuid = page.get(2).uuid;
        // Message 1 has Ann's receipt read at 20 and Bob's unread, so Ann is listed first.
        List<ParticipantSummary> receipts = repository.getReceipts(conversation.uuid, page.get(0).uuid);
        assertEquals(2, receipts.size());
        assertEquals("read receipt first", "Ann", receipts.get(0).name);
        // Both receipts of message 3 have delivery times (30 and 33), so the count is 0, and 0 + 1
        // = 1.
        assertEquals(1, repository.countUndeliveredReceipts(conversation.uuid, lastUuid) + 1);
        // On message 3 neither Ann (read time null for i == 3) nor Bob has a read time, so the
        // count is 2.
        assertEquals(2, repository.countUnreadReceipts(conversation.uuid, lastUuid));

        new MqttCredentials(1, "channel-1", "key-1").save();
        AccessCredentials access = new AccessCredentials();
        access.clientCert = "cert";
        access.save();
        RelayResources relays = new RelayResources();
        // mqttServer is stored as JSON text, and getMqttQueryModel returns it as a list of host
        // and port entries.
        relays.mqttServer = "[{\"host\":\"127.0.0.1\",\"port\":8883}]";
        relays.save();
        MqttQueryModel mqtt = repository.getMqttQueryModel();
        assertNotNull(mqtt);
        assertEquals("channel-1", mqtt.privateChannel);
        assertEquals("127.0.0.1", mqtt.mqttServer.get(0).host);
        assertEquals(8883, mqtt.mqttServer.get(0).port);

        // a mention is linked where it stands, not where its digits first appear
        java.util.HashMap<String, String> names = new java.util.HashMap<>();
        names.put("0000000002", "Ann");
        // Only the text after @ is swapped for Ann's name. The earlier bare 0000000002 is left as
        // it is.
        assertEquals("call 0000000002 or @Ann", repository.linkMentions("call 0000000002 or @0000000002", names, new java.util.ArrayList<>()));

        conversation.delete();
        assertEquals(0, SQLite.selectCountOf().from(Message.class).count());
        assertEquals("receipts go with their messages", 0, SQLite.selectCountOf().from(GroupReceipt.class).count());
        assertNull(repository.getMessageByUuid(lastUuid));
    }

    private static Contact contact(String pin, String name) {
        Contact contact = new Contact();
        contact.qtPin = pin;
        contact.contactName = name;
        // Every contact gets bytes(32, 7), which is the token the check on Ann's loaded row
        // compares against.
        contact.peerAmigoToken = bytes(32, 7);
        contact.currentPeerSignatureCert = new KeyValueBlock();
        contact.status = 5;
        assertTrue(contact.d());
        return contact;
    }

    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (seed * 31 + i);
        return data;
    }
}
