/*
 * A Runnable that posts an update for the presenter's current group onto a shared event bus. When
 * it runs, it reads the presenter's groupDetail, wraps it in a GroupDetailUpdateTask, pairs that
 * with the group's identity key in a GroupCreateEvent, and posts the event to the bus handler.
 */
package app.group.details;

import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;

import app.eventbus.EventBus;
import app.service.GroupCreateEvent;
import app.service.GroupDetailUpdateTask;

import kotlin.jvm.internal.Intrinsics;

public final class GroupDetailsRefreshTask implements Runnable {

  public final GroupDetailsPresenter presenter;

  @Override
  public final void run() {
    EventBus eventBus = GroupDataService.eventBus;
    GroupDetail groupDetail = presenter.groupDetail;
    Intrinsics.checkNotNull(groupDetail);
    // A null bus throws NullPointerException, and a null groupDetail has already thrown at the
    // check above.
    if (eventBus == null) {
      throw null;
    }
    Intrinsics.checkNotNullParameter(groupDetail, "groupDetail");
    String groupIdentityKey = groupDetail.groupIdentityKey;
    Intrinsics.checkNotNullExpressionValue(groupIdentityKey, "groupDetail.groupIdentityKey");
    GroupDetailUpdateTask event = new GroupDetailUpdateTask(groupDetail);
    GroupCreateEvent task = new GroupCreateEvent(groupIdentityKey, event);
    // ensureStarted is called before handler is read, so the post goes through a started bus.
    eventBus.ensureStarted();
    eventBus.handler.post(task);
  }

  public GroupDetailsRefreshTask(GroupDetailsPresenter presenter) {
    this.presenter = presenter;
  }
}
