package app.upload.transfer;

import static org.junit.Assert.assertArrayEquals;

import com.gartanex.qtconnect.model.QTConnectFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.libsodium.jni.SodiumJNI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** The chunks a sender queues: the file encrypted as one stream, and on resume only its tail. */
public class ChunkReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] key = new byte[32];
    private final byte[] nonce = new byte[8];

    private byte[] queued(File source, long skip) throws Exception {
        QTConnectFile file = new QTConnectFile(source.getPath());
        file.key = key;
        file.nonce = nonce;
        file.skipByteSize = skip;
        UploadTask task = new UploadTask(file);
        new ChunkReader(task).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk = task.chunkQueue.take(); chunk.length > 0; chunk = task.chunkQueue.take()) {
            out.write(chunk);
        }
        return out.toByteArray();
    }

    @Test
    public void resumedSendQueuesTheCiphertextPastTheReceiversOffset() throws Exception {
        Random random = new Random(7);
        random.nextBytes(key);
        random.nextBytes(nonce);
        byte[] plain = new byte[200_000];
        random.nextBytes(plain);
        File source = tmp.newFile();
        Files.write(source.toPath(), plain);

        byte[] whole = queued(source, 0);
        byte[] decrypted = new byte[whole.length];
        SodiumJNI.crypto_stream_salsa20_xor_ic(decrypted, whole, whole.length, nonce, 0, key);
        assertArrayEquals(plain, decrypted);

        // 70000 is not on a chunk boundary: the reader starts at the chunk before it and drops
        // the bytes the receiver already has.
        assertArrayEquals(Arrays.copyOfRange(whole, 70_000, whole.length), queued(source, 70_000));
    }
}
