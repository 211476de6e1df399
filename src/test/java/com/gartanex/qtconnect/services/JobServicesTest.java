/*
 * Each test logs in with its own pin, sets up the backend or local state a job needs, and runs the
 * job by id through run. It then checks the effect on the backend's record or on Account, and what
 * the scheduler now holds for that id. run looks up the pending JobInfo, builds the service class
 * it names, and calls onStartJob with parameters made by reflection. It then waits until the job
 * reports that it has finished. assertNextRunIn reads the minimum latency of the rescheduled job.
 * A job that is not pending fails in run before any service is built.
 */
package com.gartanex.qtconnect.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.eventbus.AppConfig;
import backend.BackendRule;
import tools.Device;

/**
 * The service's scheduled jobs against the stand-in: each is run as the platform runs a due job
 * (the JobInfo that the app left with the scheduler names the service), does its work and leaves
 * its next run with the scheduler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class JobServicesTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * The application's JobScheduler, which is the one the app schedules its jobs into.
     */
    private static JobScheduler scheduler() {
        return ApplicationProvider.<Application>getApplicationContext().getSystemService(JobScheduler.class);
    }

    /** The platform runs the pending job: its service is created and started, until jobFinished. */
    private static ShadowJobService run(int id) throws Exception {
        // The service class comes from the JobInfo, so the test runs whatever service the app
        // registered for that id.
        JobInfo info = scheduler().getPendingJob(id);
        assertNotNull("job " + id + " is scheduled", info);
        JobService job = Robolectric.buildService(Class.forName(info.getService().getClassName()).asSubclass(JobService.class)).create().get();
        ShadowJobService shadow = shadowOf(job);
        // JobParameters has no public constructor, so an empty one is built by reflection.
        // onStartJob returns true when the work goes on past the call, which is why the wait
        // follows.
        assertTrue(job.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class)));
        // getIsJobFinished turns true once the service calls jobFinished.
        Device.waitFor("job " + id + " finishes", shadow::getIsJobFinished);
        return shadow;
    }

    /** The job's next run waits about the given delay (a delay, not a point in time). */
    private static void assertNextRunIn(int id, long delay) {
        JobInfo next = scheduler().getPendingJob(id);
        assertNotNull("job " + id + " is scheduled again", next);
        // One minute of tolerance either way covers the gap between when the job set its latency
        // and when the expected delay is computed here. For example, a latency of oneDayTtl minus
        // 2 seconds still passes.
        assertEquals(delay, next.getMinLatencyMillis(), TimeUnit.MINUTES.toMillis(1));
    }

    @Test
    public void infoJob222RefreshesTheServerInfoAndComesBackTomorrow() throws Exception {
        Device.login(RULE, "3000000501");
        // The job splits the bio at the newline: "Ann Lee\nAcme" becomes display name "Ann Lee"
        // and organization "Acme".
        RULE.backend.accounts.get("3000000501").bio = "Ann Lee\nAcme";

        ShadowJobService job = run(222);

        // False means the job called jobFinished without asking for a reschedule; its next run
        // comes from the new schedule checked below.
        assertFalse(job.getIsRescheduleNeeded());
        assertEquals("Ann Lee", Account.instance.userDisplayName);
        assertEquals("Acme", Account.instance.organization);
        assertNextRunIn(222, AppConfig.oneDayTtl);
    }

    @Test
    public void keyJob111UploadsTheNextKeySetAndWaitsForIt() throws Exception {
        Device.login(RULE, "3000000502");
        // The count and version are taken before the run, so the checks expect exactly one more
        // certificate and a key version one higher.
        int uploaded = RULE.backend.accounts.get("3000000502").certificates.size();
        int version = Account.instance.nextKeySet.keyVersion;

        ShadowJobService job = run(111);

        assertFalse(job.getIsRescheduleNeeded());
        assertEquals(uploaded + 1, RULE.backend.accounts.get("3000000502").certificates.size());
        assertEquals(version + 1, Account.instance.nextKeySet.keyVersion);
        // The timestamp bytes are read as a big-endian long. For a timestamp T and the current
        // time N, the expected delay is T + tenMinuteMillis − N.
        long due = java.nio.ByteBuffer.wrap(Account.instance.nextKeySet.signatureCertificate.timestamp).getLong()
                + AppConfig.tenMinuteMillis;
        assertNextRunIn(111, due - System.currentTimeMillis());
    }

    @Test
    public void clockJob333AfterATimeChangeSetsTimeInSync() throws Exception {
        Device.login(RULE, "3000000503");
        Application app = ApplicationProvider.getApplicationContext();
        // Forced to false so that only the job can make it true.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("time_in_sync", false).commit();
        // The job is cancelled first, so the one run next must have been scheduled by the handling
        // of the time change rather than left over from login.
        scheduler().cancel(333);
        // The user sets the clock: the service's receiver hands the event to the service
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Device.pump();

        ShadowJobService job = run(333);

        assertFalse(job.getIsRescheduleNeeded());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("time_in_sync", false));
    }

    @Test
    public void backupJob444UploadsThePendingBackup() throws Exception {
        Device.login(RULE, "3000000504");
        // A stored contact with status 5 gives the backup something to hold.
        AppStartTest.storedContact("3000000599", "Bo", 5);
        Account.instance.contactBackupPassword = "backup-pass";
        Account.instance.isBackupPending = true;
        // Scheduling the backup is what leaves job 444 pending for run to find.
        Device.service().scheduleContactBackup();

        ShadowJobService job = run(444);

        assertFalse(job.getIsRescheduleNeeded());
        // The backend keeps the uploaded backup in the account's stored map under "contactBackup".
        assertNotNull(RULE.backend.accounts.get("3000000504").stored.get("contactBackup"));
        assertFalse(Account.instance.isBackupPending);
    }

    @Test
    public void dailyJob555RunsTheDailyTaskAndComesBackTomorrow() throws Exception {
        Device.login(RULE, "3000000505");
        // Job 444 is cancelled first, so finding it pending afterwards can only come from the
        // daily task.
        scheduler().cancel(444);

        run(555);

        assertNotNull("the daily task schedules the backup upload", scheduler().getPendingJob(444));
        assertNextRunIn(555, AppConfig.oneDayMillis);
    }
}
