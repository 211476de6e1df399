/*
 * Maps a cursor row onto a SenderModel and supplies an empty one (name "", server false) to be
 * filled. The static fields bind SenderModel to the column names "name" and "server", the same
 * names f reads.
 */
package com.gartanex.qtconnect.model.group;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.h.g;
import e.l.a.a.h.j.i;

public final class SenderModel_QueryTable extends g<SenderModel> {
  public static final b<String> name;

  public static final b<Boolean> server;

  public SenderModel_QueryTable(final c holder) {
    super(holder);
  }

  @Override
  public final Class<SenderModel> c() {
    return SenderModel.class;
  }

  @Override
  public void f(i cursor, SenderModel model) {
    model.setName(cursor.s("name", ""));
    int index_server = cursor.getColumnIndex("server");
    // A missing column (index -1) and a SQL null both leave server false.
    if (index_server != -1 && !cursor.isNull(index_server)) {
      model.setServer(cursor.d(index_server));
    } else {
      model.setServer(false);
    }
  }

  @Override
  public SenderModel g() {
    return new SenderModel("", false);
  }

  static {
    name = new b<String>(SenderModel.class, "name");

    server = new b<Boolean>(SenderModel.class, "server");
  }
}
