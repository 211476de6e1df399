/*
 * Drives registration and login through LoginInteractor against RULE.backend. Before each test the
 * database is opened, the app is given a base context so error strings resolve, AppConfig is
 * pointed at the backend's host and root key, and ANDROID_ID is set to a fixed value.
 * registeredDevice verifies the backend's boot-trap, wires the interactor's collaborators and a
 * LoginPresenter whose view turns each callback into a string on the events queue. login sets the
 * pin and requests a relink, and each test asserts on the next event polled from that queue.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartanex.qtconnect.AppStartTest;
import android.content.Context;
import android.content.ContextWrapper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.BootTrap;
import com.gartanex.qtconnect.model.DigitalSignatureDeserializer;
import com.gartanex.qtconnect.model.RetrieveResponseModel;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.bitmask.FeatureMask;
import app.data.MessageRepository;
import app.data.PreferenceStore;
import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import app.eventbus.SecureChannel;
import app.network.ApiClient;
import app.ui.login.LoginPresenter;
import app.wire.packet.KeyValueBlock;
import backend.BackendRule;

/**
 * Registration and login through LoginInteractor against the backend stand-in: link, info.json,
 * the first and the chained next key set, the backup check, and the relink of a linked id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginChainTest {

    /**
     * The backend lives for the whole class, so accounts registered in one test persist into the
     * next; the two tests use different pins.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    /**
     * Capacity 8; the tests poll with timeouts, so a callback that never comes fails the assertion
     * as null instead of blocking.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(8);

    @Before
    public void openDatabase() {
        AppStartTest.openDatabase();
        // error codes are shown with the app's strings
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, QTConnectApp.instance, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, ApplicationProvider.getApplicationContext()));
        AppConfig.storageFileName = RULE.backend.host();
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        Settings.Secure.putString(ApplicationProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12d4b6a7");
    }

    @After
    public void closeDatabase() {
        FlowManager.b();
    }

    /** A device with a registration code, as the login screen leaves it before the id is entered. */
    private LoginInteractor registeredDevice() {
        Account account = new Account();
        // the server-URL screen has verified the stand-in's keys.json: it holds the server identity
        GsonBuilder gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson.registerTypeAdapter(KeyValueBlock.class, new DigitalSignatureDeserializer());
        BootTrap bootTrap = gson.create().fromJson(RULE.backend.bootTrap().toString(), BootTrap.class);
        // verifyBootTrap must return 100 before the interactor is built; the account passed in is
        // a new one, not Account.instance.
        assertEquals(100, SecureChannel.verifyBootTrap(bootTrap, account, true));
        ApiClient apiClient = new ApiClient();
        LoginInteractor interactor = new LoginInteractor(apiClient);
        // The interactor's fields are assigned directly after construction; the session manager is
        // backed by the default shared preferences.
        interactor.api = new KeyUpdater();
        interactor.storage = new FeatureMask();
        interactor.sessionManager = new ContactBackup(apiClient, new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())));
        interactor.keyStore = new MessageRepository();
        // Each callback becomes one event string: the code's length, the error or server message
        // text, "restore" or "main".
        LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginView() {
            public void showRegistrationCode(String registrationCode) { events.add("code " + registrationCode.length()); }
            public void showError(String errorMessage) { events.add("error " + errorMessage); }
            public void showServerMessage(String message) { events.add("message " + message); }
            public void onRestoreRequested(RetrieveResponseModel retrieveResponseModel) { events.add("restore"); }
            public void onLoginSuccess() { events.add("main"); }
        }, interactor);
        // The registration code arrives through presenter.callback rather than as a return value,
        // which is why the tests poll for "code 20".
        interactor.generateRegistrationCode(presenter.callback, 1100, 1, false);
        return interactor;
    }

    private String login(LoginInteractor interactor, String pin) throws Exception {
        Account account = Account.instance;
        account.qtPin = pin;
        // The same Account.instance is reused by every call, so its pin is set and its old relink
        // token cleared before each request.
        account.oldRelinkToken = null;
        interactor.requestRelink(account);
        // Yields the first event after the request, or null if none comes within 30 seconds.
        return events.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void aNewIdIsLinkedGetsItsCredentialsAndTwoChainedKeySets() throws Exception {
        LoginInteractor interactor = registeredDevice();
        assertEquals("code 20", events.poll(20, TimeUnit.SECONDS));

        assertEquals("main", login(interactor, "3000000001"));

        Account account = Account.instance;
        assertTrue(account.isLoginSuccess);
        assertTrue(account.isMqttInfoUpdated);
        // The backend holds two certificates for the pin, matching key versions 1 and 2; the next
        // set's certificate must verify against the current one, which is what chains them.
        assertEquals(2, RULE.backend.accounts.get("3000000001").certificates.size());
        assertEquals(1, account.currentKeySet.keyVersion);
        assertEquals(2, account.nextKeySet.keyVersion);
        assertTrue(interactor.api.verifyCertificate(account.nextKeySet.signatureCertificate, account.currentKeySet.signatureCertificate));
    }

    @Test
    public void aLinkedIdIsRelinkedFromTheServerCounterAndAWrongTokenIsRefused() throws Exception {
        LoginInteractor interactor = registeredDevice();
        events.poll(20, TimeUnit.SECONDS);
        assertEquals("main", login(interactor, "3000000002"));

        // The same device again: the server asks for a relink and the token from its counter passes
        assertEquals("main", login(interactor, "3000000002"));

        // Another registration does not hold the linked token: the server's message is shown
        RULE.backend.accounts.get("3000000002").relinkToken = AppUtils.randomBytes(64);
        assertEquals("message The relink token does not match", login(interactor, "3000000002"));
    }
}
