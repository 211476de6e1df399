/*
 * Coroutine body that decides whether to warn that an active group the user administers depends on
 * too few admins. It counts the group's participants stored in the database. When there are at
 * least two participants but fewer than two admins, it launches a second coroutine on the main
 * dispatcher. That inner coroutine calls the listener's onGroupUpdated only after a time check
 * against the group's lastUpdateAsk. The outer body returns Unit whether or not an alert is
 * launched.
 */
package app.service;

import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.services.GroupService;

import app.eventbus.TimeUtilsKt;
import app.listener.group.GroupUpdateListener;

import java.util.List;

import k.a0.a0;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;


@DebugMetadata(c = "com.gartanex.qtconnect.services.GroupService$checkForSingleAdminAlert$1", f = "GroupService.kt", l = {}, m = "invokeSuspend")
public final class CheckSingleAdminTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GroupService service;

    public final GroupDetail detail;

    public final GroupUpdateListener listener;

    @Override
    public final Object invoke(Object value, Object p2) {
        Continuation<?> completion = (Continuation<?>) p2;
        Intrinsics.checkNotNullParameter(completion, "completion");
        return new CheckSingleAdminTask(this.service, this.detail, this.listener, completion).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public final Object invokeSuspend(Object o) {
        a0.t5(o);
        // Nothing happens unless the user is an admin of this group and the group is active.
        if (this.detail.isOwnAdmin() && this.detail.isActive()) {
            List<GroupParticipant> admins = this.detail.getAdmins();
            // The count comes from the participant rows stored under the group key, not from the
            // detail object.
            int participants = this.service.databaseHelper.getParticipantsByGroupKey(this.detail.groupIdentityKey).size();
            // Example: three participants with one admin launch the alert. A single participant,
            // or three participants with two admins, do not.
            if (participants >= 2 && admins.size() < 2) {
                @DebugMetadata(c = "com.gartanex.qtconnect.services.GroupService$checkForSingleAdminAlert$1$1", f = "GroupService.kt", l = {}, m = "invokeSuspend")
                final class AdminAlertTask extends SuspendLambda implements Function2<Object, Object, Object> {
                    @Override
                    public final Object invoke(Object value, Object p2) {
                        Continuation<?> completion = (Continuation<?>) p2;
                        Intrinsics.checkNotNullParameter(completion, "completion");
                        CheckSingleAdminTask outer = CheckSingleAdminTask.this;
                        completion.getContext();
                        a0.t5(Unit.INSTANCE);
                        // The listener fires only when minutesBetween from lastUpdateAsk to now is
                        // at least 60. This limits how often the alert repeats.
                        if (TimeUtilsKt.minutesBetween(outer.detail.lastUpdateAsk, System.currentTimeMillis()) >= 60) {
                            outer.listener.onGroupUpdated();
                        }
                        return Unit.INSTANCE;
                    }
                    @Override
                    public final Object invokeSuspend(Object o) {
                        a0.t5(o);
                        // This is the body that launch runs. It repeats the hour check found in
                        // invoke.
                        if (TimeUtilsKt.minutesBetween(CheckSingleAdminTask.this.detail.lastUpdateAsk, System.currentTimeMillis()) >= 60) {
                            CheckSingleAdminTask.this.listener.onGroupUpdated();
                        }
                        return Unit.INSTANCE;
                    }

                    public AdminAlertTask(Continuation<?> completion) {
                        super(2, (Continuation) completion);
                    }

                    @Override
                    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
                        Intrinsics.checkNotNullParameter(completion, "completion");
                        Continuation<Unit> test = (Continuation) new AdminAlertTask(completion);
                        return test;
                    }
                }
                // launch starts the alert through create, which supplies the real completion, so
                // the null passed here is not the instance that runs. Nothing waits for the alert,
                // and the outer body may return before the listener is called on the main thread.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AdminAlertTask(null));
            }
        }

        return Unit.INSTANCE;
    }

    public CheckSingleAdminTask(GroupService groupService, GroupDetail groupDetail, GroupUpdateListener groupUpdateListener, Continuation<?> completion) {
        super(2, (Continuation) completion);
        this.service = groupService;
        this.detail = groupDetail;
        this.listener = groupUpdateListener;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        CheckSingleAdminTask task = new CheckSingleAdminTask(this.service, this.detail, this.listener, completion);
        return (Continuation) task;
    }
}
