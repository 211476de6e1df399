/*
 * Rebuilds the group tables in the layout of an older database version, with one group and three
 * metadata versions. It then restarts the app and launches the main screen. The main screen must
 * start the migration screen first. That screen runs until it finishes, and the test then checks
 * the resulting schema and rows. Lastly it resumes the main screen and checks that it stays
 * without starting the migration again.
 */
package com.gartanex.qtconnect.ui.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;


/** A database of the older version: the main screen opens the migration, which rebuilds the group tables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class MigrationActivityTest {

    @Test
    public void oldGroupTablesAreRebuiltAtStartAndTheMainScreenShows() throws Exception {
        // A stored account is needed so the main screen gets as far as its migration check rather
        // than starting the login flow.
        Account account = AppStartTest.storedAccount("1234567890");
        // The group tables as the older version left them
        DatabaseWrapper db = FlowManager.getDatabase("qtconnect").getWritableDatabase();
        // The current tables are dropped first, because CREATE TABLE would fail while tables with
        // these names still exist.
        db.execSQL("DROP TABLE group_details");
        db.execSQL("DROP TABLE group_meta_versions");
        db.execSQL("CREATE TABLE `group_details`(`group_identity_key` TEXT, `group_identity_key_hex` TEXT, `group_meta_data_version` INTEGER, `group_otp_secret` BLOB, `group_permanent_secret` BLOB, `group_identity_secret` BLOB, `group_name` TEXT, `group_description` TEXT, `member_count` INTEGER, `group_create_time` INTEGER, `group_mqtt_topic` TEXT, `group_meta_data_key` BLOB, `own_membership_private_key` BLOB, `own_member_signing_key` BLOB, `group_version` INTEGER, `group_status` INTEGER, `signing_admin_public_key` BLOB, `signing_admin_private_key` BLOB, `meta_data_signing_key` BLOB, PRIMARY KEY(`group_identity_key`))");
        db.execSQL("CREATE TABLE `group_meta_versions`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `group_meta_data_version` INTEGER, `group_otp_secret` BLOB, `signing_admin_public_key` BLOB, `signing_admin_private_key` BLOB, `group_meta` BLOB, `created_date` INTEGER)");
        // This details table exists only in the old layout. Its absence after the migration shows
        // the old layout was converted.
        db.execSQL("CREATE TABLE `group_meta_version_details`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `group_identity_key` TEXT, `group_otp_secret` BLOB, `group_meta_data_version` INTEGER, `member_count` INTEGER, `meta_data_info` BLOB)");
        db.execSQL("INSERT INTO group_details(group_identity_key, group_name, group_description, member_count, group_mqtt_topic, group_version, group_status) VALUES ('gk1', 'Climbers', 'ropes', 3, 'g/1', 2, 1)");
        for (int version = 1; version <= 3; version++) {
            // Three metadata versions, 1 to 3, for the same group key, so the migration has to
            // choose among them.
            db.execSQL("INSERT INTO group_meta_versions(group_identity_key, group_meta_data_version, created_date) VALUES ('gk1', " + version + ", 0)");
        }

        // The restart comes after the schema change, so the app opens the database as the older
        // version left it.
        AppStartTest.restartedApp();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        // The first intent the main screen starts must be the migration, before any other screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the main screen opens the migration", next);
        assertEquals(MigrationActivity.class.getName(), next.getComponent().getClassName());
        MigrationActivity migration = Robolectric.buildActivity(MigrationActivity.class, next).setup().get();
        // Polls at most 1000 rounds of 10 ms, about ten seconds, because the migration finishes
        // its screen only once its work is done.
        for (int i = 0; i < 1000 && !migration.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the migration screen closes", migration.isFinishing());

        db = FlowManager.getDatabase("qtconnect").getWritableDatabase();
        try (Cursor old = db.rawQuery("select tbl_name from sqlite_master where tbl_name = 'group_meta_version_details'", null)) {
            assertEquals(0, old.getCount());
        }
        // Of the three version rows, only the one with the highest version, 3, remains.
        try (Cursor versions = db.rawQuery("select group_meta_data_version from group_meta_versions", null)) {
            assertTrue(versions.moveToFirst());
            assertEquals(1, versions.getCount());
            assertEquals(3, versions.getInt(0));
        }
        List<GroupDetail> groups = SQLite.select().from(GroupDetail.class).queryList();
        assertEquals(1, groups.size());
        assertEquals("Climbers", groups.get(0).name);
        // The group's fields carry over, and the boarding version hint starts at 0.
        assertEquals(0, groups.get(0).boardingVersionHint);

        // Back on the main screen, which now stays
        controller.pause().resume();
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(MigrationActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        assertFalse(main.isFinishing());
        assertEquals(3, main.tabLayout.getTabCount());
    }
}
