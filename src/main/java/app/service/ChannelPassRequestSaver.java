/*
 * Prepares one ChannelPassRequest per contact for a group and then triggers saving and sending.
 * For each contact it looks for a record matching both the group ID on identityKey and the
 * contact's pin on qTPin, then either creates one or resets the one it found, and calls d() on it.
 * After the loop it calls scheduleSave(800, groupId) and channelPassSenderJob2 once each.
 */
package app.service;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.ChannelPassRequest_Table;
import com.gartanex.qtconnect.services.GroupDataService;

import app.eventbus.AppUtils;
import e.l.a.a.f.f.a0.a;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.p_2;
import e.l.a.a.f.f.s_2;
import e.l.a.a.f.f.t_2;
import e.l.a.a.f.f.y;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPassRequestSaver implements Runnable {
   public final List<Contact> contacts;
   public final String groupId;

   @Override
   public final void run() {
      GroupDataService instance = GroupDataService.INSTANCE;
      List<Contact> contacts = this.contacts;
      String groupId = this.groupId;

      ArrayList<ChannelPassRequest> requests = new ArrayList<>(contacts.size());

      for (Contact contact : contacts) {

         // A new random 16-byte ID is made for every contact, even when a record already exists,
         // so a reused record also gets a fresh requestID.
         String requestIdByte = AppUtils.encodeBase64(AppUtils.randomBytes(16));
         a[] properties = new a[0];
         t_2 select = new t_2(properties);
         k_2 from = new k_2<>(select, ChannelPassRequest.class);
         s_2[] conditions = {ChannelPassRequest_Table.identityKey.c(groupId)};
         y where = new y(from, conditions);
         p_2 pinCondition = ChannelPassRequest_Table.qTPin.c(contact.qtPin);
         where.s.E("AND", pinCondition);
         ChannelPassRequest request = (ChannelPassRequest) where.p();
         // Both paths give the same result apart from the record's identity: requestID is the new
         // value, and retryCount and nextRetryAt are 0. A new record takes groupId and the
         // contact's pin from the arguments.
         if (request == null) {
            request = new ChannelPassRequest(0, groupId, contact.qtPin, requestIdByte, 0L, 0L);
         } else {
            request.requestID = requestIdByte;
            request.retryCount = 0L;
            request.nextRetryAt = 0L;
         }
         request.d();
         requests.add(request);
      }

      // With an empty contact list the loop does nothing, and only these two calls run.
      instance.scheduleSave(800, groupId);

      instance.channelPassSenderJob2();
   }

   public ChannelPassRequestSaver(List<Contact> contacts, String groupId) {
      this.contacts = contacts;
      this.groupId = groupId;
   }
}
