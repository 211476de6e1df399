/*
 * Inflates four layouts (server URL, login, contact backup and create group) with the app theme.
 * For each one it checks that the ids the screens' code looks up resolve to views of the expected
 * types. instanceof is false for null, so the same assertion fails when an id is missing and when
 * the view has the wrong type.
 */
package com.gartanex.qtconnect;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start screens inflate with the app theme and hold the views their code looks up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest {
    /**
     * Material widgets such as FloatingActionButton check the theme they are inflated with, so the
     * application context is wrapped in AppTheme instead of being used alone.
     */
    private View inflate(int layout) {
        Application app = ApplicationProvider.getApplicationContext();
        // With a null parent the root view gets no layout params from a container, which is enough
        // for looking views up by id.
        return LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(layout, null);
    }

    @Test
    public void startScreensInflateWithTheirViews() {
        View serverUrl = inflate(R.layout.activity_server_url);
        assertTrue(serverUrl.findViewById(R.id.editServerUrl) instanceof EditText);
        assertTrue(serverUrl.findViewById(R.id.fabDone) instanceof FloatingActionButton);
        assertTrue(serverUrl.findViewById(R.id.contentLoadingProgressSmall) instanceof ContentLoadingProgressBar);

        View login = inflate(R.layout.activity_login_new);
        assertTrue(login.findViewById(R.id.editQTPin) instanceof EditText);
        assertTrue(login.findViewById(R.id.textRegistrationCode) instanceof TextView);
        assertTrue(login.findViewById(R.id.fabNext) instanceof FloatingActionButton);

        View backup = inflate(R.layout.activity_contact_backup);
        assertTrue(backup.findViewById(R.id.editBackupPassConfirm) instanceof EditText);

        View group = inflate(R.layout.activity_create_group);
        assertTrue(group.findViewById(R.id.rvAllParticipant) instanceof RecyclerView);
    }
}
