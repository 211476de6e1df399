/*
 * Uploads a 200000-byte random file through MediaTransfer to RULE.backend's media server, then
 * downloads it into a second message built from the sent message's name, size, url and metadata,
 * and compares the bytes. The downloaded file is then cut to 70000 bytes and its status reset, and
 * a second download must restore the same bytes. Each transfer is awaited by polling message
 * fields with waitFor.
 */
package app.upload.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.data.MessageRepository;
import app.eventbus.AppConfig;
import backend.BackendRule;
import backend.StandInClientTest;
import k.a0.a0;

/** A media upload then download through MediaTransfer against the stand-in's media server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class MediaRoundTripTest {
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    @Test
    public void anUploadedFileDownloadsWithTheSameBytes() throws Exception {
        AppConfig.storageFileName = RULE.backend.host();
        AppConfig.bootTrapRootKey = RULE.backend.rootKeyBase64();
        // AppConfig has to point at the backend before the pin is linked and its info fetched.
        StandInClientTest.info(StandInClientTest.link("3000000701"));
        // the message is handed to the service once its bytes are up
        Robolectric.buildService(QTConnectService.class).create();
        Conversation conversation = new Conversation();
        conversation.uuid = "conv-media";
        conversation.phoneNo = "3000000702";
        conversation.save();

        byte[] bytes = new byte[200_000];  // more than three chunks, the last one short
        new Random(7).nextBytes(bytes);
        File picked = new File(a0.Z1(3), "report.pdf");
        Files.write(picked.toPath(), bytes);
        Message sent = new Message(conversation, "", 6, 3);
        sent.fileName = "report.pdf";
        sent.relativeFilePath = picked.getAbsolutePath();
        sent.save();
        MediaTransfer transfer = new MediaTransfer(new MessageRepository());
        transfer.upload(sent);
        // The upload counts as done once the message has a media url and its transferable is
        // cleared; the backend must then hold all 200000 bytes under that url.
        waitFor(() -> sent.mediaUrl != null && sent.transferable == null);
        assertEquals(0, sent.fileTransferStatus);
        assertEquals(bytes.length, RULE.backend.media.files.get(sent.mediaUrl).size());

        // what the peer's message holds: the name, size, url and the key, nonce and checksum
        Message received = new Message(conversation, "", 1, 3);
        received.fileName = sent.fileName;
        received.fileSize = sent.fileSize;
        received.mediaUrl = sent.mediaUrl;
        received.mediaMetadataData = sent.mediaMetadataData;
        transfer.download(received);
        // The download is awaited until its status leaves 1; the test then requires status 2 and
        // bytes identical to the upload.
        waitFor(() -> received.status != 1);
        assertEquals(2, received.status);
        assertArrayEquals(bytes, Files.readAllBytes(new File(received.relativeFilePath).toPath()));

        // a download cut off inside a chunk resumes from the bytes on disk to the same file
        try (java.io.RandomAccessFile partial = new java.io.RandomAccessFile(received.relativeFilePath, "rw")) {
            // setLength truncates the file in place, keeping its first 70000 bytes for the resumed
            // download.
            partial.setLength(70_000);
        }
        // The status is set back to 1 by hand so the second download is awaited the same way as
        // the first.
        received.status = 1;
        transfer.download(received);
        waitFor(() -> received.status != 1);
        assertEquals(2, received.status);
        assertArrayEquals(bytes, Files.readAllBytes(new File(received.relativeFilePath).toPath()));
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, then checks once more, so a timeout fails
     * the test instead of passing silently.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
