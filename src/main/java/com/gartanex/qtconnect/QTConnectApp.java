/*
 * Boots the app. onCreate publishes the object as the static instance, builds the dependency
 * component and injects into itself, loads the database key, registers and initializes the DBFlow
 * database "qtconnect", resolves the web service URL, installs emoji support and configures the
 * passcode lock. Only then does it register itself for activity lifecycle callbacks. Those
 * callbacks keep a list of started activities from which isInForeground is derived, toggle
 * inCallScreen for activities of type e.j.b.a.a.m.b, and write timestamps into the lock state
 * reached through e_2.b.
 */
package com.gartanex.qtconnect;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.ui.call.CallActivity;
import com.gartanex.qtconnect.ui.passcode.CustomPinActivity;
import com.gartanex.qtconnect.ui.setting.SettingsActivity;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.common.BooleanConstants;
import app.bitmask.FeatureMask;
import app.data.AppDatabaseHelper;
import app.data.DatabaseMigrations;
import app.data.KeyStoreHelper;
import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.di.AppComponent;
import app.di.AppComponentImpl;
import app.di.factory.AppModule;
import app.service.PacketDispatcher;
import app.eventbus.AppConfig;
import app.eventbus.FileLogTree;
import e.j.b.a.a.m.c;
import e.j.b.a.a.m.e_2;
import e.l.a.a.f.f.k_2;
import e.l.a.a.f.f.t_2;
import com.scottyab.rootbeer.RootBeer;
import com.vanniktech.emoji.EmojiManager;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import k.a0.a0;

