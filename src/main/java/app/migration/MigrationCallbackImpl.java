package app.migration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.services.QTConnectService;

import app.eventbus.BooleanCallback;



public final class MigrationCallbackImpl implements BooleanCallback {
    public final MigrationCoroutine coroutine;

    public MigrationCallbackImpl(MigrationCoroutine starter) {
        coroutine = starter;
    }

    /**
     * Saves the status under pref_db_migration, then passes a new MigrationLaunchCoroutine to
     * a coroutine launch on the main dispatcher. Any Exception is caught and passed to FirebaseCrashlytics rather than thrown
     * back to the migration.
     */
    @Override
    public void onResult(boolean status) {
        try {
            QTConnectService.instance.preferences.preferences.edit().putBoolean("pref_db_migration", status).apply();
            kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new MigrationLaunchCoroutine(this, null));
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }
}
