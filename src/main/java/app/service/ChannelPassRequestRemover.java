/*
 * Looks up the ChannelPassRequest records whose qTPin matches one QT pin and passes each to
 * GroupDataService.sendChannelPassRequest in the order they come back, then calls
 * channelPassSenderJob2 once after the loop.
 */
package app.service;

import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.services.GroupDataService;

import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

public final class ChannelPassRequestRemover implements Runnable {
   /**
    * The pin compared with ChannelPassRequest_Table.qTPin. It is fixed at construction.
    */
   public final String qtPin;

   @Override
   public final void run() {
      a[] properties = new a[0];
      t_2 select = new t_2(properties);
      k_2 from = new k_2<>(select, ChannelPassRequest.class);
      s_2[] conditions = {ChannelPassRequest_Table.qTPin.c(this.qtPin)};
      Iterable requests = new y(from, conditions).o();

      for (ChannelPassRequest item : (Iterable<ChannelPassRequest>) requests) {
         GroupDataService dataService = GroupDataService.INSTANCE;
         dataService.sendChannelPassRequest(item);
      }

      // This call runs even when no record matched, so the sender job is triggered whether or not
      // any request was sent.
      GroupDataService.INSTANCE.channelPassSenderJob2();
   }

   public ChannelPassRequestRemover(String qtPin) {
      this.qtPin = qtPin;
   }
}
