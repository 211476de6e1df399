/*
 * Runs a one-time schema migration of the "qtconnect" database as a coroutine body and reports the
 * result through a MigrationCallbackImpl. invokeSuspend checks sqlite_master for the
 * group_meta_version_details table. If the table is absent it reports true at once. Otherwise it
 * rebuilds group_details and group_meta_versions through temporary tables inside one transaction,
 * drops the legacy table, and then reports true. invoke and create each build a fresh instance
 * bound to the same activity, which the callback later reaches through its coroutine field.
 */
package app.migration;

import android.database.CursorWrapper;
import android.os.SystemClock;

import com.gartanex.qtconnect.ui.migration.MigrationActivity;
import com.raizlabs.android.dbflow.config.FlowManager;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import k.a0.a0;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@DebugMetadata(c = "com.gartanex.qtconnect.ui.migration.MigrationActivity$startMigration$1", f = "MigrationActivity.kt", l = {}, m = "invokeSuspend")
public final class MigrationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // MigrationLaunchCoroutine reaches this activity through the callback to get its application
    // context and to finish it once migration is done.
    public final MigrationActivity activity;

    @Override
    public final Object invoke(Object coroutineScope, Object obj) {
        Continuation completion = (Continuation) obj;
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Builds a new instance on the given continuation and runs its body directly with Unit, so
        // the scope argument is never used.
        return new MigrationCoroutine(this.activity, completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a0.t5(result);
        // The callback keeps a reference to this coroutine so that the follow-up launch can reach
        // activity.
        MigrationCallbackImpl callback = new MigrationCallbackImpl(this);
        Intrinsics.checkNotNullParameter(callback, "dbMigrationListener");
        Intrinsics.checkNotNullParameter("group_meta_version_details", "tableName");
        DatabaseDefinition database = FlowManager.getDatabase("qtconnect");
        Intrinsics.checkNotNullExpressionValue(database, "FlowManager.getDatabase(AppDatabase.NAME)");
        // The legacy table only exists on databases that still need migrating
        boolean hasTable = false;
        // The table name is appended into the SQL as a quoted literal; a result with one or more
        // rows means the table exists.
        CursorWrapper cursor = database.getWritableDatabase().rawQuery(
                new StringBuilder("select DISTINCT tbl_name from sqlite_master where tbl_name = '")
                        .append("group_meta_version_details").append('\'').toString(), null);

        try {
            CursorWrapper iCursor = cursor;
            Intrinsics.checkNotNullExpressionValue(iCursor, "it");
            if (iCursor.getCount() > 0) {
                hasTable = true;
            }

        } catch (Throwable error) {
            // Calls a0.R with the cursor and the caught error, then lets the original error
            // propagate, so hasTable is never consulted on this path.
            try {
                throw error;
            } finally {
                a0.R(cursor, error);
            }
        }

        // Reached only when counting did not throw, and then a0.R is called with a null throwable
        // instead.
        a0.R(cursor, (Throwable) null);
        // With no legacy table, success is reported without opening a transaction or touching any
        // other table.
        if (!hasTable) {
            timber.log.Timber.d("Database is already migrated");
            callback.onResult(true);
        } else {
            DatabaseWrapper db = FlowManager.getDatabase("qtconnect").getWritableDatabase();

            try {
                // Every statement runs between beginTransaction and endTransaction, and setTransactionSuccessful is reached only if
                // none of them threw.
                db.beginTransaction();
                timber.log.Timber.d("Beginning Migration");
                long startTime = SystemClock.elapsedRealtime();

                db.execSQL("CREATE TABLE `group_details_temp`(`group_identity_key` TEXT, `group_permanent_secret` BLOB, `group_identity_secret` BLOB, `group_name` TEXT, `group_description` TEXT, `member_count` INTEGER, `group_create_time` INTEGER, `group_mqtt_topic` TEXT, `group_meta_data_key` BLOB, `own_membership_private_key` BLOB, `own_membership_public_key` BLOB, `own_member_signing_key` BLOB, `own_member_verify_key` BLOB, `group_version` INTEGER DEFAULT 1, `group_status` INTEGER, `boarding_version_hint` INTEGER DEFAULT 0, PRIMARY KEY(`group_identity_key`))");
                // Keeps one row per group_identity_key; SQLite fills a bare column beside max()
                // from the row that holds the maximum, e.g. rows (_id 1, version 3) and (_id 2,
                // version 5) for one key keep _id 2 and delete _id 1.
                db.execSQL("DELETE from group_meta_versions where _id not in (SELECT _id from (SELECT _id, max(group_meta_data_version) FROM group_meta_versions GROUP by group_identity_key) foo)");
                // own_membership_public_key and own_member_verify_key are copied as null, and
                // boarding_version_hint is left out so it takes its default of 0.
                db.execSQL("insert into group_details_temp(`group_identity_key`, `group_permanent_secret` , `group_identity_secret` , `group_name` , `group_description` , `member_count` , `group_create_time` , `group_mqtt_topic` , `group_meta_data_key` , `own_membership_private_key` , `own_membership_public_key` , `own_member_signing_key` , `own_member_verify_key` , `group_version` , `group_status` ) select group_identity_key, group_permanent_secret, group_identity_secret, group_name, group_description, member_count,group_create_time,group_mqtt_topic,group_meta_data_key, own_membership_private_key, null, own_member_signing_key, null,  group_version, group_status from group_details");

                // The old table must be gone before the rename below, because the new table takes
                // over its name.
                db.execSQL("DROP TABLE IF EXISTS group_details;");

                db.execSQL("alter table group_details_temp rename to group_details");
                long endTime = SystemClock.elapsedRealtime();
                String logMessage = "Migration groupdetails completed in  " + (endTime - startTime) + " ms";
                timber.log.Timber.d(logMessage);


                //START MIGRATION GROUP  VERSIONS
                db.execSQL("CREATE TABLE `group_meta_versions_temp`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `group_meta_data_version` INTEGER, `group_otp_secret` BLOB, `signing_admin_public_key` BLOB, `signing_admin_private_key` BLOB, `group_meta` BLOB, `created_date` INTEGER, UNIQUE(`group_identity_key`,`group_meta_data_version`) ON CONFLICT REPLACE)");
                // SELECT * depends on the old table matching the new one's eight columns in the
                // same order; UNIQUE ... ON CONFLICT REPLACE lets a later row with the same key
                // and version replace an earlier one.
                db.execSQL("INSERT into group_meta_versions_temp  SELECT * from group_meta_versions");
                db.execSQL("DROP TABLE IF EXISTS group_meta_versions;");

                db.execSQL("alter table group_meta_versions_temp rename to group_meta_versions");
                // The legacy table is dropped last, so the sqlite_master check on a later run
                // finds it again whenever this transaction did not commit.
                db.execSQL("DROP TABLE IF EXISTS group_meta_version_details");

                // Measured from the same startTime, so this figure includes the group_details
                // step; e.g. start 1000, first log at 1040, here 1100 gives 40 ms and 100 ms.
                logMessage = "FixGroupMetaSchema completed in  " + (SystemClock.elapsedRealtime() - startTime) + " ms";
                timber.log.Timber.d(logMessage);
                // Success is reported before setTransactionSuccessful is called.
                callback.onResult(true);
                db.setTransactionSuccessful();
            } finally {
                // endTransaction runs on every exit, including when any statement above throws.
                db.endTransaction();
            }
        }
        return Unit.INSTANCE;
    }


    public MigrationCoroutine(MigrationActivity activity, Continuation completion) {
        // The arity of 2 matches Function2, which takes a scope and a continuation.
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The value argument is ignored; only the activity and the new continuation carry over.
        return (Continuation<Unit>) (Continuation) new MigrationCoroutine(this.activity, completion);
    }
}
