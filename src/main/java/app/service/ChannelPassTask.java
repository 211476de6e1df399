/*
 * Stores the membership card that answers a pending channel pass request and then re-arms the
 * group job. The pending ChannelPassRequest is found by requestID; without a match the task ends.
 * Otherwise, inside a transaction on the DatabaseMigrations database, it looks for a stored
 * ChannelPassResponse with the same group identity key and qTPin, hands the request to g().m, and
 * passes the new response to g().A unless a stored one carries a card at least as new. After the
 * transaction, GroupDataService.jobStartRunnable is queued to run 3000 ms later.
 */
package app.service;

import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.model.group.ChannelPassResponse;
import com.gartanex.qtconnect.model.group.ChannelPassResponse_Table;
import com.gartanex.qtconnect.services.GroupDataService;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.data.DatabaseMigrations;
import app.group.packet.MembershipCard;

import e.l.a.a.b.f;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;
import e.l.a.a.h.j.h_2;

import java.util.Objects;

public final class ChannelPassTask implements Runnable {
    public final ChannelPassRequest request;
    public final MembershipCard membershipCard;

    public ChannelPassTask(ChannelPassRequest request, MembershipCard membershipCard) {
        this.request = request;
        this.membershipCard = membershipCard;
    }

    @Override
    public final void run() {
        GroupDataService instance = GroupDataService.instance;
        String requestId = request.requestID;
        // A null requestID throws NullPointerException before any query runs.
        Objects.requireNonNull(requestId);
        MembershipCard membershipCard = this.membershipCard;
        a[] iPropertyArr = new a[0];
        t_2 select = new t_2(iPropertyArr);
        k_2 query = new k_2<>(select, ChannelPassRequest.class);
        s_2[] conditions = {ChannelPassRequest_Table.request_id.c(requestId)};
        ChannelPassRequest pendingRequest = (ChannelPassRequest) new y(query, conditions).p();
        if (pendingRequest != null) {
            ChannelPassResponse response = new ChannelPassResponse(0, pendingRequest.identityKey, pendingRequest.qTPin, membershipCard);
            h_2 e = FlowManager.e(DatabaseMigrations.class).i();
            // e.b() runs first, e.e() only after every step succeeds, and e.a() in the finally
            // block runs even when a step throws.
            try {
                e.b();
                a[] propertyArray = new a[0];
                t_2 responseSelect = new t_2(propertyArray);
                k_2 responseQuery = new k_2<>(responseSelect, ChannelPassResponse.class);
                s_2[] responseConditions = {ChannelPassResponse_Table.groupIdentityKey.c(pendingRequest.identityKey)};
                y p = new y(responseQuery, responseConditions);
                p_2 pinCondition = ChannelPassResponse_Table.qt_pin.c(pendingRequest.qTPin);
                // The pin condition is joined with AND, so a stored response matches only when
                // both group key and pin agree.
                p.s.E("AND", pinCondition);
                String queryText = p.f();
                f.a(f.b.V, "Executing query: " + queryText);
                ChannelPassResponse existingResponse = (ChannelPassResponse) p.k().d(e, queryText, null);

                pendingRequest.g().m(pendingRequest, e);
                // Store channel pass response
                if (existingResponse != null) {
                    MembershipCard existingMembershipCard = existingResponse.membershipCard;
                    Objects.requireNonNull(existingMembershipCard);
                    long existingMembershipCardTime = existingMembershipCard.timestamp;
                    MembershipCard newMembershipCard = response.membershipCard;
                    Objects.requireNonNull(newMembershipCard);
                    // Strictly newer wins: stored timestamp 100 and new 200 passes the stored row
                    // to m and the new response to A; with 200 and 200 neither row is touched.
                    if (existingMembershipCardTime < newMembershipCard.timestamp) {
                        existingResponse.g().m(existingResponse, e);
                        response.g().A(response, e);
                    }
                } else {
                    response.g().A(response, e);
                }
                e.e();
            } finally {
                e.a();
            }

            // Runs whenever a pending request was found, even if no response was written; the
            // runnable is removed before being posted again.
            instance.removeTask(GroupDataService.jobStartRunnable);
            instance.postTaskDelayed(GroupDataService.jobStartRunnable, 3000L);
        }
    }
}
