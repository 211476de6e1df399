/*
 * Maps Message objects to and from the `messages` SQLite table. The static properties name its 26
 * columns, and the instance methods supply the CREATE, INSERT, UPDATE and DELETE SQL and bind or
 * read the values for each. Writes go through i, which binds every column after id from a
 * caller-given offset: j places that run after the id for the full INSERT of p, and an offset of 0
 * lines up with the id-less INSERT of t. k repeats the same bindings at fixed positions for
 * UPDATE. Reads go through f, which copies a cursor row into a Message and decodes the
 * file_metadata blob itself.
 */
package com.gartanex.qtconnect.model;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;
import app.data.MediaMetadataConverter;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import java.nio.ByteBuffer;

import k.a0.a0;

public final class Message_Table extends e_2 {

    /**
     * Column properties are named after the SQL columns, which need not match the Message fields
     * they carry; file_extension, for example, is written from and read into fileName.
     */
    public static final b <Integer> id = new b <Integer>(Message.class, "id");

    public static final b <String> uuid = new b <String>(Message.class, "uuid");

    public static final b <Integer> thread_id = new b <Integer>(Message.class, "thread_id");

    public static final b <String> conversation_uuid = new b <String>(Message.class, "conversation_uuid");

    public static final b <Long> time_creation = new b <Long>(Message.class, "time_creation");

    public static final b <Long> time_delivered_or_received = new b <Long>(Message.class, "time_delivered_or_received");

    public static final b <Long> time_read = new b <Long>(Message.class, "time_read");

    public static final b <String> body = new b <String>(Message.class, "body");

    public static final b <Integer> status = new b <Integer>(Message.class, "status");

    public static final b <Integer> file_transfer_status = new b <Integer>(Message.class, "file_transfer_status");

    public static final b <Integer> type = new b <Integer>(Message.class, "type");

    public static final b <Integer> seen_confirmation_status = new b <Integer>(Message.class, "seen_confirmation_status");

    public static final b <String> remote_qt_pin = new b <String>(Message.class, "remote_qt_pin");

    public static final b <String> file_extension = new b <String>(Message.class, "file_extension");

    public static final b <String> caption = new b <String>(Message.class, "caption");

    public static final b <String> relative_path = new b <String>(Message.class, "relative_path");

    public static final b <String> media_url = new b <String>(Message.class, "media_url");

    public static final b <Long> file_size = new b <Long>(Message.class, "file_size");

    /**
     * The callback casts what FlowManager.h returns for getterClass to Message_Table and hands
     * back that instance's MediaMetadataConverter, so a getter class that does not resolve to a
     * Message_Table makes the cast throw ClassCastException.
     */
    public static final c <a, Message.MediaMetadata> file_metadata = new c <a, Message.MediaMetadata>(Message.class, "file_metadata", true, new c.a() {
        @Override
        public h_2 a(Class <?> getterClass) {
            return ((Message_Table) FlowManager.h(getterClass)).typeConverterMediaMetaBlobConverter;
        }
    });

    /**
     * Same lookup as file_metadata, but returns the BlobConverter that handles the checksum bytes.
     */
    public static final c <a, byte[]> file_checksum = new c <a, byte[]>(Message.class, "file_checksum", true, new c.a() {
        @Override
        public h_2 a(Class <?> getterClass) {
            return ((Message_Table) FlowManager.h(getterClass)).typeConverterBlobConverter;
        }
    });

    public static final b <Integer> is_read = new b <Integer>(Message.class, "is_read");

    public static final b <String> parent_msg_id = new b <String>(Message.class, "parent_msg_id");

    public static final b <Integer> retry_count = new b <Integer>(Message.class, "retry_count");

    public static final b <String> g_id = new b <String>(Message.class, "g_id");

    public static final b <Integer> version = new b <Integer>(Message.class, "version");

    public static final b <Integer> error_code = new b <Integer>(Message.class, "error_code");

    /**
     * The 26 entries follow the same order as the column list of the full INSERT in p and the SET
     * list of the UPDATE in x.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{id, uuid, thread_id, conversation_uuid, time_creation, time_delivered_or_received, time_read, body, status, file_transfer_status, type, seen_confirmation_status, remote_qt_pin, file_extension, caption, relative_path, media_url, file_size, file_metadata, file_checksum, is_read, parent_msg_id, retry_count, g_id, version, error_code};

    /**
     * Each table instance holds its own converters; i and k use them to turn metadata and checksum
     * into blob bytes, while f consults them only when a blob column is absent or NULL.
     */
    public final MediaMetadataConverter typeConverterMediaMetaBlobConverter = new MediaMetadataConverter();

    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    public Message_Table(e.l.a.a.b.c holder) {
        super(holder);
    }

