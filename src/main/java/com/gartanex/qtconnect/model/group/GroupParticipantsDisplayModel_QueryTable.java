/*
 * Fills GroupParticipantsDisplayModel objects from a query result, reading each column by its
 * literal name. It also exposes a typed property for each of the seven result columns. g() makes a
 * starting instance that f then fills from the cursor.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.h.g;
import e.l.a.a.h.j.i;

public final class GroupParticipantsDisplayModel_QueryTable extends g {
   public static final b<Boolean> is_admin;
   public static final b<String> member_public_key;
   public static final b<Boolean> participant_status;
   public static final b<String> profileUrl;
   public static final b<String> qt_pin;
   public static final b<String> server_name;
   public static final b<String> name;

   public GroupParticipantsDisplayModel_QueryTable(c databaseHolder) {
      super(databaseHolder);
   }

   @Override
   public void f(i cursor, Object model) {
      GroupParticipantsDisplayModel displayModel = (GroupParticipantsDisplayModel) model;
      displayModel.name = cursor.r("name");
      displayModel.qtPin = cursor.r("qt_pin");
      displayModel.profileUrl = cursor.s("profileUrl", "");
      // is_admin feeds the admin field and participant_status feeds hasPending. Each is false when
      // its column is absent from the result or holds NULL.
      int adminIndex = cursor.getColumnIndex("is_admin");
      if (adminIndex != -1 && !cursor.isNull(adminIndex)) {
         displayModel.admin = cursor.d(adminIndex);
      } else {
         displayModel.admin = false;
      }

      displayModel.serverName = cursor.r("server_name");
      displayModel.memberPublicKey = cursor.r("member_public_key");
      int statusIndex = cursor.getColumnIndex("participant_status");
      if (statusIndex != -1 && !cursor.isNull(statusIndex)) {
         displayModel.hasPending = cursor.d(statusIndex);
      } else {
         displayModel.hasPending = false;
      }
   }

   @Override
   public final Class<GroupParticipantsDisplayModel> c() {
      return GroupParticipantsDisplayModel.class;
   }

   @Override
   public Object g() {
      // Starting instance built from fixed arguments: nulls, one empty string and two false
      // values.
      return new GroupParticipantsDisplayModel(null, null, "", false, null, null, false);
   }

   static {
      // f reads columns by literal strings rather than through these properties.
      name = new b(GroupParticipantsDisplayModel.class, "name");
      qt_pin = new b(GroupParticipantsDisplayModel.class, "qt_pin");
      profileUrl = new b(GroupParticipantsDisplayModel.class, "profileUrl");
      is_admin = new b(GroupParticipantsDisplayModel.class, "is_admin");
      server_name = new b(GroupParticipantsDisplayModel.class, "server_name");
      member_public_key = new b(GroupParticipantsDisplayModel.class, "member_public_key");
      participant_status = new b(GroupParticipantsDisplayModel.class, "participant_status");
   }
}
