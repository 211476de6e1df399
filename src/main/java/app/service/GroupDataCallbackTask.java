/*
 * Defers one call: when run, it passes the group ID and the success, failure and finish callbacks
 * to GroupDataService.fetchMetaDataFor.
 */
package app.service;

import com.gartanex.qtconnect.services.GroupDataService;

public final class GroupDataCallbackTask implements Runnable {
   public final Runnable failureTask;
   public final Runnable finishTask;
   public final String groupId;
   public final Runnable successTask;

   @Override
   public final void run() {
      GroupDataService.INSTANCE.fetchMetaDataFor(this.groupId, this.successTask, this.failureTask, this.finishTask);
   }

   /**
    * The callbacks are handed on unchanged. Which of them run, and when, is up to
    * fetchMetaDataFor.
    */
   public GroupDataCallbackTask(String groupId, Runnable successTask, Runnable failureTask, Runnable finishTask) {
      this.groupId = groupId;
      this.successTask = successTask;
      this.failureTask = failureTask;
      this.finishTask = finishTask;
   }
}
