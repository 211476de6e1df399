/*
 * Checks the testers' bulk send. With a stored account and one stored contact, the contact's id is
 * typed and send is pressed; the screen should put 500 messages into that chat, with the bodies 0
 * to 499, and report the time taken in a toast. The conversation is fetched before the screen
 * opens so that its messages can be counted afterwards.
 */
package com.gartanex.qtconnect.ui.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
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



/** The testers' bulk send: 500 numbered messages into the chat of the typed id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class TestActivityTwoTest {

    @Test
    public void bulkSendQueuesFiveHundredMessagesAndShowsTheTime() throws Exception {
        AppStartTest.storedAccountWithSigningKey("1234567890");
        AppStartTest.storedContact("0000000002", "Bea", 5);
        QTConnectService service = AppStartTest.restartedApp();
        Conversation conversation = service.messageService.getOrCreateConversationFor(Account.instance.roster.findContact("0000000002"));

        TestActivityTwo screen = Robolectric.buildActivity(TestActivityTwo.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextQTPin)).setText("0000000002");
        screen.findViewById(R.id.btnSendBulkMsg).performClick();
        // Waits at most 1000 rounds of 10 ms, about ten seconds, idling the main looper each
        // round, until a toast appears.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // The failure message repeats the toast text, or "null" when no toast appeared.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("Time taken: "));
        int numbered = 0;
        // Counts the messages whose body is all digits, skipping any other messages in the chat.
        for (Object message : conversation.getMessages()) {
            if (String.valueOf(((Message) message).body).matches("\\d+")) numbered++;
        }
        assertEquals(500, numbered);
        // The bodies run from 0, so the last of the 500 messages is "499".
        assertEquals("499", conversation.getLastDisplayableMessage().body);
    }
}
