/*
 * Maps RelayResources objects to and from the SQLite table `servers_info`, whose id is an INTEGER
 * primary key not declared AUTOINCREMENT. The five text columns hold the TCP relay, UDP relay,
 * MQTT, media and group API server strings. These are read by column name and written with null
 * replaced by an empty string. a() and d() both rely on getPrimaryConditionClause, which matches
 * rows on id alone.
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

public final class RelayResources_Table extends e_2 {
    public static final b<Integer> id = new b<>(RelayResources.class, "id");

    public static final b<String> tcp_relays = new b<>(RelayResources.class, "tcp_relays");

    public static final b<String> udp_relays = new b<>(RelayResources.class, "udp_relays");

    public static final b<String> mqtt_servers = new b<>(RelayResources.class, "mqtt_servers");

    public static final b<String> media_servers = new b<>(RelayResources.class, "media_servers");

    public static final b<String> group_api_servers = new b<>(RelayResources.class, "group_api_servers");

    /**
     * Same order as the columns in the CREATE TABLE and INSERT SQL.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = new a[]{id, tcp_relays, udp_relays, mqtt_servers, media_servers, group_api_servers};


    public RelayResources_Table(c holder) {
        super(holder);
    }

    @Override
    public boolean a(Object obj, h_2 queryExecutor) {
        // Unlike QuotedMessage_Table, this builds the primary-key query for any id, including zero
        // and negative values.
        return new y(new k_2<>(a0.Y4(), RelayResources.class), new s_2[]{getPrimaryConditionClause((RelayResources) obj)}).c(queryExecutor);
    }

    @Override
    public final Class<RelayResources> c() {
        return RelayResources.class;
    }

    @Override
    public q_2 d(Object obj) {
        return getPrimaryConditionClause((RelayResources) obj);
    }

    @Override
    public void f(i cursor, Object obj) {
        RelayResources relayResources = (RelayResources) obj;
        relayResources.id = cursor.f("id");

        // Each server string is read through s with an empty-string argument; the write paths
        // below store empty strings in place of null.
        relayResources.tcpRelay = cursor.s("tcp_relays", "");
        relayResources.udpRelay = cursor.s("udp_relays", "");
        relayResources.mqttServer = cursor.s("mqtt_servers", "");
        relayResources.mediaServer = cursor.s("media_servers", "");
        relayResources.groupApiServer = cursor.s("group_api_servers", "");
    }

    @Override
    public Object g() {
        // The new instance is built with 1 as the first constructor argument, empty strings for
        // the next five arguments and null for the last five.
        return new RelayResources(1, "", "", "", "", "", null, null, null, null, null);
    }

    @Override
    public void h(g statement, Object obj) {
        statement.e(1, ((RelayResources) obj).id);
    }

    @Override
    public void i(g statement, Object obj, int index) {
        RelayResources relayResources = (RelayResources) obj;
        // The id is part of this binding: with index 0 it lands at position 1 and the five strings
        // at positions 2 to 6, matching the six placeholders of the INSERT from p().
        statement.e(index + 1, relayResources.id);

        statement.b(index + 2, relayResources.tcpRelay != null ? relayResources.tcpRelay : "");
        statement.b(index + 3, relayResources.udpRelay != null ? relayResources.udpRelay : "");
        statement.b(index + 4, relayResources.mqttServer != null ? relayResources.mqttServer : "");
        statement.b(index + 5, relayResources.mediaServer != null ? relayResources.mediaServer : "");
        statement.b(index + 6, relayResources.groupApiServer != null ? relayResources.groupApiServer : "");
    }

    @Override
    public void k(g statement, Object obj) {
        RelayResources relayResources = (RelayResources) obj;
        statement.e(1, relayResources.id);
        // Null server strings are replaced by this empty string, as in i().
        String str = "";
        statement.b(2, relayResources.tcpRelay != null ? relayResources.tcpRelay : str);
        statement.b(3, relayResources.udpRelay != null ? relayResources.udpRelay : str);
        statement.b(4, relayResources.mqttServer != null ? relayResources.mqttServer : str);
        statement.b(5, relayResources.mediaServer != null ? relayResources.mediaServer : str);
        statement.b(6, relayResources.groupApiServer != null ? relayResources.groupApiServer : str);
        // Position 7 fills the WHERE `id`=? of the UPDATE from x() after six SET values. Both
        // positions read the same field, so this update never moves a row to a new id.
        statement.e(7, relayResources.id);
    }

    @Override
    public final String p() {
        return "INSERT INTO `servers_info`(`id`,`tcp_relays`,`udp_relays`,`mqtt_servers`,`media_servers`,`group_api_servers`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `servers_info`(`id` INTEGER, `tcp_relays` TEXT, `udp_relays` TEXT, `mqtt_servers` TEXT, `media_servers` TEXT, `group_api_servers` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String r() {
        return "DELETE FROM `servers_info` WHERE `id`=?";
    }

    @Override
    public final String v() {
        return "`servers_info`";
    }

    @Override
    public final String x() {
        return "UPDATE `servers_info` SET `id`=?,`tcp_relays`=?,`udp_relays`=?,`mqtt_servers`=?,`media_servers`=?,`group_api_servers`=? WHERE `id`=?";
    }

    /**
     * Holds one AND-joined condition built from the id column and this object's id.
     */
    public final q_2 getPrimaryConditionClause(RelayResources relayResources) {
        q_2 conditionGroup = new q_2();
        conditionGroup.E("AND", id.c(relayResources.id));
        return conditionGroup;
    }
}
