/*
 * Resends a stored channel pass request. run() looks up the ChannelPassRequest saved for this
 * identityKey and qtPin. If one exists, it hands it to GroupDataService.sendChannelPassRequest and
 * then calls channelPassSenderJob2.
 */
package app.service;

import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.services.GroupDataService;

import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

public final class ChannelPassRequestSync implements Runnable {

    public final String identityKey;

    public final String qtPin;

    @Override
    public final void run() {
        t_2 select = new t_2(new a[0]);
        k_2 from = new k_2<>(select, ChannelPassRequest.class);
        s_2[] conditions = {ChannelPassRequest_Table.identityKey.c(identityKey)};
        y where = new y(from, conditions);
        p_2 qtPinCondition = ChannelPassRequest_Table.qTPin.c(qtPin);
        where.s.E("AND", qtPinCondition);
        ChannelPassRequest request = (ChannelPassRequest) where.p();
        // Nothing is sent when no stored request matches.
        if (request != null) {
            // Send a channel pass Request
            GroupDataService.instance.sendChannelPassRequest(request);
            GroupDataService.instance.channelPassSenderJob2();
        }
    }

    public ChannelPassRequestSync(String identityKey, String qtPin) {
        this.identityKey = identityKey;
        this.qtPin = qtPin;
    }

}
