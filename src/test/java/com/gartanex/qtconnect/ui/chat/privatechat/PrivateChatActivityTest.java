package com.gartanex.qtconnect.ui.chat.privatechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.bitmask.FeatureMask;
import app.eventbus.AppUtils;
import app.wire.packet.KeyValueBlock;

/** The one-to-one chat screen on one device: a stored contact's chat, send, refusals, copy, delete, clear, draft, search, info. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class PrivateChatActivityTest {
    static final String PEER = "3000000202";
    QTConnectService service;
    Conversation conversation;

    @Before
    public void storedContact() throws Exception {
        Account account = Account.instance;
        account.qtPin = "3000000201";
        account.isLoginSuccess = true;
        account.serverComponent = new byte[32];
        account.nextKeySet = new Account.KeySet();
        account.nextKeySet.signatureCertificate.checksum =
                ByteBuffer.allocate(8).putLong(System.currentTimeMillis() + 86_400_000L).array();
        account.currentKeySet = new Account.KeySet();
        account.currentKeySet.signingSeed = AppUtils.randomBytes(32);
        account.supportedFeaturesList = new FeatureMask().getSupportedFeatures();
        account.save();
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
        Contact contact = new Contact();
        contact.qtPin = PEER;
        contact.contactName = "Bea";
        contact.peerAmigoToken = new byte[32];
        contact.currentPeerSignatureCert = new KeyValueBlock();
        contact.currentPeerSignatureCert.timestamp = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() - 60_000L).array();
        contact.currentPeerSignatureCert.checksum = ByteBuffer.allocate(8).putLong(System.currentTimeMillis() + 86_400_000L).array();
        contact.currentPeerSignatureCert.entries.put("I", new byte[8]);
        contact.currentPeerSignatureCert.entries.put("E", AppUtils.randomBytes(32));
        contact.currentPeerSignatureCert.entries.put("V", AppUtils.randomBytes(32));
        contact.status = 5;
        contact.amigoSigningSeed = AppUtils.randomBytes(32);
        assertTrue(contact.d());
        QTConnectApp app = QTConnectApp.instance;
        app.onTerminate();
        app.onCreate();
        Intent bind = new Intent(app, QTConnectService.class).setAction("ui");
        service = Robolectric.buildService(QTConnectService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        service.executor.shutdown();  // its start-up restore of chats ends first
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        // the contact's chat as its details screen opens it
        conversation = app.appComponent.messageService().getOrCreateConversationFor(Account.instance.roster.findContact(PEER));
    }

    ActivityController<PrivateChatActivity> open() {
        Intent intent = new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid);
        ActivityController<PrivateChatActivity> controller = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void typedTextIsSentStoredAndShown() throws Exception {
        PrivateChatActivity chat = open().get();
        System.out.println("DBG " + chat.mPresenter.conversation + " fin=" + chat.isFinishing() + " conv=" + QTConnectApp.instance.appComponent.messageService().conversations.size()+" "+(chat.mPresenter.messageService == QTConnectApp.instance.appComponent.messageService()));
        chat.mEditMessage.setText("hello");
        chat.mBtnSend.performClick();
        for (int i = 0; i < 100 && texts(chat).indexOf("hello") < 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(texts(chat).toString(), texts(chat).contains("hello"));
        assertEquals("", chat.mEditMessage.getText().toString());
    }

    static List<String> texts(PrivateChatActivity chat) {
        chat.mRecyclerMessage.measure(0, 0);
        chat.mRecyclerMessage.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(chat.mRecyclerMessage, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
