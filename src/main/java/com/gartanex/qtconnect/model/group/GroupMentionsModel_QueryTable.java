/*
 * Builds GroupMentionsModel objects from query result rows. g() supplies a new instance, and f()
 * fills it through its setters from five named columns. The class has no SQL text of its own, so
 * it only reads rows produced by a query defined elsewhere.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.h.g;
import e.l.a.a.h.j.i;

public final class GroupMentionsModel_QueryTable extends g {
    public static final b<String> name = new b(GroupMentionsModel.class, "name");

    public static final b<String> qt_pin = new b(GroupMentionsModel.class, "qt_pin");

    public static final b<String> server_name = new b(GroupMentionsModel.class, "server_name");

    public static final b<String> profile_image_url = new b(GroupMentionsModel.class, "profile_image_url");

    public static final b<Boolean> participant_status = new b(GroupMentionsModel.class, "participant_status");


    public GroupMentionsModel_QueryTable(c databaseHolder) {
        super(databaseHolder);
    }

    @Override
    public final Class<GroupMentionsModel> c() {
        return GroupMentionsModel.class;
    }

    @Override
    public Object g() {
        return new GroupMentionsModel();
    }


    @Override
    public void f(i cursor, Object obj) {
        GroupMentionsModel attachment = (GroupMentionsModel) obj;
        attachment.setName(cursor.r("name"));
        attachment.setQtPin(cursor.r("qt_pin"));
        attachment.setServerName(cursor.r("server_name"));
        attachment.setProfileImageUrl(cursor.s("profile_image_url", ""));
        // A missing participant_status column (index -1) or a SQL NULL value gives false.
        // Otherwise the value read at that index is passed to the setter, so the setter is always
        // called.
        int participant_status_index = cursor.getColumnIndex("participant_status");
        if (participant_status_index != -1 && !cursor.isNull(participant_status_index)) {
            attachment.setParticipantStatus(cursor.d(participant_status_index));
        } else {
            attachment.setParticipantStatus(false);
        }
    }
}
