package com.gartanex.qtconnect.ui.backup.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Contact backup with a password and its restore after a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class ContactBackupActivityTest {

    @Test
    public void aShortPasswordAndAMismatchedConfirmationAreRefused() {
        ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class,
                new Intent().setAction("backup")).setup().get();

        type(screen, "secret7", "secret7");
        assertEquals(screen.getString(R.string.backup_pass_error), ShadowToast.getTextOfLatestToast());
        type(screen, "secret-pass", "secret-pasS");
        assertEquals(screen.getString(R.string.error_password_mismatch), ShadowToast.getTextOfLatestToast());

        assertEquals("", Account.instance.contactBackupPassword);
        assertFalse(screen.isFinishing());
    }

    static void type(ContactBackupActivity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.editBackupPass)).setText(password);
        ((EditText) screen.findViewById(R.id.editBackupPassConfirm)).setText(confirmation);
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
    }
}
