/*
 * Passes seven table adapters to addModelAdapter and two query-model adapters to
 * addQueryModelAdapter, each built with this definition as its argument, then reports
 * QueryTestDatabase as the associated class, a fixed database name and version 1.
 */
package app.data;

import com.gartanex.qtconnect.model.AccessCredentials_Table;
import com.gartanex.qtconnect.model.CallLog_Table;
import com.gartanex.qtconnect.model.EncryptionKey_Table;
import com.gartanex.qtconnect.model.MqttCredentials_Table;
import com.gartanex.qtconnect.model.MqttQueryModel_QueryTable;
import com.gartanex.qtconnect.model.QuotedMessage_Table;
import com.gartanex.qtconnect.model.RelayResources_Table;
import com.gartanex.qtconnect.model.group.GroupReceipt_Table;

/** Definition of QueryTestDatabase, in the form of a generated database definition. */
public final class QueryTestDatabase_Database extends e.l.a.a.b.c {
    /**
     * Table adapters are added first and the two query-model adapters last; every adapter receives
     * this same definition.
     */
    public QueryTestDatabase_Database() {
        addModelAdapter(new AccessCredentials_Table(this));
        addModelAdapter(new CallLog_Table(this));
        addModelAdapter(new EncryptionKey_Table(this));
        addModelAdapter(new MqttCredentials_Table(this));
        addModelAdapter(new QuotedMessage_Table(this));
        addModelAdapter(new RelayResources_Table(this));
        addModelAdapter(new GroupReceipt_Table(this));
        addQueryModelAdapter(new MqttQueryModel_QueryTable(this));
        addQueryModelAdapter(new ParticipantSummaryAdapter(this));
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        // Points back to the QueryTestDatabase class, which has no members of its own.
        return QueryTestDatabase.class;
    }

    @Override
    public String getDatabaseName() {
        return "qtconnect";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }
}
