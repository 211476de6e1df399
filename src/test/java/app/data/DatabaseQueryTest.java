/*
 * Checks the query forms the repository depends on against a real SQLite database built by DBFlow
 * under Robolectric. These are insert versus update on save, blob round trips, counts with AND and
 * a bracketed OR group, IN and NOT IN, ORDER BY with LIMIT inside a subquery, inner and left outer
 * joins read into query models, a CASE column, a delete trigger and asynchronous statements.
 * initDatabase configures the database before each test and closeDatabase runs after it. The
 * counts in each test assume the tables start empty. Rows come from receipt() and bytes(), so each
 * assertion can be traced by hand.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.model.AccessCredentials;
import com.gartanex.qtconnect.model.AccessCredentials_Table;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.CallLog_Table;
import com.gartanex.qtconnect.model.EncryptionKey;
import com.gartanex.qtconnect.model.EncryptionKey_Table;
import com.gartanex.qtconnect.model.MqttCredentials;
import com.gartanex.qtconnect.model.MqttCredentials_Table;
import com.gartanex.qtconnect.model.MqttQueryModel;
import com.gartanex.qtconnect.model.QuotedMessage;
import com.gartanex.qtconnect.model.QuotedMessage_Table;
import com.gartanex.qtconnect.model.group.GroupReceipt;
import com.gartanex.qtconnect.model.group.GroupReceipt_Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Trigger;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import k.a0.a0;

/**
 * The table adapters and the query rules the repository's jobs rest on, over a database opened the
 * way QTConnectApp.onCreate opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseQueryTest {

    /**
     * This builds the same configuration QTConnectApp.onCreate uses, but for QueryTestDatabase,
     * and closeDatabase pairs with it after every test.
     */
    @Before
    public void initDatabase() {
        Application app = ApplicationProvider.getApplicationContext();
        e.l.a.a.b.b.a databaseConfigBuilder = new e.l.a.a.b.b.a(QueryTestDatabase.class);
        databaseConfigBuilder.e = "qtconnect";
        e.l.a.a.b.e_2.a flowConfigBuilder = new e.l.a.a.b.e_2.a(app);
        e.l.a.a.b.b databaseConfig = new e.l.a.a.b.b(databaseConfigBuilder);
        flowConfigBuilder.c.put(databaseConfig.b, databaseConfig);
        FlowManager.o(new e.l.a.a.b.e_2(flowConfigBuilder));
    }

    @After
    public void closeDatabase() {
        FlowManager.b();
    }

    @Test
    public void saveInsertsThenUpdatesAndBlobsReadBack() {
        // An id of 0 lets the first save insert and take an autoincrement id. The second save
        // finds that id and updates the same row instead of adding another.
        EncryptionKey key = new EncryptionKey(0, "0000012345", 1, 0, bytes(32, 7), bytes(32, 9), 0);
        assertTrue(key.save());
        assertTrue("autoincrement id copied back", key.id > 0);
        key.status = 2;
        key.privateKey = null;
        assertTrue(key.save());

        List<EncryptionKey> keys = SQLite.select().from(EncryptionKey.class)
                .where(EncryptionKey_Table.qt_pin.eq("0000012345")).queryList();
        assertEquals("second save updated the row", 1, keys.size());
        assertEquals(2, keys.get(0).status);
        assertArrayEquals(bytes(32, 7), keys.get(0).publicKey);
        // Setting privateKey to null before the update stores NULL, and it reads back as null, not
        // as an empty array.
        assertNull(keys.get(0).privateKey);

        QuotedMessage quote = new QuotedMessage();
        quote.uuid = "q1";
        quote.thumbnail = bytes(100, 3);
        quote.save();
        QuotedMessage loaded = SQLite.select().from(QuotedMessage.class).querySingle();
        assertArrayEquals(bytes(100, 3), loaded.thumbnail);

        assertTrue(key.delete());
        assertEquals(0, SQLite.selectCountOf().from(EncryptionKey.class).count());
    }

    @Test
    public void conditionsCountAndGroupWithOr() {
        // The four rows: c1/m1 for pins 1 and 2 (only pin 1 delivered), c1/m2 for pin 2 (delivered
        // 10, read 20), and c2/m1 for pin 3 with no times.
        receipt("c1", "m1", "0000000001", 10L, null).save();
        receipt("c1", "m1", "0000000002", null, null).save();
        receipt("c1", "m2", "0000000002", 10L, 20L).save();
        receipt("c2", "m1", "0000000003", null, null).save();

        long undelivered = SQLite.selectCountOf().from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.eq("c1"))
                .and(GroupReceipt_Table.uuid.eq("m1"))
                .and(GroupReceipt_Table.time_delivery.isNull()).count();
        // Only the c1/m1 row for pin 2 has no delivery time, so the count is 1.
        assertEquals(1, undelivered);

        long readOrOther = a0.Y4().from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.eq("c1"))
                .and(OperatorGroup.clause().or(GroupReceipt_Table.time_read.isNotNull()).or(GroupReceipt_Table.qt_pin.is("0000000001")))
                .count();
        // Within c1, the m2 row matches on its read time and the pin-1 row matches on its pin,
        // which gives 2. The pin-2 m1 row matches neither.
        assertEquals("OR group stays inside its parentheses", 2, readOrOther);

        // IN over pins 1 and 2 takes the three c1 rows, and NOT IN c1 leaves only the c2 row.
        assertEquals(3, SQLite.select().from(GroupReceipt.class)
                .where(GroupReceipt_Table.qt_pin.in(Arrays.asList("0000000001", "0000000002"))).queryList().size());
        assertEquals(1, SQLite.select().from(GroupReceipt.class)
                .where(GroupReceipt_Table.conversation_uuid.notIn("c1")).queryList().size());

        // Once the statement from a0.I0 runs with the c2 condition, the count falls from four to
        // three.
        a0.I0(GroupReceipt.class).where(GroupReceipt_Table.conversation_uuid.eq("c2")).execute();
        assertEquals(3, SQLite.selectCountOf().from(GroupReceipt.class).count());
    }

    @Test
    public void orderByLimitAndSubqueryKeepNewest() {
        // start_time runs from 1000 for call1 to 5000 for call5, so descending order begins with
        // call5.
        for (int i = 1; i <= 5; i++) {
            CallLog log = new CallLog("call" + i, "n", "0000000001", 0, 0, 1000L * i, 0, "", 0);
            log.save();
        }
        List<CallLog> newest = SQLite.select().from(CallLog.class)
                .where().orderBy(CallLog_Table.start_time, false).limit(2).queryList();
        assertEquals("call5", newest.get(0).callId);
        assertEquals("call4", newest.get(1).callId);

        // The call-log trim: keep only the newest three.
        SQLite.delete().from(CallLog.class)
                .where(CallLog_Table.call_id.notIn(SQLite.select(CallLog_Table.call_id).from(CallLog.class)
                        .where().orderBy(CallLog_Table.start_time, false).limit(3)))
                .execute();
        // The subquery keeps the ids of the three newest calls (call5, call4, call3), and the
        // delete removes call1 and call2. In ascending order call3 then comes first.
        List<CallLog> left = SQLite.select().from(CallLog.class).orderBy(CallLog_Table.start_time, true).queryList();
        assertEquals(3, left.size());
        assertEquals("call3", left.get(0).callId);
    }

    @Test
    public void innerJoinReadsIntoQueryModel() {
        // The inner join gives no row unless both tables have a row with the same id, so
        // queryCustomSingle returns null before and after the MqttCredentials save alone.
        assertNull(mqttQuery());
        MqttCredentials credentials = new MqttCredentials(1, "channel-1", "key-1");
        credentials.save();
        assertNull("no access credentials row yet", mqttQuery());

        AccessCredentials access = new AccessCredentials();
        // The id is set to 1 to match the credentials built with 1, and the model then takes its
        // fields from both tables.
        access.id = 1;
        access.clientCert = "cert";
        access.save();
        MqttQueryModel model = mqttQuery();
        assertNotNull(model);
        assertEquals("channel-1", model.privateChannel);
        assertEquals("key-1", model.mqttPrivateKey);
        assertEquals("cert", model.clientCert);
    }

    @Test
    public void leftJoinWithCaseColumnKeepsUnmatchedRows() {
        receipt("c1", "m1", "0000000001", 10L, null).save();
        receipt("c1", "m1", "0000000002", 10L, 30L).save();
        AccessCredentials access = new AccessCredentials();
        access.id = 1;
        access.clientCert = "0000000002";
        access.save();

        // The aliases G and A qualify the columns on both sides of the join. The CASE gives
        // "unknown" where the left join found no AccessCredentials row, and the client_cert value
        // otherwise.
        List<ParticipantSummary> rows = SQLite.select(
                        SQLite.caseWhen(AccessCredentials_Table.client_cert.withTable(NameAlias.builder("A").build()).isNull())
                                .then("unknown")._else(AccessCredentials_Table.client_cert).end("name"),
                        GroupReceipt_Table.qt_pin.withTable(NameAlias.builder("G").build()),
                        GroupReceipt_Table.time_delivery, GroupReceipt_Table.time_read)
                .from(GroupReceipt.class).as("G")
                .join(AccessCredentials.class, Join.JoinType.LEFT_OUTER).as("A")
                .on(GroupReceipt_Table.qt_pin.withTable(NameAlias.builder("G").build())
                        .eq(AccessCredentials_Table.client_cert.withTable(NameAlias.builder("A").build())))
                .where(GroupReceipt_Table.uuid.eq("m1"))
                .orderBy(GroupReceipt_Table.time_read, false)
                .queryCustomList(ParticipantSummary.class);
        // The pin-2 receipt matches the client_cert and has read time 30. The pin-1 receipt has no
        // match and a NULL read time. SQLite sorts NULL lowest, so in descending order it comes
        // last.
        assertEquals(2, rows.size());
        assertEquals("0000000002", rows.get(0).name);
        assertEquals(Long.valueOf(30L), rows.get(0).timeRead);
        assertEquals("unknown", rows.get(1).name);
        assertNull(rows.get(1).timeRead);
        assertNotEquals(rows.get(0).qtPin, rows.get(1).qtPin);
    }

    @Test
    public void deleteTriggerRemovesDependentRowsAndAsyncStatementsRun() throws Exception {
        // As createDeleteTriggers does on every start: enabling twice must not fail.
        for (int i = 0; i < 2; i++) {
            // The trigger deletes the receipts whose uuid equals the uuid of the QuotedMessage row
            // being deleted, which the trigger reaches through the old alias.
            Trigger.create("DeleteReceiptBeforeQuote").before().deleteOn(QuotedMessage.class)
                    .begin(SQLite.delete(GroupReceipt.class)
                            .where(GroupReceipt_Table.uuid.eq(QuotedMessage_Table.uuid.withTable(NameAlias.builder("old").build()))))
                    .enable();
        }
        QuotedMessage quote = new QuotedMessage();
        quote.uuid = "m1";
        quote.save();
        receipt("c1", "m1", "0000000001", null, null).save();
        receipt("c1", "m2", "0000000001", null, null).save();

        SQLite.delete(QuotedMessage.class).where(QuotedMessage_Table.uuid.is("m1")).async().execute();
        SQLite.update(GroupReceipt.class).set(GroupReceipt_Table.time_read.eq(5L))
                .where(GroupReceipt_Table.uuid.is("m2")).async().execute();
        // This is a one-element holder, because the lambda cannot assign to a local variable.
        final List<GroupReceipt>[] delivered = new List[1];
        SQLite.select().from(GroupReceipt.class).async()
                .queryResultCallback((transaction, result) -> delivered[0] = result.toListClose())
                .execute();
        // The queue runs its tasks in order, so waiting on a no-op submitted after the three
        // statements means those statements have finished.
        Transaction.QUEUE.submit(() -> { }).get();
        // Idling the main looper runs whatever the transactions posted there, including the
        // callback that fills delivered[0].
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting quote m1 set off the trigger, which removed the m1 receipt. The m2 receipt
        // stays and carries the read time of 5 from the async update.
        assertEquals("only the receipt of the deleted message went", 1, delivered[0].size());
        assertEquals("m2", delivered[0].get(0).messageUuid);
        assertEquals(Long.valueOf(5L), delivered[0].get(0).timeRead);
    }

    /**
     * queryCustomSingle returns null when the join produces no row, which the first two checks of
     * innerJoinReadsIntoQueryModel rely on.
     */
    private static MqttQueryModel mqttQuery() {
        return SQLite.select()
                .from(MqttCredentials.class).as("M")
                .join(AccessCredentials.class, Join.JoinType.INNER).as("A")
                .on(MqttCredentials_Table.id.withTable(NameAlias.builder("M").build())
                        .eq(AccessCredentials_Table.id.withTable(NameAlias.builder("A").build())))
                .queryCustomSingle(MqttQueryModel.class);
    }

    private static GroupReceipt receipt(String conversation, String uuid, String pin, Long delivered, Long read) {
        return new GroupReceipt(0, conversation, uuid, pin, delivered, read);
    }

    /**
     * Each byte is seed × 31 + i cut to a byte, so bytes(3, 7) gives 217, 218 and 219, stored as
     * -39, -38 and -37. Different seeds give arrays that assertArrayEquals can tell apart.
     */
    private static byte[] bytes(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (seed * 31 + i);
        return data;
    }
}
