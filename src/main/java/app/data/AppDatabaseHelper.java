package app.data;

import com.gartanex.qtconnect.QTConnectApp;

import e.l.a.a.b.c;
import e.l.a.a.g.b;

public final class AppDatabaseHelper extends b {

    public AppDatabaseHelper(c databaseDefinition, e.l.a.a.h.j.f config) {
        super(databaseDefinition, config);
    }

    @Override
    public String b() {
        // Debug flavors use an empty key; every other flavor uses the application's database key.
        final boolean generateForDebugging =
            "playStore".equals("hockeyAppInternal") || "playStore".equals("development");

        // Both checks compare fixed strings and are false as written, so this returns databaseKey.
        // QTConnectApp.instance must already be set by then.
        return generateForDebugging ? "" : QTConnectApp.instance.databaseKey;
    }
}
