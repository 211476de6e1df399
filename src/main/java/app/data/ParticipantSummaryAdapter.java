/*
 * Maps cursor rows onto ParticipantSummary objects. g returns an empty instance, f fills it from
 * cursor calls keyed by column name, and c reports the model class. The static block builds one b
 * per column name at class load and keeps none of them.
 */
package app.data;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;

public final class ParticipantSummaryAdapter extends e.l.a.a.h.g {
    static {
        new b(ParticipantSummary.class, "name");
        new b(ParticipantSummary.class, "_id");
        new b(ParticipantSummary.class, "group_identity_key");
        new b(ParticipantSummary.class, "message_uuid");
        new b(ParticipantSummary.class, "qt_pin");
        new b(ParticipantSummary.class, "time_delivery");
        new b(ParticipantSummary.class, "time_read");
        new b(ParticipantSummary.class, "profile_image_url");
    }

    public ParticipantSummaryAdapter(c dbInstance) {
        super(dbInstance);
    }

    @Override
    public final Class<ParticipantSummary> c() {
        return ParticipantSummary.class;
    }

    @Override
    public Object g() {
        return new ParticipantSummary();
    }

    @Override
    public void f(e.l.a.a.h.j.i cursor, Object obj) {
        ParticipantSummary model = (ParticipantSummary) obj;
        model.name = cursor.r("name");
        // The values read for _id, group_identity_key and message_uuid are discarded; no field of
        // the model stores them.
        cursor.f("_id");

        cursor.s("group_identity_key", "");
        cursor.s("message_uuid", "");

        String qtPin = cursor.s("qt_pin", "");
        model.qtPin = qtPin;

        model.timeDelivery = cursor.o("time_delivery", null);
        model.timeRead = cursor.o("time_read", null);
        model.profileImageUrl = cursor.r("profile_image_url");
    }
}
