package com.gartanex.qtconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bitmask.FeatureMask;
import app.eventbus.AppUtils;
import app.wire.packet.KeyValueBlock;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: QTConnectApp.onCreate and the launcher's routing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class AppStartTest {
    /** The platform key store, WorkManager and the device id are in place before the app starts, as on a device. */
    public static class StartApp extends QTConnectApp {
        @Override
        public void onCreate() {
            androidkeystore.AndroidKeyStoreProvider.install();
            tools.Device.stopServicesOf(this);
            // The app's content providers start before it, here WorkManager's (each test is a new device)
            org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
            androidx.work.impl.WorkManagerImpl.setDelegate(null);  // else WorkManager keeps the first test's app
            org.robolectric.util.ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
            Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.gartanex.qtconnect.androidx-startup");
            if (android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) == null) {
                android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c0e12d4b6a7");
            }
            super.onCreate();
        }
    }

    /** The app's database opened as QTConnectApp.onCreate opens it, for tests that run without the app's start. */
    public static void openDatabase() {
        QTConnectApp.instance = new QTConnectApp();
        QTConnectApp.instance.databaseKey = "database-key";
        e.l.a.a.b.b.a databaseConfigBuilder = new e.l.a.a.b.b.a(app.data.DatabaseMigrations.class);
        databaseConfigBuilder.e = "qtconnect";
        databaseConfigBuilder.a = app.data.AppDatabaseHelper::new;
        e.l.a.a.b.e_2.a flowConfigBuilder = new e.l.a.a.b.e_2.a(androidx.test.core.app.ApplicationProvider.getApplicationContext());
        e.l.a.a.b.b databaseConfig = new e.l.a.a.b.b(databaseConfigBuilder);
        flowConfigBuilder.c.put(databaseConfig.b, databaseConfig);
        com.raizlabs.android.dbflow.config.FlowManager.o(new e.l.a.a.b.e_2(flowConfigBuilder));
    }

    /** A logged-in account stored as login leaves it, its next key set valid for a day. */
    public static Account storedAccount(String id) {
        Account account = Account.instance;
        account.qtPin = id;
        account.isLoginSuccess = true;
        account.serverComponent = new byte[32];
        account.nextKeySet = new Account.KeySet();
        account.nextKeySet.signatureCertificate.checksum =
                ByteBuffer.allocate(8).putLong(System.currentTimeMillis() + 86_400_000L).array();
        account.supportedFeaturesList = new FeatureMask().getSupportedFeatures();
        account.save();
        return account;
    }

    /** A stored logged-in account that also holds its current signing key, as a device that has sent packets does. */
    public static Account storedAccountWithSigningKey(String id) {
        Account account = storedAccount(id);
        account.currentKeySet = new Account.KeySet();
        account.currentKeySet.signingSeed = AppUtils.randomBytes(32);
        account.save();
        return account;
    }

    /** A contact row with the key material an accepted contact has (random keys: nothing here reads them back). */
    public static Contact storedContact(String pin, String name, int status) {
        Contact contact = new Contact();
        contact.qtPin = pin;
        contact.contactName = name;
        contact.peerAmigoToken = new byte[32];
        contact.currentPeerSignatureCert = new KeyValueBlock();
        contact.currentPeerSignatureCert.timestamp = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() - 60_000L).array();
        contact.currentPeerSignatureCert.checksum = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() + 86_400_000L).array();
        contact.currentPeerSignatureCert.entries.put("I", new byte[8]);
        contact.currentPeerSignatureCert.entries.put("E", AppUtils.randomBytes(32));
        contact.currentPeerSignatureCert.entries.put("V", AppUtils.randomBytes(32));
        contact.status = status;
        contact.amigoSigningSeed = AppUtils.randomBytes(32);
        assertTrue(contact.d());
        return contact;
    }

    /** The app started again over the rows stored so far, its service created and bound as the platform does and its start-up restore done. */
    public static QTConnectService restartedApp() throws InterruptedException {
        QTConnectApp app = QTConnectApp.instance;
        app.onTerminate();
        app.onCreate();
        Intent bind = new Intent(app, QTConnectService.class).setAction("ui");
        QTConnectService service = Robolectric.buildService(QTConnectService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        service.executor.shutdown();  // its start-up restore of chats and call logs ends first
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        return service;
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

    @Test
    public void loggedInStartShowsTheThreeTabsAndSearchFiltersContacts() throws InterruptedException {
        Account account = storedAccount("1234567890");
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
        storedContact("0000000002", "Ann", 5);
        storedContact("0000000003", "Bob", 5);
        Conversation conversation = new Conversation();
        conversation.uuid = "conv-1";
        conversation.phoneNo = "0000000002";
        conversation.save();
        String[] bodies = {"hi Ann", "see you"};
        for (int i = 0; i < bodies.length; i++) {
            Message message = new Message(conversation, bodies[i], 5, -1);
            message.timeCreation = System.currentTimeMillis() - 60_000L + i;
            assertTrue(message.d());
        }
        new CallLog("call-1", "Bob", "0000000003", 1, 0, 1000L, 1000L, "00:05", 5).save();

        // The rows are stored before the app starts, as on a device in use; the platform creates
        // the service that MainActivity binds with BIND_AUTO_CREATE.
        restartedApp();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        List<String> calls = texts(activity.callsFragment.recyclerView);
        List<String> chats = texts(activity.chatsFragment.recyclerView);
        List<String> contacts = texts(activity.contactsFragment.recyclerView);
        assertTrue(calls + " " + chats + " " + contacts, calls.contains("Bob") && chats.containsAll(List.of("Ann", "see you"))
                && contacts.containsAll(List.of("Ann", "Bob")));

        activity.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        activity.searchMenuItem.expandActionView();
        ((SearchView) activity.searchMenuItem.getActionView()).setQuery("Bo", false);
        List<String> filtered = contacts;
        for (int i = 0; i < 50 && filtered.contains("Ann"); i++) {
            Thread.sleep(20);  // the adapter's Filter works on its own thread
            ShadowLooper.idleMainLooper();
            filtered = texts(activity.contactsFragment.recyclerView);
        }
        assertEquals(List.of("Bob", "0000000003", ""), filtered);
    }

    /** The texts a list shows, its rows laid out on a phone-sized screen. */
    public static List<String> texts(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
