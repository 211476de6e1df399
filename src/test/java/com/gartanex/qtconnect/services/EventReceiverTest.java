/*
 * Logs a device in against the class rule's backend and waits for the service's MQTT connection.
 * It then sends system broadcasts to the application and waits for the connection to follow them.
 * One test swaps the active network for a disconnected Wi-Fi one and back: MQTT must close with
 * status NO_INTERNET, then reopen with ONLINE. The other closes the client directly and expects
 * the device-idle broadcast to reconnect it. Each test uses its own pin on the shared backend.
 */
package com.gartanex.qtconnect.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Account;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendRule;
import tools.Device;

/** System events reach the service through its receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class EventReceiverTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void losingAndRegainingTheNetworkDisconnectsAndReconnectsMqtt() {
        Device.login(RULE, "3000000701");
        Application app = ApplicationProvider.getApplicationContext();
        Device.waitFor("MQTT is connected", () -> QTConnectServiceTest.connected(Device.service().mqttConnection));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info from before the change is kept so the same object can be restored
        // afterwards.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();

        // A Wi-Fi info with detailed state and state both DISCONNECTED, subtype 0 and isAvailable
        // true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Changing the shadow alone notifies nothing; the app's receiver reacts only to this
        // broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.waitFor("MQTT is closed", () -> !QTConnectServiceTest.connected(Device.service().mqttConnection));
        // Read after the wait, once the connection is seen closed, so the status has had time to
        // change.
        assertEquals(Account.State.NO_INTERNET, Account.instance.status);

        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.waitFor("MQTT is connected again", () -> QTConnectServiceTest.connected(Device.service().mqttConnection)
                && Account.instance.status == Account.State.ONLINE);
    }

    @Test
    public void leavingDeviceIdleReconnectsADroppedMqttConnection() {
        Device.login(RULE, "3000000702");
        Device.waitFor("MQTT is connected", () -> QTConnectServiceTest.connected(Device.service().mqttConnection));
        // The connection is dropped with no network change, so only the idle broadcast that
        // follows can bring it back.
        Device.service().mqttConnection.closeClient();

        ApplicationProvider.<Application>getApplicationContext().sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        Device.waitFor("MQTT is connected again", () -> QTConnectServiceTest.connected(Device.service().mqttConnection));
    }
}
