/*
 * Maps GroupParticipant objects to rows of the group_participant table and back. It supplies the
 * SQL for create, insert, update and delete, typed column properties for query building, and the
 * cursor reader f. Writing goes through bindParticipantValues, whose start offset lets one column
 * order serve both the insert without id (t) and the insert with id (p). k repeats that layout
 * inline for the 17-placeholder UPDATE of x. The two converters turn the membership card and the
 * byte-array fields into blob wrappers before binding. The integer id alone identifies a row for
 * the existence check, delete and update.
 */
package com.gartanex.qtconnect.model.group;

import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.BlobConverter;
import app.data.SignedPayloadConverter;
import app.group.packet.MembershipCard;

import e.l.a.a.c.h_2;
import e.l.a.a.d.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.a0.c;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class GroupParticipant_Table extends e_2 {
   public static final b<String> group_identity_key = new b(GroupParticipant.class, "group_identity_key");
   public static final b<Integer> id = new b(GroupParticipant.class, "id");
   public static final b<String> member_public_key = new b(GroupParticipant.class, "member_public_key");
   public static final b<String> qt_pin;
   /**
    * Used when binding the membership card and for the absent-or-NULL case on read; a stored card
    * is rebuilt in f by calling the MembershipCard constructor on the raw blob instead.
    */
   public final SignedPayloadConverter typeConverterMembershipCardConverter = new SignedPayloadConverter();
   public final BlobConverter typeConverterBlobConverter = new BlobConverter();
   /**
    * The converters are instance fields, so this static property reaches the BlobConverter by
    * casting the result of FlowManager.h for the model class to GroupParticipant_Table. Any other
    * type there throws ClassCastException. Being initialized at its declaration, it is already set
    * when the static block at the end runs.
    */
   public static final c<a, byte[]> feature_list = new c<>(GroupParticipant.class, "feature_list", true, new c.a() {
      @Override
      public h_2 a(Class<?> modelClass) {
         return ((GroupParticipant_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
      }
   });
   public static final b<Long> nextRetryAt;
   public static final b<Long> retryCount;
   public static final b<Boolean> admin;
   public static final c<a, MembershipCard> membership_card;
   public static final b<String> sender_id;
   public static final c<a, byte[]> permission;
   public static final b<Boolean> isForced;
   /**
    * Assigned at the end of the static block, in the same column order as the insert in p().
    */
   public static final e.l.a.a.f.f.a0.a[] ALL_COLUMN_PROPERTIES;
   public static final b<Integer> delivery_status;
   public static final b<String> unique_request_id;
   public static final b<String> admin_invite_id;
   public static final b<String> server_name;

   public GroupParticipant_Table(e.l.a.a.b.c databaseHolder) {
      super(databaseHolder);
   }

   @Override
   public final String v() {
      return "`group_participant`";
   }

   @Override
   public void C(Object entity, Number id) {
      ((GroupParticipant) entity).id = id.intValue();
   }

   @Override
   public final String p() {
      // Sixteen placeholders in table order; j fills them with the id at 1 and the remaining
      // fields at 2 to 16.
      return "INSERT INTO `group_participant`(`id`,`qt_pin`,`group_identity_key`,`member_public_key`,`permission`,`admin`,`server_name`,`membership_card`,`unique_request_id`,`sender_id`,`feature_list`,`retryCount`,`nextRetryAt`,`isForced`,`admin_invite_id`,`delivery_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public final String q() {
      // member_public_key is unique on its own, not together with group_identity_key. A second row
      // with a key already stored fails under ON CONFLICT FAIL, even when it belongs to another
      // group.
      return "CREATE TABLE IF NOT EXISTS `group_participant`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `qt_pin` TEXT, `group_identity_key` TEXT, `member_public_key` TEXT UNIQUE ON CONFLICT FAIL, `permission` BLOB, `admin` INTEGER, `server_name` TEXT, `membership_card` BLOB, `unique_request_id` TEXT, `sender_id` TEXT, `feature_list` BLOB, `retryCount` INTEGER, `nextRetryAt` INTEGER, `isForced` INTEGER, `admin_invite_id` TEXT, `delivery_status` INTEGER)";
   }

   // Binds every column after the id, beginning at index start + 1.
   public final void bindParticipantValues(g statement, GroupParticipant entity, int start) {
      // Trace for start = 0 (the t insert): qt_pin goes to 1, permission to 4, delivery_status to
      // 15. For start = 1 (j) every index shifts up by one, leaving 1 for the id.
      d databaseStatement = (d) statement;
      databaseStatement.k(start + 1, entity.QTPin);
      databaseStatement.k(start + 2, entity.groupIdentityKey);
      databaseStatement.k(start + 3, entity.memberPublicKey);
      byte[] permission = entity.permission;
      // A null byte array skips the converter, and a null wrapper from the converter also yields a
      // null argument for the blob slot; feature_list at start + 10 follows the same rule.
      a permissionBlob = permission != null ? typeConverterBlobConverter.a(permission) : null;
      databaseStatement.i(start + 4, permissionBlob != null ? permissionBlob.a : null);
      // The boolean becomes 1 or 0 for the INTEGER admin column; isForced at start + 13 is stored
      // the same way.
      databaseStatement.e(start + 5, entity.isAdmin ? 1L : 0L);
      String serverName = entity.serverName;
      // A null server name is swapped for the empty string before binding; sender_id and
      // admin_invite_id below are handled the same way.
      if (serverName != null) {
         databaseStatement.b(start + 6, serverName);
      } else {
         databaseStatement.b(start + 6, "");
      }

      MembershipCard membershipCard = entity.membershipCard;
      // The card goes through the SignedPayloadConverter, while permission and feature_list share
      // the BlobConverter.
      a membershipCardBlob = membershipCard != null ? typeConverterMembershipCardConverter.a(membershipCard) : null;
      databaseStatement.i(start + 7, membershipCardBlob != null ? membershipCardBlob.a : null);
      databaseStatement.k(start + 8, entity.uniqueRequestId);
      String senderId = entity.senderId;
      if (senderId != null) {
         databaseStatement.b(start + 9, senderId);
      } else {
         databaseStatement.b(start + 9, "");
      }

      byte[] featureList = entity.featureList;
      a featureListBlob = featureList != null ? typeConverterBlobConverter.a(featureList) : null;
      databaseStatement.i(start + 10, featureListBlob != null ? featureListBlob.a : null);
      databaseStatement.e(start + 11, entity.retryCount);
      databaseStatement.e(start + 12, entity.nextRetryAt);
      databaseStatement.e(start + 13, entity.isForced ? 1L : 0L);
      String adminInviteId = entity.adminInviteId;
      if (adminInviteId != null) {
         databaseStatement.b(start + 14, adminInviteId);
      } else {
         databaseStatement.b(start + 14, "");
      }

      databaseStatement.e(start + 15, entity.deliveryStatus);
   }

   @Override
   public void i(g statement, Object model, int start) {
      // With start = 0 the positions line up with the 15 placeholders of t(), which leaves id out.
      bindParticipantValues(statement, (GroupParticipant) model, start);
   }

   @Override
   public void f(i cursor, Object model) {
      // Blob and boolean columns are looked up by index first. getColumnIndex returns -1 when the
      // cursor lacks that column, so a narrower projection leaves those fields at their fallbacks
      // instead of failing.
      GroupParticipant participant = (GroupParticipant) model;
      participant.id = cursor.f("id");
      participant.QTPin = cursor.r("qt_pin");
      participant.groupIdentityKey = cursor.r("group_identity_key");
      participant.memberPublicKey = cursor.r("member_public_key");
      int permissionIndex = cursor.getColumnIndex("permission");
      // With no permission column or a NULL value the field is reset, like the other blob fields
      // below.
      if (permissionIndex != -1 && !cursor.isNull(permissionIndex)) {
         participant.permission = cursor.getBlob(permissionIndex);
      } else {
         participant.permission = typeConverterBlobConverter.c(null);
      }

      int adminIndex = cursor.getColumnIndex("admin");
      if (adminIndex != -1 && !cursor.isNull(adminIndex)) {
         participant.isAdmin = cursor.d(adminIndex);
      } else {
         participant.isAdmin = false;
      }

      participant.serverName = cursor.s("server_name", "");
      int membershipCardIndex = cursor.getColumnIndex("membership_card");
      if (membershipCardIndex != -1 && !cursor.isNull(membershipCardIndex)) {
         // The stored bytes are turned back into a card by the constructor, not by
         // typeConverterMembershipCardConverter. The byte layout that converter writes must
         // therefore be one this constructor accepts.
         byte[] blob = cursor.getBlob(membershipCardIndex);
         participant.membershipCard = new MembershipCard(blob, false);
      } else {
         // Only the absent-or-NULL case consults the converter, and it passes null.
         participant.membershipCard = typeConverterMembershipCardConverter.c(null);
      }

      participant.uniqueRequestId = cursor.r("unique_request_id");
      participant.senderId = cursor.s("sender_id", "");
      int featureListIndex = cursor.getColumnIndex("feature_list");
      if (featureListIndex != -1 && !cursor.isNull(featureListIndex)) {
         participant.featureList = cursor.getBlob(featureListIndex);
      } else {
         participant.featureList = typeConverterBlobConverter.c(null);
      }

      participant.retryCount = cursor.n("retryCount", 0L);
      participant.nextRetryAt = cursor.m("nextRetryAt");
      int isForcedIndex = cursor.getColumnIndex("isForced");
      if (isForcedIndex != -1 && !cursor.isNull(isForcedIndex)) {
         participant.isForced = cursor.d(isForcedIndex);
      } else {
         participant.isForced = false;
      }

      participant.adminInviteId = cursor.s("admin_invite_id", "");
      participant.deliveryStatus = cursor.f("delivery_status");
   }

   @Override
   public final String t() {
      // The id column is left out, so AUTOINCREMENT assigns it.
      return "INSERT INTO `group_participant`(`qt_pin`,`group_identity_key`,`member_public_key`,`permission`,`admin`,`server_name`,`membership_card`,`unique_request_id`,`sender_id`,`feature_list`,`retryCount`,`nextRetryAt`,`isForced`,`admin_invite_id`,`delivery_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public void h(g statement, Object entity) {
      // Binds only the id, for the single placeholder of the DELETE in r().
      statement.e(1, ((GroupParticipant) entity).id);
   }

   @Override
   public void j(g statement, Object model) {
      GroupParticipant participant = (GroupParticipant) model;
      // Puts the id at 1 and the other fifteen columns at 2 to 16, the order p() lists.
      statement.e(1, participant.id);
      bindParticipantValues(statement, participant, 1);
   }

   @Override
   public void k(g statement, Object entity) {
      GroupParticipant participant = (GroupParticipant) entity;
      // Fills all seventeen placeholders of x(). The sixteen SET values take the positions
      // bindParticipantValues(statement, participant, 1) would give them. The id is bound again at
      // 17 for the WHERE clause.
      statement.e(1, participant.id);
      d databaseStatement = (d) statement;
      databaseStatement.k(2, participant.QTPin);
      databaseStatement.k(3, participant.groupIdentityKey);
      databaseStatement.k(4, participant.memberPublicKey);
      byte[] permission = participant.permission;
      a permissionBlob = permission != null ? typeConverterBlobConverter.a(permission) : null;
      databaseStatement.i(5, permissionBlob != null ? permissionBlob.a : null);
      statement.e(6, participant.isAdmin ? 1L : 0L);
      String serverName = participant.serverName;
      if (serverName != null) {
         statement.b(7, serverName);
      } else {
         statement.b(7, "");
      }

      MembershipCard membershipCard = participant.membershipCard;
      a membershipCardBlob = membershipCard != null ? typeConverterMembershipCardConverter.a(membershipCard) : null;
      databaseStatement.i(8, membershipCardBlob != null ? membershipCardBlob.a : null);
      databaseStatement.k(9, participant.uniqueRequestId);
      String senderId = participant.senderId;
      if (senderId != null) {
         statement.b(10, senderId);
      } else {
         statement.b(10, "");
      }

      byte[] featureList = participant.featureList;
      a featureListBlob = featureList != null ? typeConverterBlobConverter.a(featureList) : null;
      databaseStatement.i(11, featureListBlob != null ? featureListBlob.a : null);
      statement.e(12, participant.retryCount);
      statement.e(13, participant.nextRetryAt);
      statement.e(14, participant.isForced ? 1L : 0L);
      String adminInviteId = participant.adminInviteId;
      if (adminInviteId != null) {
         statement.b(15, adminInviteId);
      } else {
         statement.b(15, "");
      }

      statement.e(16, participant.deliveryStatus);
      // This is the same id as at index 1, so the UPDATE sets id to its current value and finds
      // the row by it.
      statement.e(17, participant.id);
   }

   @Override
   public final String r() {
      return "DELETE FROM `group_participant` WHERE `id`=?";
   }

   @Override
   public final String x() {
      return "UPDATE `group_participant` SET `id`=?,`qt_pin`=?,`group_identity_key`=?,`member_public_key`=?,`permission`=?,`admin`=?,`server_name`=?,`membership_card`=?,`unique_request_id`=?,`sender_id`=?,`feature_list`=?,`retryCount`=?,`nextRetryAt`=?,`isForced`=?,`admin_invite_id`=?,`delivery_status`=? WHERE `id`=?";
   }

   // A row counts as existing only for a positive id that is found in the table.
   @Override
   public boolean a(Object model, e.l.a.a.h.j.h_2 wrapper) {
      GroupParticipant participant = (GroupParticipant) model;
      if (participant.id > 0) {
         // Builds the query from a0.Y4(), GroupParticipant.class and buildIdCondition, and returns
         // the result of c(wrapper) on it.
         t_2 select = a0.Y4();
         k_2 from = new k_2<>(select, GroupParticipant.class);
         s_2[] conditions = {buildIdCondition(participant)};
         if (new y(from, conditions).c(wrapper)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public final e.l.a.a.f.i.c<GroupParticipant> l() {
      return new e.l.a.a.f.i.a<>();
   }

   public final q_2 buildIdCondition(GroupParticipant model) {
      // Holds one AND term comparing the id column with model.id; shared by the existence check
      // and d.
      q_2 conditionGroup = new q_2();
      conditionGroup.E("AND", id.c(model.id));
      return conditionGroup;
   }

   @Override
   public final Class<GroupParticipant> c() {
      return GroupParticipant.class;
   }

   @Override
   public Object g() {
      return new GroupParticipant();
   }

   @Override
   public Number o(Object entity) {
      return ((GroupParticipant) entity).id;
   }

   @Override
   public q_2 d(Object model) {
      return buildIdCondition((GroupParticipant) model);
   }

   static {
      // Static initializers run in textual order. The four properties assigned at their
      // declarations are already set here, and every property is assigned before the array below
      // is built.
      qt_pin = new b(GroupParticipant.class, "qt_pin");
      permission = new c<>(GroupParticipant.class, "permission", true, new c.a() {
         @Override
         public h_2 a(Class<?> modelClass) {
            return ((GroupParticipant_Table) FlowManager.h(modelClass)).typeConverterBlobConverter;
         }
      });
      admin = new b(GroupParticipant.class, "admin");
      server_name = new b(GroupParticipant.class, "server_name");
      membership_card = new c<>(GroupParticipant.class, "membership_card", true, new c.a() {
         @Override
         public h_2 a(Class<?> modelClass) {
            return ((GroupParticipant_Table) FlowManager.h(modelClass)).typeConverterMembershipCardConverter;
         }
      });
      unique_request_id = new b(GroupParticipant.class, "unique_request_id");
      sender_id = new b(GroupParticipant.class, "sender_id");
      retryCount = new b(GroupParticipant.class, "retryCount");
      nextRetryAt = new b(GroupParticipant.class, "nextRetryAt");
      isForced = new b(GroupParticipant.class, "isForced");
      admin_invite_id = new b(GroupParticipant.class, "admin_invite_id");
      delivery_status = new b(GroupParticipant.class, "delivery_status");
      // Lists the properties in the column order of p() and x(), from id to delivery_status; built
      // last so no entry is still null.
      ALL_COLUMN_PROPERTIES = new e.l.a.a.f.f.a0.a[]{id, qt_pin, group_identity_key, member_public_key, permission, admin, server_name, membership_card, unique_request_id, sender_id, feature_list, retryCount, nextRetryAt, isForced, admin_invite_id, delivery_status};
   }
}
