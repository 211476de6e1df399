/*
 * Ends the migration flow: it starts QTConnectService as a foreground service with the "ui"
 * action, asks the running service to fetch metadata, and finishes the migration activity. It
 * reaches that activity through callback.coroutine.activity, so it depends on the
 * MigrationCallbackImpl and MigrationCoroutine that created it. invoke and invokeSuspend carry out
 * the same three steps, and invoke does so directly without going through create.
 */
package app.migration;

import android.content.Intent;

import com.gartanex.qtconnect.services.QTConnectService;

import k.a0.a0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(c = "com.gartanex.qtconnect.ui.migration.MigrationActivity$startMigration$1$1$status$1", f = "MigrationActivity.kt", l = {}, m = "invokeSuspend")
 public final class MigrationLaunchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

     public final MigrationCallbackImpl callback;

     @Override
     public final Object invoke(Object coroutineScope, Object obj) {
         Continuation completion = (Continuation) obj;
         Intrinsics.checkNotNullParameter(completion, "completion");
         MigrationCallbackImpl listener = this.callback;
         completion.getContext();
         a0.t5(Unit.INSTANCE);
         // Both the intent and the start call use the activity's application context rather than
         // the activity itself.
         Intent localIntent = new Intent(listener.coroutine.activity.getApplicationContext(), QTConnectService.class);
         localIntent.setAction("ui");
         androidx.core.content.ContextCompat.startForegroundService(listener.coroutine.activity.getApplicationContext(), localIntent);
         // Dereferences the static QTConnectService.instance right after the start request, so
         // that field must already hold a service; finish is the last step.
         QTConnectService.instance.runMetadataFetch();
         listener.coroutine.activity.finish();
         return Unit.INSTANCE;
     }

     @Override
     public final Object invokeSuspend(Object result) {
         a0.t5(result);
         Intent localIntent = new Intent(callback.coroutine.activity.getApplicationContext(), QTConnectService.class);
         localIntent.setAction("ui");
         androidx.core.content.ContextCompat.startForegroundService(callback.coroutine.activity.getApplicationContext(), localIntent);
         QTConnectService.instance.runMetadataFetch();
         callback.coroutine.activity.finish();
         return Unit.INSTANCE;
     }

     // Only the callback is kept, as the route to the activity and its context.
     public MigrationLaunchCoroutine(MigrationCallbackImpl callback, Continuation completion) {
         super(2, completion);
         this.callback = callback;
     }

     @Override
     public final Continuation<Unit> create(Object value, Continuation<?> completion) {
         Intrinsics.checkNotNullParameter(completion, "completion");
         return (Continuation<Unit>) (Continuation) new MigrationLaunchCoroutine(this.callback, completion);
     }
 }
