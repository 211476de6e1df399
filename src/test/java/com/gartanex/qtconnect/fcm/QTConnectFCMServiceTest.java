/*
 * Builds the app's messaging service with a push intent whose type is "wake" and runs its start
 * command by hand. It then reads, from Robolectric's shadow of the application, the next service
 * the app asked to start. That service must be QTConnectService, started with action "ui".
 */
package com.gartanex.qtconnect.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.services.QTConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A push wakes the app: the messaging service starts QTConnectService with action "ui". */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class QTConnectFCMServiceTest {

    @Test
    public void aPushMessageStartsTheService() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "wake");
        // The intent goes straight to the service's start command with flags 0 and start id 1;
        // Firebase plays no part in the delivery.
        Robolectric.buildService(QTConnectFCMService.class, push).create().startCommand(0, 1);

        // getNextStartedService returns null when nothing was started, and assertNotNull reports
        // that case with its message.
        Intent started = shadowOf(ApplicationProvider.<Application>getApplicationContext()).getNextStartedService();
        assertNotNull("a service is started", started);
        assertEquals(QTConnectService.class.getName(), started.getComponent().getClassName());
        assertEquals("ui", started.getAction());
    }
}