    @Override
    public final Class <Message> c() {
        return Message.class;
    }

    @Override
    public final String v() {
        return "`messages`";
    }

    /**
     * Writes a generated row id back into the model; intValue narrows the Number, so an id above
     * Integer.MAX_VALUE does not survive the assignment intact.
     */
    @Override
    public void C(Object model, Number id) {
        ((Message) model).id = id.intValue();
    }

    /**
     * Primary-key condition for the existence check in a: one condition on the id property built
     * from model.id, added with "AND".
     */
    public final q_2 d(Message model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object model) {
        return d((Message) model);
    }

    /**
     * The id > 0 test short-circuits, so a message whose id is still 0 reports false without any
     * query; otherwise the query filtered by d(model) runs on executor and its result is returned.
     */
    @Override
    public boolean a(Object o, e.l.a.a.h.j.h_2 executor) {
        Message model = (Message) o;
        return model.id > 0 && new y(new k_2<>(a0.Y4(), Message.class), new s_2[]{d(model)}).c(executor);

    }

    /**
     * Binds only the id at position 1, matching the single placeholder of the DELETE in r.
     */
    @Override
    public void h(g statement, Object model) {
        statement.e(1, ((Message) model).id);
    }

    @Override
    public final String p() {
        return "INSERT INTO `messages`(`id`,`uuid`,`thread_id`,`conversation_uuid`,`time_creation`,`time_delivered_or_received`,`time_read`,`body`,`status`,`file_transfer_status`,`type`,`seen_confirmation_status`,`remote_qt_pin`,`file_extension`,`caption`,`relative_path`,`media_url`,`file_size`,`file_metadata`,`file_checksum`,`is_read`,`parent_msg_id`,`retry_count`,`g_id`,`version`,`error_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Leaves out id so the AUTOINCREMENT key declared in q assigns it; its 25 placeholders match i
     * called with start 0, which puts uuid at 1 and error_code at 25.
     */
    @Override
    public final String t() {
        return "INSERT INTO `messages`(`uuid`,`thread_id`,`conversation_uuid`,`time_creation`,`time_delivered_or_received`,`time_read`,`body`,`status`,`file_transfer_status`,`type`,`seen_confirmation_status`,`remote_qt_pin`,`file_extension`,`caption`,`relative_path`,`media_url`,`file_size`,`file_metadata`,`file_checksum`,`is_read`,`parent_msg_id`,`retry_count`,`g_id`,`version`,`error_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Binds the 25 non-id columns at start+1 through start+25, in the same order as the column
     * lists of p, t and x; changing a column means shifting every later offset here and in k.
     */
    public final void i(g statement, Message model, int start) {
        // A null uuid is stored as "", so a second message without a uuid also stores "" and its
        // insert fails under the UNIQUE ON CONFLICT FAIL constraint from q.
        if (model.uuid != null) {
            statement.b(start + 1, model.uuid);
        } else {
            statement.b(start + 1, "");
        }

        statement.e(start + 2, model.threadId);

        // The cast requires the statement to also be a d; the nullable text and blob columns go
        // through it, and a statement of another type makes this line throw ClassCastException.
        d baseStatement = (d) statement;
        baseStatement.k(start + 3, model.conversationUuid);

        statement.e(start + 4, model.timeCreation);

        statement.e(start + 5, model.timeDeliveredOrReceived);

        statement.e(start + 6, model.timeRead);

        baseStatement.k(start + 7, model.body);

        statement.e(start + 8, model.status);

        statement.e(start + 9, model.fileTransferStatus);

        statement.e(start + 10, model.type);

        statement.e(start + 11, model.seenConfirmationStatus);

        baseStatement.k(start + 12, model.remoteQTPin);

        // fileName goes into the file_extension column, and f reads it back from that same column.
        baseStatement.k(start + 13, model.fileName);

        if (model.caption != null) {
            statement.b(start + 14, model.caption);
        } else {
            statement.b(start + 14, "");
        }

        baseStatement.k(start + 15, model.relativeFilePath);

        baseStatement.k(start + 16, model.mediaUrl);

        statement.e(start + 17, model.fileSize);

        // The converter turns the metadata into a value whose a field is bound; if the converter
        // returns null, the column is bound as null, the same as for a null field.
        if (model.mediaMetadataData != null) {
            a value18 = typeConverterMediaMetaBlobConverter.a(model.mediaMetadataData);
            baseStatement.i(start + 18, value18 != null ? value18.a : null);
        } else {
            baseStatement.i(start + 18, (byte[]) null);
        }

        // The checksum bytes also pass through a converter here, although f reads them straight
        // from the cursor.
        if (model.fileChecksum != null) {
            a value19 = typeConverterBlobConverter.a(model.fileChecksum);
            baseStatement.i(start + 19, value19 != null ? value19.a : null);
        } else {
            baseStatement.i(start + 19, (byte[]) null);
        }

        statement.e(start + 20, model.read);

        baseStatement.k(start + 21, model.parentMsgId);

        statement.e(start + 22, model.retryCount);

        // As with uuid and caption, a null globalMessageId is stored as "", so f reads it back as
        // "" rather than null.
        if (model.globalMessageId != null) {
            statement.b(start + 23, model.globalMessageId);
        } else {
            statement.b(start + 23, "");
        }

        statement.e(start + 24, model.messageVersion);

        statement.e(start + 25, model.errorCode);
    }

    @Override
    public void i(g statement, Object model, int start) {
        i(statement, (Message) model, start);
    }

    /**
     * Full-insert binding for p: the id goes to 1, then i with start 1 shifts the rest to
     * positions 2 through 26, so uuid lands at 2 and error_code at 26.
     */
    @Override
    public void j(g statement, Object o) {
        Message model = (Message) o;
        statement.e(1, model.id);
        i(statement, model, 1);
    }

    /**
     * Binds all 26 SET values of x at positions 1 through 26, with the same null handling as i,
     * then binds the id again for the WHERE clause.
     */
    @Override
    public void k(g statement, Object o) {
        Message model = (Message) o;
        statement.e(1, model.id);

        if (model.uuid != null) {
            statement.b(2, model.uuid);
        } else {
            statement.b(2, "");
        }

        statement.e(3, model.threadId);

        d baseStatement = (d) statement;
        baseStatement.k(4, model.conversationUuid);

        statement.e(5, model.timeCreation);

        statement.e(6, model.timeDeliveredOrReceived);

        statement.e(7, model.timeRead);

        baseStatement.k(8, model.body);

        statement.e(9, model.status);

        statement.e(10, model.fileTransferStatus);

        statement.e(11, model.type);

        statement.e(12, model.seenConfirmationStatus);

        baseStatement.k(13, model.remoteQTPin);

        baseStatement.k(14, model.fileName);

        if (model.caption != null) {
            statement.b(15, model.caption);
        } else {
            statement.b(15, "");
        }

        baseStatement.k(16, model.relativeFilePath);

        baseStatement.k(17, model.mediaUrl);

        statement.e(18, model.fileSize);

        if (model.mediaMetadataData != null) {
            a value19 = typeConverterMediaMetaBlobConverter.a(model.mediaMetadataData);
            baseStatement.i(19, value19 != null ? value19.a : null);
        } else {
            baseStatement.i(19, (byte[]) null);
        }

        if (model.fileChecksum != null) {
            a value20 = typeConverterBlobConverter.a(model.fileChecksum);
            baseStatement.i(20, value20 != null ? value20.a : null);
        } else {
            baseStatement.i(20, (byte[]) null);
        }

        statement.e(21, model.read);

        baseStatement.k(22, model.parentMsgId);

        statement.e(23, model.retryCount);

        if (model.globalMessageId != null) {
            statement.b(24, model.globalMessageId);
        } else {
            statement.b(24, "");
        }

        statement.e(25, model.messageVersion);

        statement.e(26, model.errorCode);
        // Position 27 is the WHERE `id`=? placeholder; a model with id 42 sets id to 42 and
        // matches the row with id 42, so an update keeps the model's key.
        statement.e(27, model.id);
    }

    @Override
    public final String x() {
        return "UPDATE `messages` SET `id`=?,`uuid`=?,`thread_id`=?,`conversation_uuid`=?,`time_creation`=?,`time_delivered_or_received`=?,`time_read`=?,`body`=?,`status`=?,`file_transfer_status`=?,`type`=?,`seen_confirmation_status`=?,`remote_qt_pin`=?,`file_extension`=?,`caption`=?,`relative_path`=?,`media_url`=?,`file_size`=?,`file_metadata`=?,`file_checksum`=?,`is_read`=?,`parent_msg_id`=?,`retry_count`=?,`g_id`=?,`version`=?,`error_code`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `messages` WHERE `id`=?";
    }

    /**
     * Because uuid is UNIQUE with ON CONFLICT FAIL, an insert or update that repeats an existing
     * uuid fails and the existing row stays as it was.
     */
    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `messages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT UNIQUE ON CONFLICT FAIL, `thread_id` INTEGER, `conversation_uuid` TEXT, `time_creation` INTEGER, `time_delivered_or_received` INTEGER, `time_read` INTEGER, `body` TEXT, `status` INTEGER, `file_transfer_status` INTEGER, `type` INTEGER, `seen_confirmation_status` INTEGER, `remote_qt_pin` TEXT, `file_extension` TEXT, `caption` TEXT, `relative_path` TEXT, `media_url` TEXT, `file_size` INTEGER, `file_metadata` BLOB, `file_checksum` BLOB, `is_read` INTEGER, `parent_msg_id` TEXT, `retry_count` INTEGER, `g_id` TEXT, `version` INTEGER, `error_code` INTEGER)";
    }

    /**
     * Copies one cursor row into the given Message by column name; uuid, caption and g_id are read
     * with "" as the second argument, matching the "" that i writes for null.
     */
    @Override
    public void f(i cursor, Object o) {
        Message model = (Message) o;
        model.id = cursor.f("id");

        model.setUuid(cursor.s("uuid", ""));

        model.threadId = cursor.f("thread_id");

        model.conversationUuid = cursor.r("conversation_uuid");

        model.timeCreation = cursor.m("time_creation");

        model.timeDeliveredOrReceived = cursor.m("time_delivered_or_received");

        model.timeRead = cursor.m("time_read");

        model.body = cursor.r("body");

        model.status = cursor.f("status");

        model.fileTransferStatus = cursor.f("file_transfer_status");

        model.type = cursor.f("type");

        model.seenConfirmationStatus = cursor.f("seen_confirmation_status");

        model.remoteQTPin = cursor.r("remote_qt_pin");

        model.fileName = cursor.r("file_extension");

        model.setCaption(cursor.s("caption", ""));

        model.relativeFilePath = cursor.r("relative_path");

        model.mediaUrl = cursor.r("media_url");

        model.fileSize = cursor.m("file_size");

        // A blob column counts as absent when its index is -1 or its value is NULL; both cases
        // fall through to the converter branch.
        int columnIndex19 = cursor.getColumnIndex("file_metadata");
        if (columnIndex19 != -1 && !cursor.isNull(columnIndex19)) {
            byte[] data = cursor.getBlob(columnIndex19);
            Message.MediaMetadata unproxyMediaMetadata = new Message.MediaMetadata();

            // Blob layout: checksum, key and nonce, followed by optional thumbnail bytes
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // Each get fills its whole preallocated array in turn, so the blob must hold at least
            // the three arrays' combined length, or ByteBuffer.get throws
            // BufferUnderflowException.
            byteBuffer.get(unproxyMediaMetadata.checkSum);
            byteBuffer.get(unproxyMediaMetadata.key);
            byteBuffer.get(unproxyMediaMetadata.nonce);
            // Worked case: if checkSum, key and nonce take 80 bytes together and the blob has 95,
            // thumbnails gets the last 15; with exactly 80 bytes, thumbnails keeps the value the
            // MediaMetadata constructor gave it.
            if (byteBuffer.hasRemaining()) {
                unproxyMediaMetadata.thumbnails = new byte[byteBuffer.remaining()];
                byteBuffer.get(unproxyMediaMetadata.thumbnails);
            }
            model.mediaMetadataData = unproxyMediaMetadata;
        } else {
            // With no usable column, the field gets whatever the converter yields for null.
            model.mediaMetadataData = typeConverterMediaMetaBlobConverter.c(null);
        }

        // The checksum bytes come from the cursor directly; the converter is used only when the
        // column is missing or NULL.
        int columnIndex20 = cursor.getColumnIndex("file_checksum");
        if (columnIndex20 != -1 && !cursor.isNull(columnIndex20)) {
            model.fileChecksum = cursor.getBlob(columnIndex20);
        } else {
            model.fileChecksum = typeConverterBlobConverter.c(null);
        }

        model.read = cursor.f("is_read");

        model.parentMsgId = cursor.r("parent_msg_id");

        model.retryCount = cursor.f("retry_count");

        model.setGlobalMessageId(cursor.s("g_id", ""));

        model.messageVersion = cursor.f("version");

        model.errorCode = cursor.f("error_code");
    }

    /**
     * Returns the id boxed as a Number; C is the matching setter used for generated keys.
     */
    @Override
    public Number o(Object model) {
        return ((Message) model).id;
    }

    @Override
    public final e.l.a.a.f.i.c <Message> l() {
        return new e.l.a.a.f.i.a<>();
    }

    /**
     * Creates a Message with no row data; f is what copies column values into such an instance.
     */
    @Override
    public Object g() {
        return new Message();
    }
}
