/*
 * Creates a group from an identity key and secret. If creation fails with
 * GroupCreationFailureException, it starts a DispatchThread named EventParallel that carries event
 * id -100, instead of letting that exception escape run.
 */
package app.service;

import com.gartanex.qtconnect.services.GroupDataService;

import app.eventbus.DispatchThread;

public final class GroupCreationRunnable implements Runnable {
  public final String identityKey;

  public final String secret;

  @Override
  public final void run() {
    try {
      // keeps the catch of the checked exception legal
      if (false) {
        throw (GroupDataService.GroupCreationFailureException) null;
      }
      GroupDataService.instance.createGroup(this.identityKey, this.secret);
    } catch (GroupDataService.GroupCreationFailureException exception) {
      // Any other exception is not caught here and leaves run.
      GroupDataService groupDataService = GroupDataService.instance;
      Integer eventId = -100;
      if (groupDataService == null) throw null;
      (new DispatchThread(groupDataService, "EventParallel", eventId)).start();
    }
  }

  public GroupCreationRunnable(String identityKey, String secret) {
    this.identityKey = identityKey;
    this.secret = secret;
  }
}
