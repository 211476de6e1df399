/*
 * Maps GroupReceipt objects to rows of the group_receipt table. Each row holds a conversation
 * uuid, a uuid, a pin and two time values. Binding goes through bindReceiptValues, whose start
 * offset aligns its five columns with the id-less insert of t() and, with _id at index 1, with the
 * insert of p(). k repeats the same layout inline for the UPDATE in x(). The integer _id
 * identifies rows for delete, update and the existence check. The uuid and qt_pin pair must be
 * unique across the table.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class GroupReceipt_Table extends e_2 {
   /**
    * The column is named _id, while the object field it maps to is id.
    */
   public static final b<Integer> _id = new b(GroupReceipt.class, "_id");
   public static final b<String> conversation_uuid;
   public static final b<String> qt_pin;
   public static final a[] ALL_COLUMN_PROPERTIES;
   public static final b<Long> time_delivery;
   public static final b<Long> time_read;
   public static final b<String> uuid;

   public GroupReceipt_Table(c databaseHolder) {
      super(databaseHolder);
   }

   @Override
   public void C(Object entity, Number id) {
      ((GroupReceipt) entity).id = id.intValue();
   }

   // Binds every column after the id, beginning at index start + 1.
   public final void bindReceiptValues(g statement, GroupReceipt entity, int start) {
      // In all three text columns a null value is swapped for the empty string. Trace for start =
      // 0: conversation_uuid 1, uuid 2, qt_pin 3, time_delivery 4, time_read 5, matching t().
      String conversationUuid = entity.conversationUuid;
      if (conversationUuid != null) {
         statement.b(start + 1, conversationUuid);
      } else {
         statement.b(start + 1, "");
      }

      // The messageUuid field is stored in the column named uuid.
      String messageUuid = entity.messageUuid;
      if (messageUuid != null) {
         statement.b(start + 2, messageUuid);
      } else {
         statement.b(start + 2, "");
      }

      String qtPin = entity.qtPin;
      if (qtPin != null) {
         statement.b(start + 3, qtPin);
      } else {
         statement.b(start + 3, "");
      }

      d databaseStatement = (d) statement;
      databaseStatement.j(start + 4, entity.timeDelivered);
      databaseStatement.j(start + 5, entity.timeRead);
   }

   @Override
   public void i(g statement, Object model, int start) {
      bindReceiptValues(statement, (GroupReceipt) model, start);
   }

   @Override
   public void f(i cursor, Object model) {
      GroupReceipt receipt = (GroupReceipt) model;
      // Column and field names differ: _id fills id and uuid fills messageUuid.
      receipt.id = cursor.f("_id");
      receipt.conversationUuid = cursor.s("conversation_uuid", "");
      receipt.messageUuid = cursor.s("uuid", "");
      receipt.qtPin = cursor.s("qt_pin", "");
      receipt.timeDelivered = cursor.o("time_delivery", null);
      receipt.timeRead = cursor.o("time_read", null);
   }

   @Override
   public final String t() {
      // _id is left out, so AUTOINCREMENT assigns it.
      return "INSERT INTO `group_receipt`(`conversation_uuid`,`uuid`,`qt_pin`,`time_delivery`,`time_read`) VALUES (?,?,?,?,?)";
   }

   @Override
   public void h(g statement, Object entity) {
      statement.e(1, ((GroupReceipt) entity).id);
   }

   @Override
   public void j(g statement, Object model) {
      GroupReceipt receipt = (GroupReceipt) model;
      // Puts _id at 1 and the five values at 2 to 6, the order p() lists.
      statement.e(1, receipt.id);
      bindReceiptValues(statement, receipt, 1);
   }

   @Override
   public void k(g statement, Object entity) {
      GroupReceipt receipt = (GroupReceipt) entity;
      // Fills the seven placeholders of x(): _id at 1, the five values at 2 to 6, then _id again
      // at 7 for the WHERE clause.
      statement.e(1, receipt.id);
      String conversationUuid = receipt.conversationUuid;
      if (conversationUuid != null) {
         statement.b(2, conversationUuid);
      } else {
         statement.b(2, "");
      }

      String messageUuid = receipt.messageUuid;
      if (messageUuid != null) {
         statement.b(3, messageUuid);
      } else {
         statement.b(3, "");
      }

      String qtPin = receipt.qtPin;
      if (qtPin != null) {
         statement.b(4, qtPin);
      } else {
         statement.b(4, "");
      }

      d databaseStatement = (d) statement;
      databaseStatement.j(5, receipt.timeDelivered);
      databaseStatement.j(6, receipt.timeRead);
      statement.e(7, receipt.id);
   }

   @Override
   public final e.l.a.a.f.i.c<GroupReceipt> l() {
      return new e.l.a.a.f.i.a<>();
   }

   // A row counts as existing only for a positive id that is found in the table.
   @Override
   public boolean a(Object model, h_2 wrapper) {
      GroupReceipt receipt = (GroupReceipt) model;
      if (receipt.id > 0) {
         // Builds the query from a0.Y4(), GroupReceipt.class and the _id condition, and returns
         // the result of c(wrapper) on it.
         t_2 select = a0.Y4();
         k_2 from = new k_2<>(select, GroupReceipt.class);
         s_2[] conditions = {buildReceiptIdCondition(receipt)};
         if (new y(from, conditions).c(wrapper)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public Object g() {
      return new GroupReceipt();
   }

   public final q_2 buildReceiptIdCondition(GroupReceipt model) {
      q_2 conditionGroup = new q_2();
      // Holds one AND term comparing _id with model.id; used by the existence check and by d.
      conditionGroup.E("AND", _id.c(model.id));
      return conditionGroup;
   }

   @Override
   public final String q() {
      // Storing a second row with a uuid and qt_pin pair already present fails under ON CONFLICT
      // FAIL instead of replacing the older row.
      return "CREATE TABLE IF NOT EXISTS `group_receipt`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `conversation_uuid` TEXT, `uuid` TEXT, `qt_pin` TEXT, `time_delivery` INTEGER, `time_read` INTEGER, UNIQUE(`uuid`,`qt_pin`) ON CONFLICT FAIL)";
   }

   @Override
   public final Class<GroupReceipt> c() {
      return GroupReceipt.class;
   }

   @Override
   public final String r() {
      return "DELETE FROM `group_receipt` WHERE `_id`=?";
   }

   @Override
   public Number o(Object entity) {
      return ((GroupReceipt) entity).id;
   }

   @Override
   public final String p() {
      return "INSERT INTO `group_receipt`(`_id`,`conversation_uuid`,`uuid`,`qt_pin`,`time_delivery`,`time_read`) VALUES (?,?,?,?,?,?)";
   }

   @Override
   public q_2 d(Object model) {
      return buildReceiptIdCondition((GroupReceipt) model);
   }

   @Override
   public final String v() {
      return "`group_receipt`";
   }

   @Override
   public final String x() {
      return "UPDATE `group_receipt` SET `_id`=?,`conversation_uuid`=?,`uuid`=?,`qt_pin`=?,`time_delivery`=?,`time_read`=? WHERE `_id`=?";
   }

   static {
      conversation_uuid = new b(GroupReceipt.class, "conversation_uuid");
      uuid = new b(GroupReceipt.class, "uuid");
      qt_pin = new b(GroupReceipt.class, "qt_pin");
      time_delivery = new b(GroupReceipt.class, "time_delivery");
      time_read = new b(GroupReceipt.class, "time_read");
      // Lists the properties in the column order of p() and x(); assigned last so every entry is
      // already set.
      ALL_COLUMN_PROPERTIES = new a[]{_id, conversation_uuid, uuid, qt_pin, time_delivery, time_read};
   }
}
