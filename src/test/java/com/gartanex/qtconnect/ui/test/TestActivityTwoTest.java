package com.gartanex.qtconnect.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.eventbus.AppUtils;
import app.wire.packet.KeyValueBlock;

/** The testers' bulk send: 500 numbered messages into the chat of the typed id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class TestActivityTwoTest {

    @Test
    public void bulkSendQueuesFiveHundredMessagesAndShowsTheTime() throws Exception {
        Account account = AppStartTest.storedAccount("1234567890");
        account.currentKeySet = new Account.KeySet();
        account.currentKeySet.signingSeed = AppUtils.randomBytes(32);
        account.save();
        Contact contact = new Contact();
        contact.qtPin = "0000000002";
        contact.contactName = "Bea";
        contact.peerAmigoToken = new byte[32];
        contact.currentPeerSignatureCert = new KeyValueBlock();
        contact.status = 5;
        contact.amigoSigningSeed = AppUtils.randomBytes(32);
        assertTrue(contact.d());
        QTConnectApp app = QTConnectApp.instance;
        app.onTerminate();
        app.onCreate();
        Intent bind = new Intent(app, QTConnectService.class).setAction("ui");
        QTConnectService service = Robolectric.buildService(QTConnectService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        Conversation conversation = service.messageService.getOrCreateConversationFor(Account.instance.roster.findContact("0000000002"));

        TestActivityTwo screen = Robolectric.buildActivity(TestActivityTwo.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextQTPin)).setText("0000000002");
        screen.findViewById(R.id.btnSendBulkMsg).performClick();
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("Time taken: "));
        int numbered = 0;
        for (Object message : conversation.getMessages()) {
            if (String.valueOf(((Message) message).body).matches("\\d+")) numbered++;
        }
        assertEquals(500, numbered);
        assertEquals("499", conversation.getLastDisplayableMessage().body);
    }
}
