package com.gartanex.qtconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.concurrent.TimeUnit;

import app.wire.packet.KeyValueBlock;

/** The share sheet's direct targets are the conversations with contacts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class DirectShareServiceTest {

    @Test
    public void theChatsOfContactsAreDirectShareTargets() throws Exception {
        Account account = AppStartTest.storedAccount("1234567890");
        for (String[] row : new String[][]{{"0000000002", "Ann", "5"}, {"0000000003", "Bob", "1"}}) {
            Contact contact = new Contact();
            contact.qtPin = row[0];
            contact.contactName = row[1];
            contact.peerAmigoToken = new byte[32];
            contact.currentPeerSignatureCert = new KeyValueBlock();
            contact.status = Integer.parseInt(row[2]);
            assertTrue(contact.d());
        }
        QTConnectApp app = QTConnectApp.instance;
        app.onTerminate();
        app.onCreate();
        Intent bind = new Intent(app, QTConnectService.class).setAction("ui");
        QTConnectService service = Robolectric.buildService(QTConnectService.class, bind).create().get();
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        for (Contact contact : Account.instance.roster.getContacts()) {
            service.messageService.getOrCreateConversationFor(contact);
        }

        ComponentName main = new ComponentName(app, MainActivity.class);
        List<ChooserTarget> targets = Robolectric.buildService(DirectShareService.class).create().get()
                .onGetChooserTargets(main, new IntentFilter(Intent.ACTION_SEND));

        assertEquals(1, targets.size());
        assertEquals("Ann", targets.get(0).getTitle().toString());
        assertEquals(main, targets.get(0).getComponentName());
        assertEquals(service.messageService.findConversation("0000000002").uuid,
                targets.get(0).getIntentExtras().getString("BUNDLE_CONVERSATION"));
    }
}
