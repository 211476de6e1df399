/*
 * Maps a cursor row onto a MessageResult, which g creates empty, and binds MessageResult to six
 * column names through static fields. The columns read in f carry the same names as those fields.
 */
package com.gartanex.qtconnect.model.search;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.h.g;
import e.l.a.a.h.j.i;

public final class MessageResult_QueryTable extends g<MessageResult> {
  public static final b<Integer> id;

  public static final b<String> uuid;

  public static final b<String> conversationUuid;

  public static final b<String> snippet;

  public static final b<Long> timeCreation;

  public static final b<String> remoteQTPin;

  public MessageResult_QueryTable(final c holder) {
    super(holder);
  }

  @Override
  public final Class<MessageResult> c() {
    return MessageResult.class;
  }

  @Override
  public void f(i cursor, MessageResult model) {
    // The id goes straight into the messageId field rather than through a setter.
    model.messageId = cursor.f("id");
    model.setUuid(cursor.s("uuid", ""));
    model.setConversationUuid(cursor.s("conversationUuid", ""));
    // The snippet column fills the model's body, so the body holds whatever the query selected as
    // snippet.
    model.setBody(cursor.s("snippet", ""));
    model.setTimeCreation(cursor.m("timeCreation"));
    model.setRemoteQTPin(cursor.s("remoteQTPin", ""));
  }

  @Override
  public MessageResult g() {
    return new MessageResult();
  }

  static {
    id = new b<Integer>(MessageResult.class, "id");

    uuid = new b<String>(MessageResult.class, "uuid");

    conversationUuid = new b<String>(MessageResult.class, "conversationUuid");

    snippet = new b<String>(MessageResult.class, "snippet");

    timeCreation = new b<Long>(MessageResult.class, "timeCreation");

    remoteQTPin = new b<String>(MessageResult.class, "remoteQTPin");
  }
}
