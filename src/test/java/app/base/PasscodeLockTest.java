package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.ui.passcode.CustomPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import e.j.b.a.a.m.c;
import e.j.b.a.a.m.e_2;

/** The app lock as QTConnectApp and BaseActivity wire it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PasscodeLockTest {
    /** A bare screen on the app's base. */
    public static class Screen extends BaseActivity {
        @Override
        public void onCallServiceReady() {
        }
    }

    @Test
    public void screenStartedAfterBackgroundTimeoutShowsPinScreenUntilRightPin() {
        c lock = (c) e_2.b;
        lock.setPasscode("1234");
        lock.e_3 = System.currentTimeMillis() - 120000;

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CustomPinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("type", -1));

        CustomPinActivity pin = Robolectric.buildActivity(CustomPinActivity.class, next).setup().get();
        EditText field = pin.findViewById(R.id.pin_code_edit_text);
        field.setText("9999");
        assertFalse(pin.isFinishing());
        assertTrue(e_2.b().a());

        field.setText("1234");
        assertTrue(pin.isFinishing());
        assertFalse(e_2.b().a());
    }
}
