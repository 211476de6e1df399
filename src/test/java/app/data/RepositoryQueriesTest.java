/*
 * Runs MessageRepository and GroupDetail queries against a freshly opened database under
 * Robolectric: before the test the database is opened and a repository is built with its triggers
 * reset, and afterwards the database is closed. The one test seeds an account, a contact, a group
 * and three participants, then checks display names, sender lookups, the participant list loaded
 * with a callback, deletion, encryption-key trimming, seen confirmation and call-log deletion.
 * Queued work is awaited by submitting an empty task to Transaction.QUEUE and blocking on it, and
 * main-looper callbacks are delivered by idling the looper.
 */
package app.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.gartanex.qtconnect.AppStartTest;
import android.os.Looper;

import com.gartanex.qtconnect.model.*;
import com.gartanex.qtconnect.model.group.*;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
/**
 * The group, key, receipt and call-log queries of MessageRepository and GroupDetail (CASE columns,
 * double left joins, async callbacks, raw SQL, transactions) over the app's database.
 */
public class RepositoryQueriesTest {
    MessageRepository repository;

    @Before
    public void open() {
        AppStartTest.openDatabase();
        repository = new MessageRepository();
        repository.resetDatabaseTriggers();
    }

    @After
    public void close() { FlowManager.b(); }

    @Test
    public void groupQueries() throws Exception {
        Account account = new Account();
        // The account's pin equals the first participant's pin, which is why that participant's
        // name comes back as "You".
        account.qtPin = "0000000001";
        account.d();
        Contact ann = new Contact();
        ann.qtPin = "0000000002"; ann.contactName = "Ann"; ann.status = 5; ann.currentPeerSignatureCert = new app.wire.packet.KeyValueBlock();
        ann.d();
        GroupDetail detail = new GroupDetail();
        detail.groupIdentityKey = "gk"; detail.mQTTTopic = "topic"; detail.status = 1;
        detail.d();
        // Three participants: the account's own pin, Ann's pin and a pin with no contact; server
        // names become srv1, srv2 and srv9 from each pin's last digit, and sender ids are "s" plus
        // the pin.
        for (String pin : new String[]{"0000000001", "0000000002", "0000000009"}) {
            GroupParticipant p = new GroupParticipant();
            p.QTPin = pin; p.groupIdentityKey = "gk"; p.serverName = "srv" + pin.charAt(9); p.senderId = "s" + pin;
            // Only the pin ending in 9 is left without a member public key.
            if (!pin.endsWith("9")) p.memberPublicKey = "pk" + pin;
            p.d();
        }
        HashMap<String, String> names = new HashMap<>();
        repository.loadGroupDisplayNames("gk", names);
        assertEquals("You", names.get("0000000001"));
        assertEquals("Ann", names.get("0000000002"));

        // The non-contact pin yields its server name with a leading tilde and the server flag set,
        // while Ann's pin yields her contact name.
        SenderModel sender = repository.getSenderModel("0000000009", "gk");
        assertEquals("~srv9", sender.name);
        assertTrue(sender.server);
        assertEquals("Ann", repository.getSenderModel("0000000002", "gk").name);

        // With loadQtPinNames(true) the non-contact pin maps to the bare server name, without the
        // tilde.
        HashMap<String, String> pinNames = detail.loadQtPinNames(true);
        assertEquals("You", pinNames.get("0000000001"));
        assertEquals("server name for a pin that is not a contact", "srv9", pinNames.get("0000000009"));

        final List<GroupParticipantsDisplayModel>[] shown = new List[1];
        repository.loadGroupParticipantsDisplay("gk", participants -> shown[0] = participants);
        // Waiting on an empty task queued after the load lets the earlier queued work finish;
        // idling the main looper then runs the callback that fills shown[0].
        Transaction.QUEUE.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown[0].size());
        assertEquals("You", shown[0].get(0).name);
        // Index 2 is the participant without a member key, so it is the one marked pending.
        assertTrue("no member key yet", shown[0].get(2).hasPending);

        assertEquals(1, repository.getGroupsWithMqttTopic().size());
        assertNotNull(repository.getParticipantBySenderId("s0000000002"));
        // Removing the pin ending in 9 leaves two of the three participants in group gk.
        repository.deleteParticipants("gk", Arrays.asList("0000000009"));
        assertEquals(2, repository.getParticipantsByGroupKey("gk").size());

        // Keys 1 to 7 for Ann give 7 as the latest; after trimming, 5 rows remain and key 4 is
        // still found.
        for (int i = 1; i <= 7; i++) new EncryptionKey(0, "0000000002", i, 0, new byte[32], null, 0).save();
        assertEquals(7, repository.getLatestEncryptionKey("0000000002").keyId);
        repository.trimEncryptionKeys("0000000002");
        assertEquals(5, SQLite.selectCountOf().from(EncryptionKey.class).count());
        assertEquals(4, repository.getEncryptionKey("0000000002", 4).keyId);

        Conversation conversation = new Conversation();
        conversation.uuid = "c1"; conversation.phoneNo = "0000000002";
        conversation.save();
        Message m = new Message(conversation, "x", 3, 0);
        m.d();
        // The seen status and the call-log count are asserted only after the queue flush below.
        repository.markSeenConfirmed(m.uuid);
        List<CallLog> logs = new ArrayList<>();
        // All three saved logs are passed for deletion, so the table must end with zero rows.
        for (int i = 0; i < 3; i++) { CallLog l = new CallLog("id" + i, "n", "p", 0, 0, i, 0, "", 0); l.save(); logs.add(l); }
        repository.deleteCallLogs(logs);
        Transaction.QUEUE.submit(() -> { }).get();
        assertEquals(1, repository.getMessageByUuid(m.uuid).seenConfirmationStatus);
        assertEquals(0, SQLite.selectCountOf().from(CallLog.class).count());
        // The one message created above must be the conversation's only unsent message.
        List<Message> unsent = repository.getUnsentMessages(conversation);
        assertEquals(1, unsent.size());
    }
}
