/*
 * Maps QuotedMessage objects to and from the SQLite table `quoted_messages`, supplying its create,
 * insert, update and delete SQL text and filling statement positions to match each one's
 * placeholders. Reads copy columns by name from a cursor into a QuotedMessage. Both insert paths
 * go through bindInsertValues, so the ten non-id columns always keep the same relative order. The
 * autoincrement id is the only column in the primary condition that a() and d() use. Thumbnail
 * bytes pass through the single BlobConverter held by each table instance.
 */
package com.gartanex.qtconnect.model;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;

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

import k.a0.a0;

public final class QuotedMessage_Table extends e_2 {
    public static final b<Integer> id = new b<>(QuotedMessage.class, "id");

    public static final b<String> uuid = new b<>(QuotedMessage.class, "uuid");

    public static final b<String> conversation_uuid = new b<>(QuotedMessage.class, "conversation_uuid");

    public static final b<String> body = new b<>(QuotedMessage.class, "body");

    public static final b<Integer> status = new b<>(QuotedMessage.class, "status");

    public static final b<Integer> type = new b<>(QuotedMessage.class, "type");

    public static final b<String> remote_qt_pin = new b<>(QuotedMessage.class, "remote_qt_pin");

    public static final b<String> file_extension = new b<>(QuotedMessage.class, "file_extension");

    public static final b<String> caption = new b<>(QuotedMessage.class, "caption");

    public static final b<String> parent_msg_id = new b<>(QuotedMessage.class, "parent_msg_id");

    /**
     * typeConverterBlobConverter is an instance field, so this static column reaches it through
     * the QuotedMessage_Table instance that FlowManager.h returns for the class.
     */
    public static final c<a, byte[]> thumbnail = new c<>(QuotedMessage.class, "thumbnail", true, new c.a() {
        @Override
        public final h_2 a(Class<?> cls) {
            return ((QuotedMessage_Table) FlowManager.h(cls)).typeConverterBlobConverter;
        }
    });

    /**
     * Listed in the same order as the columns in the CREATE TABLE and INSERT SQL below.
     */
    public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{id, uuid, conversation_uuid, body, status, type, remote_qt_pin, file_extension, caption, parent_msg_id, thumbnail};

    /**
     * One converter per table instance, shared by reads, both write paths and the thumbnail column
     * callback.
     */
    public final BlobConverter typeConverterBlobConverter = new BlobConverter();

    public QuotedMessage_Table(e.l.a.a.b.c holder) {
        super(holder);
    }

    @Override
    public boolean a(Object obj, e.l.a.a.h.j.h_2 queryExecutor) {
        QuotedMessage quotedMessage = (QuotedMessage) obj;
        // Rows without an assigned id cannot be stored yet
        return quotedMessage.id > 0 && new y(new k_2<>(a0.Y4(), QuotedMessage.class), new s_2[]{getPrimaryConditionClause(quotedMessage)}).c(queryExecutor);
    }

    @Override
    public final Class<QuotedMessage> c() {
        return QuotedMessage.class;
    }

    @Override
    public q_2 d(Object obj) {
        return getPrimaryConditionClause((QuotedMessage) obj);
    }

    @Override
    public void f(i cursor, Object obj) {
        QuotedMessage quotedMessage = (QuotedMessage) obj;
        // Columns are looked up by name, so the order of these reads need not follow the table's
        // column order.
        quotedMessage.id = cursor.f("id");
        // uuid and caption are read through s with an extra empty-string argument, while the other
        // text columns are read through r.
        quotedMessage.setUuid(cursor.s("uuid", ""));

        int columnIndex;
        quotedMessage.conversationUuid = cursor.r("conversation_uuid");
        quotedMessage.body = cursor.r("body");
        quotedMessage.status = cursor.f("status");
        quotedMessage.type = cursor.f("type");
        quotedMessage.remoteQTPin = cursor.r("remote_qt_pin");
        // The file_extension column feeds the fileName field, and both write paths store fileName
        // back into that same column.
        quotedMessage.fileName = cursor.r("file_extension");
        quotedMessage.setCaption(cursor.s("caption", ""));
        quotedMessage.parentMsgId = cursor.r("parent_msg_id");
        // A missing thumbnail column (index -1) and a SQL NULL are handled alike: neither calls
        // getBlob, and the field takes whatever the converter's c returns for null.
        if ((columnIndex = cursor.getColumnIndex("thumbnail")) != -1 && !cursor.isNull(columnIndex)) {
            quotedMessage.thumbnail = cursor.getBlob(columnIndex);
        } else {
            quotedMessage.thumbnail = this.typeConverterBlobConverter.c(null);
        }
    }

    @Override
    public Object g() {
        return new QuotedMessage();
    }

    @Override
    public void h(g statement, Object obj) {
        // Only the id is bound, at position 1, which fits the single placeholder of the DELETE
        // text from r().
        statement.e(1, ((QuotedMessage) obj).id);
    }

    @Override
    public void i(g statement, Object obj, int index) {
        // Passes the caller's offset through unchanged; with index 0 the ten values land at
        // positions 1 to 10, the placeholders of the id-less INSERT from t().
        bindInsertValues(statement, (QuotedMessage) obj, index);
    }