public class QTConnectApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set at the start of onCreate; volatile so other threads see the published object.
     */
    public static volatile QTConnectApp instance;
    public MessageRepository dataService;
    public String databaseKey;
    public PreferenceStore settingsKeys;
    public boolean isInForeground;
    /**
     * Filled in onActivityStarted and emptied in onActivityStopped and onActivityDestroyed;
     * removing an activity that is no longer present leaves the list unchanged.
     */
    private final ArrayList<Activity> startedActivities = new ArrayList<>();
    public boolean inCallScreen;
    public AppComponent appComponent;
    /**
     * Used only for the root check queued at the end of onCreate.
     */
    public final ExecutorService secondaryExecutor = Executors.newCachedThreadPool();
    public RootBeer preferencesHelper;
    public ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    public PacketDispatcher settingsStore;

    /**
     * Runs on backgroundExecutor and hands the trigger reset on to the repository's own executor,
     * so it returns without waiting for the reset.
     */
    public void initializeInBackground() {
        MessageRepository repository = dataService;
        repository.executor.execute(() -> repository.resetDatabaseTriggers());
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        this.isInForeground = true;
        // Call activities only raise inCallScreen; every other activity records its start time in
        // the lock state.
        if (activity instanceof e.j.b.a.a.m.b) {
            inCallScreen = true;
        } else {
            e_2.b();
            ((c) e_2.b).f = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Call activities are skipped here, so pausing one leaves the stored pause time unchanged.
        if (!(activity instanceof e.j.b.a.a.m.b)) {
            e_2.b();
            ((c) e_2.b).e_3 = System.currentTimeMillis();
        }
        // The flag follows the started activities, so a pause leaves it set while any activity
        // that is not finishing is still started.
        this.isInForeground = hasVisibleActivity();
    }

    /**
     * Unlike the pause path, this records the time for call activities too.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof e.j.b.a.a.m.b) {
            inCallScreen = false;
        }
        startedActivities.remove(activity);
        isInForeground = hasVisibleActivity();
        e_2.b();
        ((c) e_2.b).e_3 = System.currentTimeMillis();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        startedActivities.remove(activity);
        isInForeground = hasVisibleActivity();
    }

    /**
     * True when any started activity is not finishing; for example, A started plus B started and
     * finishing gives true because of A, and an empty list gives false.
     */
    private boolean hasVisibleActivity() {
        for (Activity started : startedActivities) {
            if (!started.isFinishing()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new FileLogTree());

        // Forced off here, so the root check at the end of onCreate is never queued and
        // updateRootedState would yield false.
        AppConfig.notificationsEnabled = false;
        AppConfig.useCache = BooleanConstants.FLAG_DEBUG_MODE_ENABLED;
        instance = this;
        preferencesHelper = new RootBeer(this);

        AppModule appModule = new AppModule(this);
        a0.H(appModule, AppModule.class);
        AppComponentImpl component = new AppComponentImpl(appModule, null);
        appComponent = component;
        component.injectApp(this);
        try {
            // An empty key is thrown as an error; any exception in this block ends in killProcess
            // below, so the rest of onCreate never runs.
            databaseKey = new KeyStoreHelper(instance).loadOrCreateKey(settingsKeys);
            if (databaseKey.isEmpty()) {
                Timber.e("Database key is empty", new Object[0]);
                throw new RuntimeException("Database key is empty");
            }
            // The database is registered under "qtconnect" with DatabaseMigrations and an
            // AppDatabaseHelper factory before FlowManager is initialized.
            e.l.a.a.b.b.a databaseConfigBuilder = new e.l.a.a.b.b.a(DatabaseMigrations.class);
            databaseConfigBuilder.e = "qtconnect";
            databaseConfigBuilder.a = AppDatabaseHelper::new;
            e.l.a.a.b.e_2.a flowConfigBuilder = new e.l.a.a.b.e_2.a(instance);
            e.l.a.a.b.b databaseConfig = new e.l.a.a.b.b(databaseConfigBuilder);
            flowConfigBuilder.c.put(databaseConfig.b, databaseConfig);
            FlowManager.o(new e.l.a.a.b.e_2(flowConfigBuilder));

            // Queued only after the database configuration has been handed to FlowManager.
            backgroundExecutor.execute(QTConnectApp.this::initializeInBackground);

            // Load the stored account and fill in its supported features when missing
            e.l.a.a.f.f.a0.a[] properties = new e.l.a.a.f.f.a0.a[0];
            t_2 select = new t_2(properties);
            // Reads the first stored Account; the result is null when none is stored.
            Account account = (Account) new k_2<>(select, Account.class).p();
            // Features are filled only when an account exists without them, and the crash reporter
            // gets the user id only in that case.
            if (account != null && account.supportedFeaturesList == null) {
                account.supportedFeaturesList = new FeatureMask().getSupportedFeatures();
                FirebaseCrashlytics.getInstance().setUserId(account.qtPin);
            } else if (account == null) {
                new Account();
            }
        } catch (Exception e) {
            Timber.e(e);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        String defaultWebService;
        // The debug flag picks the staging host as the default.
        if (AppConfig.useCache) {
            defaultWebService = "api-staging.chat.example";
        } else {
            defaultWebService = "chat.example";
        }

        String storedURL = appComponent.preferenceStore().preferences.getString("webservice_url", defaultWebService);
        // The comparison trims first, so a padded value such as " api.legacy.example " is also
        // replaced, and the default is written back to preferences.
        if (storedURL.trim().equals("api.legacy.example")) {
            appComponent.preferenceStore().preferences.edit().putString("webservice_url", defaultWebService).apply();
            storedURL = defaultWebService;
        }

        AppConfig.storageFileName = storedURL;

        // Install the emoji provider and build the emoji lookup patterns
        EmojiManager.install(new com.vanniktech.emoji.ios.IosEmojiProvider());

        // Configure the passcode lock
        e_2.b().a(this, CustomPinActivity.class);
        // Three separate edits, each applied on its own: launcher icon as logo, the forgot option
        // hidden, and timeout only after leaving the background.
        SharedPreferences.Editor logoEditor = ((c) e_2.b).b_3.edit();
        logoEditor.putInt("LOGO_ID_PREFERENCE_KEY", R.mipmap.ic_launcher);
        logoEditor.apply();
        SharedPreferences.Editor forgotEditor = ((c) e_2.b).b_3.edit();
        forgotEditor.putBoolean("SHOW_FORGOT_PREFERENCE_KEY", false);
        forgotEditor.apply();
        SharedPreferences.Editor timeoutEditor = ((c) e_2.b).b_3.edit();
        timeoutEditor.putBoolean("ONLY_BACKGROUND_TIMEOUT_PREFERENCE_KEY", true);
        timeoutEditor.apply();
        // The class names of CallActivity and SettingsActivity are added to the lock state's a_4
        // collection.
        e_2.b.a_4.add(CallActivity.class.getName());
        e_2.b.a_4.add(SettingsActivity.class.getName());

        // Registered last, so tracking starts only after setup succeeds; if the process was killed
        // above, this line is never reached.
        registerActivityLifecycleCallbacks(this);
        if (AppConfig.notificationsEnabled) {
            secondaryExecutor.execute(this::updateRootedState);
        }
    }

    public final void updateRootedState() {
        // True only when the flag is on and RootBeer reports root; Account.instance must already
        // be set.
        Account.instance.isRooted = AppConfig.notificationsEnabled && preferencesHelper.isRooted();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FlowManager.b();
    }
}
