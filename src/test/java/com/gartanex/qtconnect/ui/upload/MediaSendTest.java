/*
 * Drives two app instances against one backend. This device logs in, becomes a contact of a peer
 * and sends attachments through the chat's screens. Static methods run on the peer's side wait for
 * the downloads and answer with each file's type, caption and SHA-256 hash. The first test sends
 * two picked images with a caption and a PDF. The second records a voice note by holding the send
 * button and plays it on the peer. The helpers hand a finished screen's result back to the screen
 * that started it and walk view trees, since nothing else routes results or finds unnamed views
 * here.
 */
package com.gartanex.qtconnect.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import app.chat.swipe.AudioController;
import app.eventbus.TimeUtilsKt;

import backend.BackendRule;
import droidninja.filepicker.FilePickerActivity;
import tools.Device;
import tools.Peer;

/** Attachments between two devices: images with a caption through the picker and the preview, a PDF, and the peer's copies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class MediaSendTest {
    /**
     * One backend serves both tests of the class; each test logs in its own pair of ids, so the
     * two tests' accounts never meet.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void twoImagesWithACaptionAndAPdfReachThePeerWithTheSameBytes() throws Exception {
        // The peer is closed when the try block ends, including after a failed assertion.
        try (Peer b = Peer.start(RULE, "3000000502")) {
            Device.login(RULE, "3000000501");
            ContactsTest.becomeContacts(b, "Bob", "Ann");
            b.run(MediaSendTest.class, "onWifi");  // documents download by themselves on Wi-Fi only
            shadowOf(QTConnectApp.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            DeviceFiles.install();
            // A fixed seed gives the images and the PDF the same bytes on every run, so a failure
            // repeats.
            Random random = new Random(12);
            List<byte[]> images = new ArrayList<>();
            // Eleven images, one more than the picker allows; their sizes run from 3000 to 3010
            // bytes.
            for (int i = 0; i < 11; i++) {
                byte[] bytes = new byte[3000 + i];
                random.nextBytes(bytes);
                images.add(bytes);
                DeviceFiles.add("photo" + i + ".jpg", "image/jpeg", bytes);
            }
            byte[] pdf = new byte[90_000];
            random.nextBytes(pdf);
            Uri pdfUri = DeviceFiles.add("report.pdf", "application/pdf", pdf);
            // The contact made above is looked up by the peer's id, and the uuid of its
            // conversation is what the chat screen is opened with.
            Conversation conversation = Device.service().messageService.getOrCreateConversationFor(Account.instance.roster.findContact("3000000502"));
            PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                    new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
            Device.pump();

            // picking nothing sends nothing
            chat.findViewById(R.id.btn_media).performClick();
            // The media button opens the preview, which at once opens the picker; each screen is
            // built from the intent its opener started.
            UploadPreviewActivity preview = Device.next(chat);
            FilePickerActivity picker = Device.next(preview);
            // OK with nothing ticked: the preview finishes instead of showing an empty pager, and
            // its result goes back to the chat.
            done(picker, preview);
            assertTrue(preview.isFinishing());
            returnTo(chat, preview);
            // No file message exists, so the empty pick queued nothing.
            assertEquals(0, files(conversation).size());

            // an 11th item is refused; the first two go with a caption on the last
            chat.findViewById(R.id.btn_media).performClick();
            preview = Device.next(chat);
            picker = Device.next(preview);
            // The picker's list of device files is the first ListView found in its window.
            ListView list = find(picker.getWindow().getDecorView(), ListView.class);
            // Ticking all eleven: the eleventh is refused with a toast, which leaves ten checked.
            for (int i = 0; i < 11; i++) tick(list, i);
            assertEquals(10, list.getCheckedItemCount());
            assertEquals("Cannot select more than 10 items", ShadowToast.getTextOfLatestToast());
            // Clicking a checked row unchecks it, so ticking rows 2 to 9 again leaves 10 - 8 = 2
            // checked, rows 0 and 1.
            for (int i = 2; i < 10; i++) tick(list, i);
            done(picker, preview);
            // The preview's pager holds one page per picked item.
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.uploadPreviewerPager)).getAdapter().getCount());
            // more photos: backing out of the picker keeps the two, and picking nothing new adds none
            ArrayList<View> more = new ArrayList<>();
            // The button has no id to look up, so it is found by its content description.
            preview.getWindow().getDecorView().findViewsWithText(more, "Add more", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            more.get(0).performClick();
            picker = Device.next(preview);
            // Backing out finishes the picker, and the result that returnTo delivers must neither
            // close the preview nor drop its two pages.
            picker.onBackPressed();
            returnTo(preview, picker);
            assertFalse(preview.isFinishing());
            more.get(0).performClick();
            // A second picker closed with nothing ticked leaves the count at two, so an empty
            // result adds no pages.
            done(Device.next(preview), preview);
            assertEquals(2, ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.uploadPreviewerPager)).getAdapter().getCount());
            ((EditText) preview.findViewById(R.id.edit_message)).setText("two photos");
            ArrayList<View> send = new ArrayList<>();
            preview.getWindow().getDecorView().findViewsWithText(send, "Send", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            send.get(0).performClick();
            // Sending finishes the preview, and its result goes back to the chat.
            returnTo(chat, preview);

            // a document through the system's document picker
            chat.findViewById(R.id.btn_attach).performClick();
            preview = Device.next(chat);
            // The preview asks the system for a document for a result; the test answers that
            // request itself with the PDF's Uri.
            Intent open = shadowOf(preview).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
            shadowOf(preview).receiveResult(open, Activity.RESULT_OK, new Intent().setData(pdfUri));
            returnTo(chat, preview);

            // Every one of the three file messages needs a mediaUrl and a status of at least 8
            // before the peer is asked; with any other number of file messages the wait goes on.
            Device.waitFor("A's three files are uploaded and sent", () -> {
                List<Message> sent = files(conversation);
                if (sent.size() != 3) return false;
                for (Message m : sent) if (m.mediaUrl == null || m.status < 8) return false;
                return true;
            });
            // A sorted set gives the same text whatever order the files were sent in, and
            // receivedFiles builds its answer the same way.
            TreeSet<String> expected = new TreeSet<>();
            // i = 0 is photo10 with no caption and i = 1 is photo9 with "two photos"; the empty
            // caption must reach the peer as an empty string, since a null one would print as
            // "null".
            for (int i = 0; i < 2; i++) {
                // the picker lists newest first: the first two ticked are the last two added
                expected.add("0|" + (i == 0 ? "" : "two photos") + "|" + sha256(images.get(10 - i)));
            }
            // The PDF's entry has an empty caption field, and 0 and 4 are the type values the peer
            // is expected to report.
            expected.add("4||" + sha256(pdf));
            // Runs receivedFiles on the peer for three files from this account's qtPin; the peer
            // answers only after all three are downloaded and shown in its chat.
            String received = b.run(MediaSendTest.class, "receivedFiles", Account.instance.qtPin, "3");
            assertEquals(expected.toString(), received);
        }
    }

    @Test
    public void aTwoSecondVoiceNoteIsPlayedOnThePeer() throws Exception {
        try (Peer b = Peer.start(RULE, "3000000504")) {
            Device.login(RULE, "3000000503");
            ContactsTest.becomeContacts(b, "Bob", "Ann");
            b.run(MediaSendTest.class, "onWifi");
            shadowOf(QTConnectApp.instance).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
            Conversation conversation = Device.service().messageService.getOrCreateConversationFor(Account.instance.roster.findContact("3000000504"));
            PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                    new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
            Device.pump();

            // a text sent first: the button goes back to recording
            chat.mEditMessage.setText("one moment");
            // The wait below checks that the text reached the conversation before the same button
            // is held.
            chat.mBtnSend.performClick();
            Device.waitFor("the text is sent", () -> conversation.getMessages().stream().anyMatch(m -> "one moment".equals(m.body)));
            // hold the send button for two seconds, then let go
            View button = chat.findViewById(R.id.btn_send);
            // A down event at (5, 5) with no up yet, so the press stays held.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertTrue(chat.recordView.O);
            // The file being recorded into is read by reflection from the private field
            // "recording", so the test can write the audio bytes into it.
            java.lang.reflect.Field output = chat.recordView.getClass().getDeclaredField("recording");
            output.setAccessible(true);
            File recording = (File) output.get(chat.recordView);
            assertEquals(k.a0.a0.Z1(2), recording.getParentFile());
            // 16,000 bytes from a seed of 5 are the same on every run, so the peer's hash can be
            // compared with this one.
            byte[] voice = new byte[16_000];
            new Random(5).nextBytes(voice);
            Files.write(recording.toPath(), voice);  // what the microphone gave (Robolectric's recorder writes nothing)
            // Advances the looper clock two seconds while the button is still down, so tasks
            // delayed during the press come due.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // The up event releases the press; the wait below expects exactly one file message to
            // follow it.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            Device.waitFor("A's voice note is uploaded and sent", () -> {
                List<Message> sent = files(conversation);
                return sent.size() == 1 && sent.get(0).mediaUrl != null && sent.get(0).status >= 8;
            });
            // The single file message must carry type 2, the value the peer's answer starts with.
            assertEquals(2, files(conversation).get(0).type);
            // The peer answers type|hash of the file it downloaded, so equal hashes mean the
            // written bytes arrived unchanged.
            assertEquals("2|" + sha256(voice), b.run(MediaSendTest.class, "playsVoiceNote", Account.instance.qtPin));
        }
    }

    /** Peer step: waits for the voice note from args[0], plays it in the chat while the progress moves; type|sha-256. */
    public static String playsVoiceNote(String[] args) throws Exception {
        // args[0] is the sender's qtPin; the conversation with it must already exist on this
        // device.
        Conversation conversation = Device.service().messageService.findConversation(args[0]);
        // Downloaded means exactly one file message with status 2, fileTransferStatus 0 and a
        // local path.
        Device.waitFor("the voice note downloaded", () -> {
            List<Message> got = files(conversation);
            return got.size() == 1 && got.get(0).status == 2 && got.get(0).fileTransferStatus == 0 && got.get(0).relativeFilePath != null;
        });
        Message note = files(conversation).get(0);
        // Registers a 2000 ms length with no preparation delay for the downloaded file's path, so
        // the shadow media player has a duration for that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.relativeFilePath), new ShadowMediaPlayer.MediaInfo(2000, 0));
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
        // The view holder must be bound as well as the message listed; otherwise the lookup below
        // would return null.
        Device.waitFor("the chat shows the voice note", () -> chat.mMessageList.contains(note)
                && chat.mRecyclerMessage.findViewHolderForAdapterPosition(chat.mMessageAdapter.messages.indexOf(note)) != null);
        AudioController.PlaybackState row = (AudioController.PlaybackState)
                chat.mRecyclerMessage.findViewHolderForAdapterPosition(chat.mMessageAdapter.messages.indexOf(note));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);  // past the double-tap guard
        // A click on the row's file icon starts playback.
        row.fileIcon.performClick();
        assertTrue(chat.mMessageAdapter.mediaPlayer.isPlaying());
        // After 1.2 s more on the clock, the position must be past 1000 ms and short of the 2000
        // ms end, so playback is still running.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        int position = chat.mMessageAdapter.mediaPlayer.getCurrentPosition();
        assertTrue("played " + position, position >= 1000 && position < 2000);
        // The duration label must show the position just read, formatted by formatDuration, so it
        // moves along with playback.
        assertEquals(TimeUtilsKt.formatDuration(position), row.audioDuration.getText().toString());
        // The hash is taken from the file on this device's disk, read through relativeFilePath.
        return note.type + "|" + sha256(Files.readAllBytes(new File(note.relativeFilePath).toPath()));
    }

    /** Peer step: the device is on Wi-Fi. */
    public static String onWifi(String[] args) {
        // Makes the active network a connected Wi-Fi network; the reply is an empty string because
        // there is nothing to report.
        ConnectivityManager connectivity = (ConnectivityManager) QTConnectApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return "";
    }

    /** Peer step: waits for args[1] downloaded files from args[0], sees them in the chat; type|caption|sha-256 of each. */
    public static String receivedFiles(String[] args) throws Exception {
        Conversation conversation = Device.service().messageService.findConversation(args[0]);
        // args[1] is the exact number of downloaded files to wait for.
        int count = Integer.parseInt(args[1]);
        // At most three waits of Device.waitFor's 60 s each; only the third timeout fails, and it
        // carries the state of every message.
        for (int round = 0; round < 3; round++) {
            try {
                Device.waitFor(count + " files downloaded", () -> {
                    int done = 0;
                    // A file counts once it has status 2, fileTransferStatus 0 and a local path;
                    // the total must equal count exactly, so an extra file also keeps the wait
                    // going.
                    for (Message m : files(conversation)) if (m.status == 2 && m.fileTransferStatus == 0 && m.relativeFilePath != null) done++;
                    return done == count;
                });
                break;
            } catch (AssertionError e) {
                StringBuilder state = new StringBuilder();
                // Lists each message as type/status/fileTransferStatus/mediaUrl/relativeFilePath,
                // separated by spaces; this is rebuilt on each timeout but used only by the last
                // one.
                for (Message m : conversation.getMessages()) state.append(m.type).append('/').append(m.status).append('/').append(m.fileTransferStatus).append('/').append(m.mediaUrl).append('/').append(m.relativeFilePath).append(' ');
                if (round == 2) throw new AssertionError(e.getMessage() + ": " + state);
            }
        }
        // The chat opens only after the downloads, so the files it lists are the finished ones.
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
        // Counting file messages by uuid means a message listed twice counts once.
        Device.waitFor("the chat shows the files", () -> {
            TreeSet<String> shown = new TreeSet<>();
            for (Message m : chat.mMessageList) if (m.isFile()) shown.add(m.uuid);
            return shown.size() == count;
        });
        TreeSet<String> files = new TreeSet<>();
        for (Message m : files(conversation)) {
            // Each file is read from its local path; the sorted set's toString, with its brackets
            // and ", " separators, is the exact text the sending side compares.
            files.add(m.type + "|" + m.caption + "|" + sha256(Files.readAllBytes(new File(m.relativeFilePath).toPath())));
        }
        return files.toString();
    }

    /**
     * Keeps the file messages in the conversation's own order, in a new list on each call, so
     * removing from it leaves the conversation as it was.
     */
    static List<Message> files(Conversation conversation) {
        List<Message> files = new ArrayList<>();
        for (Message m : conversation.getMessages()) if (m.isFile()) files.add(m);
        return files;
    }

    /**
     * Builds a fresh row view for the position and clicks it, passing the position as the row's
     * id.
     */
    static void tick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The picker's OK; its result goes back to the screen that opened it. */
    static void done(FilePickerActivity picker, Activity opener) {
        // The first Button found depth first in the picker's window is taken as its OK button.
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        returnTo(opener, picker);
    }

    /** A finished screen's result reaches the screen that started it for a result. */
    static void returnTo(Activity opener, Activity finished) {
        // Fails unless the screen has already called finish.
        assertTrue(finished.isFinishing());
        // Passing the finished screen's own intent as the request lets Robolectric match it to the
        // opener's start-for-result call and its request code; the pump then lets the opener act
        // on the result.
        shadowOf(opener).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Device.pump();
    }

    /**
     * Searches depth first, the view itself before its children and the children in order; the
     * first match wins, and the result is null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all; %02x
        // prints a byte of -1 as ff, with no sign extension.
        for (byte x : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", x));
        return hex.toString();
    }
}
