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
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.group.ChannelPassRequest;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity;
import com.gartanex.qtconnect.ui.creategroup.GroupsTest;
import com.gartanex.qtconnect.ui.main.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.eventbus.AppUtils;
import backend.Backend;
import backend.BackendRule;
import tools.Device;
import tools.Peer;

/**
 * The periodic workers that QTConnectService enqueues, run by WorkManager from the job that its
 * scheduler left with the platform, once their initial delay has passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PeriodicWorkersTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /** The platform runs WorkManager's pending job for the unique work: its service gets the JobInfo's extras, until jobFinished. */
    private static void run(String name) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        String id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getId().toString();
        JobInfo info = null;
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (id.equals(pending.getExtras().getString("EXTRA_WORK_SPEC_ID"))) info = pending;
        }
        assertNotNull(name + " has a job", info);
        // The platform starts it once its initial delay has passed: the work was enqueued that long ago
        WorkSpecDao specs = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao();
        CompletableFuture.runAsync(() -> specs.setLastEnqueuedTime(id, System.currentTimeMillis() - specs.getWorkSpec(id).initialDelay)).get();
        JobService job = Robolectric.buildService(Class.forName(info.getService().getClassName()).asSubclass(JobService.class)).create().get();
        JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(parameters, "extras", info.getExtras());
        ShadowJobService shadow = shadowOf(job);
        assertTrue(job.onStartJob(parameters));
        Device.waitFor(name + " finishes", shadow::getIsJobFinished);
        assertFalse(name + " ran, not put off", shadow.getIsRescheduleNeeded());
    }

    @Test
    public void friendRequestProfileAndChannelPassWorkersRunFromTheirJobs() throws Exception {
        try (Peer b = Peer.start(RULE, "3000002202")) {
            MainActivity main = Device.login(RULE, "3000002201");
            for (String name : new String[]{"profile_fetch", "friendRequest", "channelPassRequest"}) {
                List<WorkInfo> works = WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork(name).get();
                assertEquals(name, 1, works.size());
                assertEquals(name, WorkInfo.State.ENQUEUED, works.get(0).getState());
            }

            // A request to B whose authorization has run out: the worker starts it again, B gets it
            Contact pending = AppStartTest.storedContact("3000002202", "Bob", 0);
            pending.uniqueFriendId = AppUtils.encodeBase64(AppUtils.randomBytes(16));  // as the first request left it
            pending.inwardId = AppUtils.randomLong();
            pending.update();
            Account.instance.roster.findContact("3000002202");  // in the app's roster
            run("friendRequest");
            assertEquals("Ann", b.run(ContactsTest.class, "acceptContact", Account.instance.qtPin, "Ann"));
            Device.waitFor("Bob accepted", () -> Account.instance.roster.findContact("3000002202").status == 5);

            // B's new picture on the server: the worker fetches it for his contact
            Backend.Account bOnServer = RULE.backend.accounts.get("3000002202");
            bOnServer.avatar = new byte[]{1, 2, 3};
            bOnServer.avatarUpdatedAt = System.currentTimeMillis();
            run("profile_fetch");
            Contact bob = Account.instance.roster.findContact("3000002202");
            assertTrue(bob.profileImageUrl, bob.profileImageUrl.endsWith("/dp/" + bOnServer.privateChannel));

            // A's group "Team" holds a due channel pass request for B that went nowhere: the worker sends it, B joins
            shadowOf(main).clickMenuItem(R.id.menu_create_group);
            CreateGroupActivity create = Device.next(main);
            ((EditText) create.findViewById(R.id.editGroupName)).setText("Team");
            create.findViewById(R.id.fabNext).performClick();
            Device.waitFor("the group is created", () -> "add_participants".equals(create.getIntent().getAction()));
            create.finish();
            GroupDetail team = Account.instance.roster.groupDetailList.get(0);
            ChannelPassRequest request = new ChannelPassRequest(0, team.groupIdentityKey, "3000002202", AppUtils.encodeBase64(AppUtils.randomBytes(16)), 0L, 0L);
            request.save();
            run("channelPassRequest");
            Device.waitFor("B's card added", () -> Account.instance.roster.getGroupDetail(team.groupIdentityKey).memberCount == 2);
            assertEquals("Team 2", b.run(GroupsTest.class, "groupShown", "Team"));
        }
    }
}
