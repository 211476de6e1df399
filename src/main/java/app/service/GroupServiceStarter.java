/*
 * Defers one call: when run, it calls processPendingMessagesAndGroupMetaData on the GroupService
 * it was built with.
 */
package app.service;

import com.gartanex.qtconnect.services.GroupService;

public final class GroupServiceStarter implements Runnable {
   public final GroupService service;

   @Override
   public final void run() {
      this.service.processPendingMessagesAndGroupMetaData();
   }

   public GroupServiceStarter(GroupService service) {
      this.service = service;
   }
}
