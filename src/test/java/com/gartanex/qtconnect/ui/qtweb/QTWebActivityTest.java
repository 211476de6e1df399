package com.gartanex.qtconnect.ui.qtweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.hardware.Camera;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendRule;
import tools.Device;

/** Desktop link: the main menu's desktop screen scans the desktop client's QR and links it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class QTWebActivityTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void aDesktopQrIsLinkedAndAnUnknownOneRefused() {
        MainActivity main = Device.login(RULE, "3000000601");
        shadowOf(ApplicationProvider.<Application>getApplicationContext()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.menu_qt_web);
        QTWebActivity web = Device.next(main);
        assertNotNull(web);

        // the camera is let go while the screen is in the background, and opens again on return
        ZXingScannerView scanner = web.findViewById(R.id.qr_scanner_view);
        Device.waitFor("the camera opens", () -> camera(scanner) != null);
        Camera first = camera(scanner);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(web);
        instrumentation.callActivityOnStop(web);
        assertTrue(shadowOf(first).isReleased());
        instrumentation.callActivityOnRestart(web);
        instrumentation.callActivityOnStart(web);
        instrumentation.callActivityOnResume(web);
        Device.waitFor("the camera opens again", () -> camera(scanner) != null);

        // a QR of the right shape that no desktop client showed
        String unknown = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=\u0000189 desktop";
        web.handleResult(new Result(unknown, null, null, BarcodeFormat.QR_CODE));
        Device.waitFor("the server refuses it", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(web.getString(R.string.invalid_qr_code), message.getText().toString());
        assertFalse(web.isFinishing());
        // dismissed with Back, the alert is followed by the next refusal's
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowDialog.reset();
        web.handleResult(new Result(unknown, null, null, BarcodeFormat.QR_CODE));
        Device.waitFor("the second refusal shows", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        web.handleResult(new Result(RULE.backend.desktopQr(), null, null, BarcodeFormat.QR_CODE));
        Device.waitFor("the desktop is linked", web::isFinishing);
        ShadowLooper.idleMainLooper();
        assertEquals("QTConnect Desktop connected", ShadowToast.getTextOfLatestToast());
    }

    private static Camera camera(ZXingScannerView scanner) {
        Object wrapper = ReflectionHelpers.getField(scanner, "mCameraWrapper");
        return wrapper == null ? null : ReflectionHelpers.getField(wrapper, "mCamera");
    }
}
