/*
 * Writes a warning through the logging library and waits for the app's file tree to store it. It
 * then opens the log screen and pumps the main looper until that line appears in the screen's text
 * field. Next it clicks the save control and checks that the file under the app's files directory
 * holds exactly the field's text. The text helper reads the same field for the wait, the assertion
 * and the comparison, so the saved file must match what is shown, decoded as UTF-8.
 */
package com.gartanex.qtconnect.ui.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import timber.log.Timber;

/** The logs screen: today's log lines that the app's file tree wrote, saved to a file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class LogCatActivityTest {
    @Test
    public void showsTodaysLogLinesAndSaveWritesThem() throws Exception {
        Timber.w("backup upload failed: no password");
        Thread.sleep(500);  // the file tree writes on its own thread
        // Storage permissions are granted before the screen is built, so the screen is created
        // with access already in place.
        shadowOf(androidx.test.core.app.ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        LogCatActivity screen = Robolectric.buildActivity(LogCatActivity.class).setup().get();
        // Polls at most 50 rounds of 20 ms, about one second, and stops early once the line shows.
        // The assertion after the loop prints the whole field if the line never arrived.
        for (int i = 0; i < 50 && !text(screen).contains("backup upload failed"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text(screen), text(screen).contains("W/QTConnect: backup upload failed: no password"));

        // The save control is found by its position, as the first child of the export button's
        // parent layout. Reordering that layout changes which view gets clicked.
        View save = ((ViewGroup) screen.findViewById(R.id.btnExportLogs).getParent()).getChildAt(0);
        save.performClick();
        // The expected file is a fixed relative path under the app's files directory, so the test
        // reads the file the click just wrote.
        File saved = new File(screen.getFilesDir(), "QTConnect/App_logs.txt");
        assertEquals(text(screen), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    private static String text(LogCatActivity screen) {
        return ((EditText) screen.findViewById(R.id.logTextView)).getText().toString();
    }
}
