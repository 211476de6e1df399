package com.gartanex.qtconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.bitmask.FeatureMask;

/** The app's start: QTConnectApp.onCreate and the launcher's routing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class AppStartTest {
    /** The platform key store is in place before the app starts, as the platform does at boot. */
    public static class StartApp extends QTConnectApp {
        @Override
        public void onCreate() {
            androidkeystore.AndroidKeyStoreProvider.install();
            super.onCreate();
        }
    }

    @Test
    public void freshInstallLaunchEndsOnServerUrlScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(ServerUrlActivity.class.getName()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restartKeepsTheStoredAccountLoggedIn() {
        Account account = Account.instance;
        account.qtPin = "1234567890";
        account.isLoginSuccess = true;
        account.supportedFeaturesList = new FeatureMask().getSupportedFeatures();
        account.save();

        QTConnectApp app = QTConnectApp.instance;
        app.onTerminate();
        app.onCreate();

        assertEquals("1234567890", Account.instance.qtPin);
        assertTrue(Account.instance.isLoginSuccess);
    }
}
