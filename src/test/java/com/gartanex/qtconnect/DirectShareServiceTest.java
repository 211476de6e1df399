/*
 * Stores an account and two contacts, Ann with status 5 and Bob with status 1. It restarts the app
 * to get its service and creates a conversation for each contact in the roster. DirectShareService
 * is then asked for chooser targets for ACTION_SEND. Exactly one target must come back: Ann's,
 * naming MainActivity and carrying her conversation's uuid under "BUNDLE_CONVERSATION". Bob has a
 * conversation too, so having one is not enough; in this setup his status is the only difference.
 */
package com.gartanex.qtconnect;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.chooser.ChooserTarget;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;


/** The share sheet's direct targets are the conversations with contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class DirectShareServiceTest {

    @Test
    public void theChatsOfContactsAreDirectShareTargets() throws Exception {
        Account account = AppStartTest.storedAccount("1234567890");
        AppStartTest.storedContact("0000000002", "Ann", 5);
        AppStartTest.storedContact("0000000003", "Bob", 1);
        // restartedApp creates and binds the service and waits for its start-up restore, so
        // messageService is ready before conversations are created.
        QTConnectService service = AppStartTest.restartedApp();
        for (Contact contact : Account.instance.roster.getContacts()) {
            service.messageService.getOrCreateConversationFor(contact);
        }

        ComponentName main = new ComponentName(QTConnectApp.instance, MainActivity.class);
        List<ChooserTarget> targets = Robolectric.buildService(DirectShareService.class).create().get()
                .onGetChooserTargets(main, new IntentFilter(Intent.ACTION_SEND));

        // Ann only: Bob's conversation was created in the loop above, yet he is not offered.
        assertEquals(1, targets.size());
        assertEquals("Ann", targets.get(0).getTitle().toString());
        assertEquals(main, targets.get(0).getComponentName());
        assertEquals(service.messageService.findConversation("0000000002").uuid,
                targets.get(0).getIntentExtras().getString("BUNDLE_CONVERSATION"));
    }
}
