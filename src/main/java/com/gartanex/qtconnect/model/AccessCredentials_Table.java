/*
 * Maps AccessCredentials objects to rows of the `access_credentials` table, keyed by an integer
 * id. The static column properties and the SQL strings list the same four columns in the same
 * order, and each binding method puts model fields at placeholder positions that follow that
 * order. f copies a row back into a model by column name, and the id condition from
 * getPrimaryKeyWhere backs both a and d.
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
import e.l.a.a.h.j.d;
import e.l.a.a.h.j.g;
import e.l.a.a.h.j.h_2;
import e.l.a.a.h.j.i;

import k.a0.a0;

public final class AccessCredentials_Table extends e_2 {
    /**
     * Primary Key
     */
    public static final b<Integer> id =
            new b(AccessCredentials.class, "id");

    public static final b<String> relay_access_certificate =
            new b(AccessCredentials.class, "relay_access_certificate");

    public static final b<String> ca_certificate =
            new b(AccessCredentials.class, "ca_certificate");

    public static final b<String> client_cert =
            new b(AccessCredentials.class, "client_cert");

    /**
     * Kept in the same order as the SQL column lists; a new column has to be added here, in all
     * four statements and in the binding and reading methods together.
     */
    public static final a[] ALL_COLUMN_PROPERTIES = {id, relay_access_certificate, ca_certificate, client_cert};

    public AccessCredentials_Table(c holder) {
        super(holder);
    }

    @Override
    public final Class<AccessCredentials> c() {
        return AccessCredentials.class;
    }

    @Override
    public final String v() {
        return "`access_credentials`";
    }

    @Override
    public final String q() {
        return "CREATE TABLE IF NOT EXISTS `access_credentials`(`id` INTEGER, `relay_access_certificate` TEXT, `ca_certificate` TEXT, `client_cert` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String p() {
        return "INSERT INTO `access_credentials`(`id`,`relay_access_certificate`,`ca_certificate`,`client_cert`) VALUES (?,?,?,?)";
    }

    @Override
    public final String x() {
        return "UPDATE `access_credentials` SET `id`=?,`relay_access_certificate`=?,`ca_certificate`=?,`client_cert`=? WHERE `id`=?";
    }

    @Override
    public final String r() {
        return "DELETE FROM `access_credentials` WHERE `id`=?";
    }

    /**
     * Values go to start+1 through start+4; with start 0 they fill the INSERT's four placeholders,
     * and a start of 2 shifts them to 3 through 6.
     */
    @Override
    public void i(g st, Object o, int start) {
        AccessCredentials model = (AccessCredentials) o;
        st.e(1 + start, model.id);
        // The text columns are set through the d view of the same statement, so a st that is not a
        // d throws ClassCastException here.
        d statement = (d) st;
        statement.k(2 + start, model.relayAccessCertificate);
        statement.k(3 + start, model.caCertificate);
        statement.k(4 + start, model.clientCert);
    }

    @Override
    public void h(g st, Object o) {
        st.e(1, ((AccessCredentials) o).id);
    }

    /**
     * SET takes placeholders 1 to 4 and the WHERE id takes 5; both id slots get model.id, so an
     * update keeps the row's key.
     */
    @Override
    public void k(g st, Object o) {
        AccessCredentials model = (AccessCredentials) o;
        st.e(1, model.id);
        d statement = (d) st;
        statement.k(2, model.relayAccessCertificate);
        statement.k(3, model.caCertificate);
        statement.k(4, model.clientCert);
        st.e(5, model.id);
    }

    @Override
    public boolean a(Object o, h_2 wrapper) {
        AccessCredentials model = (AccessCredentials) o;
        k_2 from = new k_2<>(a0.Y4(), AccessCredentials.class);
        return new y(from, new s_2[]{getPrimaryKeyWhere(model)}).c(wrapper);
    }

    /**
     * Every field is overwritten from its named column, so none of the model's earlier values
     * survive.
     */
    @Override
    public void f(i cursor, Object o) {
        AccessCredentials model = (AccessCredentials) o;
        model.id = cursor.f("id");
        model.relayAccessCertificate = cursor.r("relay_access_certificate");
        model.caCertificate = cursor.r("ca_certificate");
        model.clientCert = cursor.r("client_cert");
    }

    /**
     * One AND condition on id equal to model.id, shared by a and d so both match the same single
     * row.
     */
    public final q_2 getPrimaryKeyWhere(AccessCredentials model) {
        q_2 clause = new q_2();
        clause.E("AND", id.c(model.id));
        return clause;
    }

    @Override
    public q_2 d(Object o) {
        return getPrimaryKeyWhere((AccessCredentials) o);
    }

    @Override
    public Object g() {
        return new AccessCredentials();
    }
}
