package tools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.login.LoginActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.eventbus.AppConfig;
import app.service.MqttTransport;
import backend.BackendRule;

/**
 * This JVM's app, driven the way the platform and a user would: screens are built from the intents
 * the app starts, services from the intents it sends, and the main looper runs between steps.
 */
public final class Device {
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();
    private static Application servicesApp;
    private static int startId;

    private Device() {
    }

    /** A fresh install logs in as a new user through the screens, as in {@link #login(String, String, String)}. */
    public static MainActivity login(BackendRule rule, String id) {
        return login(rule.backend.host(), rule.backend.rootKeyBase64(), id);
    }

    /**
     * Launcher -> server-URL screen (types the host) -> login screen (types the id) -> main screen,
     * with QTConnectService created and started as Android would and online on the broker.
     */
    public static MainActivity login(String host, String rootKey, String id) {
        SERVICES.clear();
        AppConfig.bootTrapRootKey = rootKey;
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a0d1" + id);
        Activity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ServerUrlActivity serverUrl = next(launcher);
        assertNotNull("the launcher opens the server-URL screen", serverUrl);
        ((EditText) serverUrl.findViewById(R.id.editServerUrl)).setText(host);
        serverUrl.findViewById(R.id.fabDone).performClick();
        waitFor("the server-URL screen accepts " + host, serverUrl::isFinishing);
        LoginActivity login = next(serverUrl);
        assertNotNull("the server-URL screen opens the login screen", login);
        waitFor("a registration code is shown", () -> login.findViewById(R.id.scrollSubmitQtpin).isShown());
        ((EditText) login.findViewById(R.id.editQTPin)).setText(id);
        login.findViewById(R.id.fabNext).performClick();
        waitFor("the login screen logs in " + id, login::isFinishing);
        MainActivity main = next(login);
        assertNotNull("the login screen opens the main screen", main);
        Activity migration = next(main);  // a first start opens the database migration screen once
        if (migration != null) {
            waitFor("the migration screen finishes", migration::isFinishing);
        }
        waitFor("the service connects to the broker", () -> service() != null && Account.instance.status == Account.State.ONLINE);
        return main;
    }

    /** One round of the platform: the main looper runs and services the app asked for are started. */
    public static void pump() {
        ShadowLooper.idleMainLooper();
        Application app = app();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Service service = SERVICES.get(type);
                if (service == null) {
                    ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                    service = controller.get();
                    SERVICES.put(type, service);
                    servicesApp = app;
                    shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Pumps until the condition holds (30 s), the looper clock moving on with the time waited. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);  // the clock moves on: delayed tasks come due
        }
    }

    /** The app's activity that {@code from} started last, built and resumed; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = null;  // system screens (e.g. permission requests) are passed over
        for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent == null && started.getComponent() != null) {
                intent = started;
            }
        }
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
            pump();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new test's app is a new device: the services that the last one started are destroyed, so
     * their connections and retries stop instead of posting into the next test.
     */
    public static void stopServicesOf(Application current) {
        if (servicesApp != null && servicesApp != current) {
            for (Service service : SERVICES.values()) {
                MqttTransport connection = service instanceof QTConnectService ? ((QTConnectService) service).mqttConnection : null;
                service.onDestroy();
                if (connection != null) {
                    connection.queues.clear();  // a connect still under way reports to nobody
                }
            }
            SERVICES.clear();
            servicesApp = null;
        }
    }

    public static QTConnectService service() {
        return (QTConnectService) SERVICES.get(QTConnectService.class);
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }
}
