/*
 * Runs a new user from the server URL screen through registration to the main screen against the
 * backend class rule, and checks the refusals along the way. The happy path goes through
 * Device.login, then re-creates the app object and relaunches the main screen to show that the
 * login persists. The server URL test makes three refusals on one screen: wrong root key, no
 * listener, and a server path without a boot-trap. Because AppConfig.bootTrapRootKey is static,
 * each test sets it itself before entering a host, and toasts are reset between steps so every
 * wait sees only the newest error.
 */
package com.gartanex.qtconnect.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.serverurl.ServerUrlActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.eventbus.AppConfig;
import app.eventbus.AppUtils;
import backend.BackendRule;
import tools.Device;

/** A new user from the first start to the main screen, and the refusals on the way. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class LoginFlowTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void aNewUserReachesTheMainScreenAndStaysThereAfterARestart() {
        // Device.login drives the whole registration for this ten-digit ID and hands back the main
        // screen it ends on.
        MainActivity main = Device.login(RULE, "3000000801");
        assertEquals(3, main.tabLayout.getTabCount());
        Account account = Account.instance;
        assertTrue(account.isLoginSuccess);
        assertEquals("3000000801", account.qtPin);
        assertTrue(AppUtils.isCurrentlyValid(account.currentKeySet.signatureCertificate));
        // After login, the backend's record for this ID holds two certificates.
        assertEquals(2, RULE.backend.accounts.get("3000000801").certificates.size());

        QTConnectApp app = QTConnectApp.instance;
        // Terminating and re-creating the app object mimics a restart, and a launcher intent then
        // reopens the main screen from stored state alone.
        app.onTerminate();
        app.onCreate();
        MainActivity again = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Device.pump();
        assertEquals("3000000801", Account.instance.qtPin);
        assertFalse(again.isFinishing());
        // Device.next returning null means the relaunched main screen started no other screen,
        // such as login.
        assertNull(Device.next(again));
    }

    @Test
    public void aServerWithAnotherKeyChainOrNoServerIsRefusedOnTheServerUrlScreen() throws Exception {
        ServerUrlActivity screen = Robolectric.buildActivity(ServerUrlActivity.class).setup().get();
        // a root key that did not sign the stand-in's chain
        AppConfig.bootTrapRootKey = java.util.Base64.getEncoder().encodeToString(AppUtils.randomBytes(32));
        // Thirty-two random bytes in Base64 cannot match the backend's chain, so the check fails.
        // Done being enabled again marks the end of the attempt.
        enter(screen, RULE.backend.host());
        Device.waitFor("an error is shown", () -> screen.findViewById(R.id.fabDone).isEnabled());
        TextView info = screen.findViewById(R.id.textInfo);
        // For a key mismatch, the error shows in the info text rather than in a toast.
        assertTrue(info.isShown() && info.getText().length() > 0);
        assertFalse(screen.isFinishing());
        ShadowToast.reset();

        // The matching key is restored, so the next two refusals come from the connection and the
        // path rather than the key.
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        int closedPort;
        // Binding to port 0 lets the system choose a free port. Closing the socket right away
        // leaves a port with no listener, so the connection is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        enter(screen, "127.0.0.1:" + closedPort);
        Device.waitFor("an error is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        // Clearing the latest toast makes the next wait depend only on the error from the
        // following attempt.
        ShadowToast.reset();

        // a server that answers without a boot-trap: the error is shown and Done can be tapped again
        enter(screen, RULE.backend.host() + "/other");
        Device.waitFor("an error is shown", () -> ShadowToast.getTextOfLatestToast() != null);
        Device.waitFor("Done is enabled again", () -> screen.findViewById(R.id.fabDone).isEnabled());
        assertFalse(screen.isFinishing());
        // No screen is started after three failures, so the user stays on this screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aNineDigitIdIsRefusedOnTheField() {
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        ServerUrlActivity serverUrl = Robolectric.buildActivity(ServerUrlActivity.class).setup().get();
        enter(serverUrl, RULE.backend.host());
        // The server URL screen finishing is the sign that the host was accepted. Device.next then
        // returns the login screen it started.
        Device.waitFor("the server is accepted", serverUrl::isFinishing);
        LoginActivity login = Device.next(serverUrl);
        Device.waitFor("a registration code is shown", () -> login.findViewById(R.id.scrollSubmitQtpin).isShown());
        String code = ((TextView) login.findViewById(R.id.textRegistrationCode)).getText().toString();
        // The code must be groups of five non-space characters, each followed by one space, and
        // then a final group of one to five. For example, "ABCDE FGHIJ K" matches, and a code with
        // no spaces does not.
        assertTrue(code, code.matches("([^ ]{5} )+[^ ]{1,5}"));

        ((EditText) login.findViewById(R.id.editQTPin)).setText("300000080");
        View next = login.findViewById(R.id.fabNext);
        // With nine digits the Next button is not clickable. performClick still runs its listener,
        // which shows the invalid-ID toast and keeps the user logged out.
        assertFalse(next.isClickable());
        next.performClick();
        Device.pump();
        assertEquals(login.getString(R.string.registration_qtpin_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(Account.instance.isLoginSuccess);
    }

    /**
     * Fills in the server field and taps Done; the check itself runs asynchronously, so callers
     * wait on its outcome.
     */
    private static void enter(ServerUrlActivity screen, String host) {
        ((EditText) screen.findViewById(R.id.editServerUrl)).setText(host);
        screen.findViewById(R.id.fabDone).performClick();
    }
}
