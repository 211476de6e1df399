/*
 * Reads rows of a query result into MqttQueryModel objects, with no table SQL or write bindings of
 * its own. The eight static properties name the result columns; g creates a new model and f copies
 * each column into a given model by name. The three certificate columns are read through r, while
 * the user name, password, broadcast topic, private channel and private key are read through s
 * with "" as the second argument, as MqttCredentials_Table does for its columns of the same names.
 */
package com.gartanex.qtconnect.model;

import e.l.a.a.b.c;
import e.l.a.a.f.f.a0.b;
import e.l.a.a.h.g;
import e.l.a.a.h.j.i;

public final class MqttQueryModel_QueryTable extends g {

    public static final b <String> relay_access_certificate = new b <String>(MqttQueryModel.class, "relay_access_certificate");

    public static final b <String> ca_certificate = new b <String>(MqttQueryModel.class, "ca_certificate");

    public static final b <String> client_cert = new b <String>(MqttQueryModel.class, "client_cert");

    public static final b <String> mqtt_user_name = new b <String>(MqttQueryModel.class, "mqtt_user_name");

    public static final b <String> mqtt_password = new b <String>(MqttQueryModel.class, "mqtt_password");

    public static final b <String> broadcast_topic = new b <String>(MqttQueryModel.class, "broadcast_topic");

    public static final b <String> private_channel = new b <String>(MqttQueryModel.class, "private_channel");

    public static final b <String> private_key = new b <String>(MqttQueryModel.class, "private_key");

    public MqttQueryModel_QueryTable(c holder) {
        super(holder);
    }

    @Override
    public final Class <MqttQueryModel> c() {
        return MqttQueryModel.class;
    }

    /**
     * Columns are matched by name, so a query feeding this table has to produce columns named
     * exactly as the properties above.
     */
    @Override
    public void f(i cursor, Object o) {
        MqttQueryModel model = (MqttQueryModel) o;
        model.relayAccessCertificate = cursor.r("relay_access_certificate");

        model.caCertificate = cursor.r("ca_certificate");

        model.clientCert = cursor.r("client_cert");

        model.mqttUserName = cursor.s("mqtt_user_name", "");

        model.mqttPassword = cursor.s("mqtt_password", "");

        model.broadcastTopic = cursor.s("broadcast_topic", "");

        model.privateChannel = cursor.s("private_channel", "");

        model.mqttPrivateKey = cursor.s("private_key", "");
    }

    @Override
    public Object g() {
        return new MqttQueryModel();
    }
}
