package app.migration;

import android.content.Intent;

import com.gartanex.qtconnect.services.QTConnectService;

import k.a0.a0;

import q.Unit;
import q.s.Continuation;
import q.s.j.a.DebugMetadata;
import q.s.j.a.SuspendLambda;
import q.v.b.Function2;
import q.v.c.Intrinsics;

/**
 * Last step of migration: sends an intent with action "ui" to QTConnectService, calls
 * onDatabaseMigrated() on its static instance, and finishes MigrationActivity.
 */
@DebugMetadata(c = "com.gartanex.qtconnect.ui.migration.MigrationActivity$startMigration$1$1$status$1", f = "MigrationActivity.kt", l = {}, m = "invokeSuspend")
 public final class MigrationLaunchCoroutine extends SuspendLambda implements Function2 {

     public final MigrationCallbackImpl callback;

     // Runs the same steps as invokeSuspend directly, without creating a new instance.
     @Override
     public final Object invoke(Object coroutineScope, Object obj) {
         Continuation completion = (Continuation) obj;
         Intrinsics.e(completion, "completion");
         MigrationCallbackImpl listener = this.callback;
         completion.getContext();
         a0.t5(Unit.a);
         Intent localIntent = new Intent(listener.coroutine.activity.getApplicationContext(), QTConnectService.class);
         localIntent.setAction("ui");
         k.h.f.a.k(listener.coroutine.activity.getApplicationContext(), localIntent);
         QTConnectService.instance.onDatabaseMigrated();
         listener.coroutine.activity.finish();
         return Unit.a;
     }

     @Override
     public final Object invokeSuspend(Object result) {
         a0.t5(result);
         // The intent uses the application context because the activity is finished right after.
         Intent localIntent = new Intent(callback.coroutine.activity.getApplicationContext(), QTConnectService.class);
         localIntent.setAction("ui");
         k.h.f.a.k(callback.coroutine.activity.getApplicationContext(), localIntent);
         QTConnectService.instance.onDatabaseMigrated();
         callback.coroutine.activity.finish();
         return Unit.a;
     }

     public MigrationLaunchCoroutine(MigrationCallbackImpl callback, Continuation completion) {
         super(2, completion);
         this.callback = callback;
     }

     @Override
     public final Continuation<Unit> create(Object value, Continuation<?> completion) {
         Intrinsics.e(completion, "completion");
         return (Continuation<Unit>) (Continuation) new MigrationLaunchCoroutine(this.callback, completion);
     }
 }
