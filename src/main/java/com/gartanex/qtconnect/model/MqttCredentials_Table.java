/*
 * Maps MqttCredentials to the three-column `mqtt_credential` table, supplying its create, insert,
 * update and delete SQL and binding or reading the id, private channel and private key. The id is
 * a plain INTEGER PRIMARY KEY that i binds from the model rather than an AUTOINCREMENT column, so
 * the caller supplies it. A null channel or key is written as "" and read back with "" passed as
 * the second cursor argument.
 */
package com.gartanex.qtconnect.model;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.q_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.e_2;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class MqttCredentials_Table extends e_2 {

    public static final b <Integer> id = new b <Integer>(MqttCredentials.class, "id");

    public static final b <String> private_channel = new b <String>(MqttCredentials.class, "private_channel");

    public static final b <String> private_key = new b <String>(MqttCredentials.class, "private_key");

    public static final a[] ALL_COLUMN_PROPERTIES = new a[]{id, private_channel, private_key};

    public MqttCredentials_Table(c holder) {
        super(holder);
    }

    @Override
    public final Class <MqttCredentials> c() {
        return MqttCredentials.class;
    }

    @Override
    public final String v() {
        return "`mqtt_credential`";
    }

    public final q_2 d(MqttCredentials model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object model) {
        return d((MqttCredentials) model);
    }

    /**
     * No id > 0 guard here: the existence query filtered by d(model) runs for every model,
     * including one whose id is 0.
     */
    @Override
    public boolean a(Object o, h_2 executor) {
        MqttCredentials model = (MqttCredentials) o;
        return new y(new k_2<>(a0.Y4(), MqttCredentials.class), new s_2[]{d(model)}).c(executor);

    }

    /**
     * Position 1 matches the single placeholder in the DELETE of r.
     */
    @Override
    public void h(g statement, Object model) {
        statement.e(1, ((MqttCredentials) model).id);
    }

    @Override
    public final String p() {
        return "INSERT INTO `mqtt_credential`(`id`,`private_channel`,`private_key`) VALUES (?,?,?)";
    }

    /**
     * With start 0 the three values land at positions 1 through 3 for the INSERT of p, and the id
     * is among them because no column generates it.
     */
    @Override
    public void i(g statement, Object o, int start) {
        MqttCredentials model = (MqttCredentials) o;
        statement.e(start + 1, model.id);

        if (model.privateChannel != null) {
            statement.b(start + 2, model.privateChannel);
        } else {
            statement.b(start + 2, "");
        }

        if (model.mqttPrivateKey != null) {
            statement.b(start + 3, model.mqttPrivateKey);
        } else {
            statement.b(start + 3, "");
        }
    }

    /**
     * Binds the id twice, at 1 for SET and at 4 for the WHERE of x, so an update matches and keeps
     * the model's own id; id 7 gives SET id=7 … WHERE id=7.
     */
    @Override
    public void k(g statement, Object o) {
        MqttCredentials model = (MqttCredentials) o;
        statement.e(1, model.id);

        if (model.privateChannel != null) {
            statement.b(2, model.privateChannel);
        } else {
            statement.b(2, "");
        }

        if (model.mqttPrivateKey != null) {
            statement.b(3, model.mqttPrivateKey);
        } else {
            statement.b(3, "");
        }
        statement.e(4, model.id);
    }

    @Override
    public final String x() {
        return "UPDATE `mqtt_credential` SET `id`=?,`private_channel`=?,`private_key`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `mqtt_credential` WHERE `id`=?";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `mqtt_credential`(`id` INTEGER, `private_channel` TEXT, `private_key` TEXT, PRIMARY KEY(`id`))";
    }

    /**
     * Reads all three columns by name, so f works whatever order the cursor returns them in.
     */
    @Override
    public void f(i cursor, Object o) {
        MqttCredentials model = (MqttCredentials) o;
        model.id = cursor.f("id");

        model.privateChannel = cursor.s("private_channel", "");

        model.mqttPrivateKey = cursor.s("private_key", "");
    }

    @Override
    public Object g() {
        return new MqttCredentials();
    }
}
