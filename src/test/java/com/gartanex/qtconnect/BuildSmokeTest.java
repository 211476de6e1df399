/*
 * Checks that the app's resources load under Robolectric with a plain Application, which is enough
 * because only a string is read: app_name must read "QTConnect".
 */
package com.gartanex.qtconnect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildSmokeTest {
    @Test
    public void appResourcesLoad() {
        Application app = ApplicationProvider.getApplicationContext();
        assertEquals("QTConnect", app.getString(R.string.app_name));
    }
}
