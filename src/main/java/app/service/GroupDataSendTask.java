/*
 * Runs GroupDataService.handleAdminInviteResponse for one KeyExchangePacket, contact and unique
 * ID, so the work can be posted to another thread.
 */
package app.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.GroupDataService;

import app.group.packet.KeyExchangePacket;
import timber.log.Timber;

public final class GroupDataSendTask implements Runnable {
   public final KeyExchangePacket request;
   public final Contact contact;
   public final String uniqueId;

   @Override
   public final void run() {
      // Any Exception is logged and recorded in Crashlytics and is not rethrown, so a failure does
      // not reach the thread or executor running this task.
      try {
         GroupDataService.handleAdminInviteResponse(GroupDataService.INSTANCE, this.request, this.contact, this.uniqueId);
      } catch (Exception ex) {
         Timber.e(ex);
         FirebaseCrashlytics.getInstance().recordException(ex);
      }

   }

   public GroupDataSendTask(KeyExchangePacket request, Contact contact, String uniqueId) {
      this.request = request;
      this.contact = contact;
      this.uniqueId = uniqueId;
   }
}