    @Override
    public void j(g statement, Object obj) {
        QuotedMessage quotedMessage = (QuotedMessage) obj;
        // The id takes position 1 and the remaining values start at offset 1, filling positions 2
        // to 11 to match the eleven placeholders of the INSERT from p().
        statement.e(1, quotedMessage.id);
        bindInsertValues(statement, quotedMessage, 1);
    }

    @Override
    public void k(g statement, Object obj) {
        QuotedMessage quotedMessage = (QuotedMessage) obj;
        statement.e(1, quotedMessage.id);
        // A null uuid or caption is written as an empty string, here and in bindInsertValues, so
        // neither column receives null from this class.
        statement.b(2, quotedMessage.uuid != null ? quotedMessage.uuid : "");
        ((d) statement).k(3, quotedMessage.conversationUuid);
        ((d) statement).k(4, quotedMessage.body);
        statement.e(5, quotedMessage.status);
        statement.e(6, quotedMessage.type);
        ((d) statement).k(7, quotedMessage.remoteQTPin);
        ((d) statement).k(8, quotedMessage.fileName);
        statement.b(9, quotedMessage.caption != null ? quotedMessage.caption : "");
        ((d) statement).k(10, quotedMessage.parentMsgId);
        // The thumbnail is converted only when present; a null byte array leaves blobValue null,
        // so null is passed at position 11.
        d androidStatement = (d) statement;
        byte[] thumbnailBytes = quotedMessage.thumbnail;
        a blobValue = null;
        if (thumbnailBytes != null) {
            blobValue = this.typeConverterBlobConverter.a(thumbnailBytes);
        }
        androidStatement.i(11, blobValue != null ? blobValue.a : null);
        // Position 12 repeats the id for the WHERE `id`=? of the UPDATE from x(), after the eleven
        // SET values. Because both positions use the same field, this update cannot move a row to
        // a new id.
        statement.e(12, quotedMessage.id);
    }

    @Override
    public final e.l.a.a.f.i.c<QuotedMessage> l() {
        return new e.l.a.a.f.i.a<>();
    }

    @Override
    public Number o(Object obj) {
        return Integer.valueOf(((QuotedMessage) obj).id);
    }

    @Override
    public final String p() {
        return "INSERT INTO `quoted_messages`(`id`,`uuid`,`conversation_uuid`,`body`,`status`,`type`,`remote_qt_pin`,`file_extension`,`caption`,`parent_msg_id`,`thumbnail`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `quoted_messages`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT, `conversation_uuid` TEXT, `body` TEXT, `status` INTEGER, `type` INTEGER, `remote_qt_pin` TEXT, `file_extension` TEXT, `caption` TEXT, `parent_msg_id` TEXT, `thumbnail` BLOB)";
    }

    @Override
    public final String r() {
        return "DELETE FROM `quoted_messages` WHERE `id`=?";
    }

    @Override
    public final String t() {
        return "INSERT INTO `quoted_messages`(`uuid`,`conversation_uuid`,`body`,`status`,`type`,`remote_qt_pin`,`file_extension`,`caption`,`parent_msg_id`,`thumbnail`) VALUES (?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String v() {
        return "`quoted_messages`";
    }

    @Override
    public final String x() {
        return "UPDATE `quoted_messages` SET `id`=?,`uuid`=?,`conversation_uuid`=?,`body`=?,`status`=?,`type`=?,`remote_qt_pin`=?,`file_extension`=?,`caption`=?,`parent_msg_id`=?,`thumbnail`=? WHERE `id`=?";
    }

    /**
     * number.intValue() narrows the value, so a key beyond int range would wrap into the int id.
     */
    @Override
    public void C(Object obj, Number number) {
        ((QuotedMessage) obj).id = number.intValue();
    }

    /**
     * Writes the ten non-id columns at index+1 through index+10, so the caller decides whether an
     * id comes first; for example, index 1 gives positions 2 to 11.
     */
    public final void bindInsertValues(g statement, QuotedMessage quotedMessage, int index) {
        statement.b(index + 1, quotedMessage.uuid != null ? quotedMessage.uuid : "");
        ((d) statement).k(index + 2, quotedMessage.conversationUuid);
        ((d) statement).k(index + 3, quotedMessage.body);
        statement.e(index + 4, quotedMessage.status);
        statement.e(index + 5, quotedMessage.type);
        ((d) statement).k(index + 6, quotedMessage.remoteQTPin);
        ((d) statement).k(index + 7, quotedMessage.fileName);
        statement.b(index + 8, quotedMessage.caption != null ? quotedMessage.caption : "");
        ((d) statement).k(index + 9, quotedMessage.parentMsgId);
        d androidStatement = (d) statement;
        byte[] thumbnailBytes = quotedMessage.thumbnail;
        a blobValue = null;
        if (thumbnailBytes != null) {
            blobValue = this.typeConverterBlobConverter.a(thumbnailBytes);
        }
        androidStatement.i(index + 10, blobValue != null ? blobValue.a : null);
    }

    /**
     * Holds one AND-joined condition built from the id column and the message's id, so matching
     * ignores every other column.
     */
    public final q_2 getPrimaryConditionClause(QuotedMessage quotedMessage) {
        q_2 conditionGroup = new q_2();
        conditionGroup.E("AND", id.c(quotedMessage.id));
        return conditionGroup;
    }
}
