/*
 * Holds the state that a file's reader, writer and downloader share: the bounded chunk queue, the
 * chunk size, the file with its open input stream and seekable reader, TLS settings and upload
 * metadata. The constructor opens the file at once. It derives a key from the file's path and size
 * and records the file name in metadata.
 */
package app.upload.transfer;

import com.gartanex.qtconnect.model.QTConnectFile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class UploadTask {
    /**
     * At 1024 chunks of the default 65536 bytes, up to 64 MiB can wait in the queue.
     */
    public final LinkedBlockingQueue<byte[]> chunkQueue = new LinkedBlockingQueue<>(1024);
    /**
     * Default only; MediaDownloader replaces it with its bufferSize before any chunk is read.
     */
    public int chunkSize = 65536;
    public String fileName;
    public final QTConnectFile file;
    public InputStream inputStream;
    public Map<String, String> metadata;
    public SeekableStream reader;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager trustManager;
    public URL url;
    public String uploadKey;

    public UploadTask(QTConnectFile qtConnectFile) {
        try {
            this.file = qtConnectFile;
            FileInputStream fileInputStream = new FileInputStream(this.file);
            this.inputStream = fileInputStream;
            // reader and inputStream share one FileInputStream, so closing inputStream also ends
            // reads through reader.
            this.reader = new SeekableStream(fileInputStream);
            // Example: a path P with size 4096 gives the key "P-4096", so the same path with a
            // different size yields a different key.
            String format = String.format("%s-%d", Arrays.copyOf(new Object[]{this.file.getAbsolutePath(), Long.valueOf(this.file.getSize())}, 2));
            this.uploadKey = format;
            this.metadata = new HashMap();
            Map<String, String> map = this.metadata;
            String name = this.file.getName();
            map.put("filename", name);
        } catch (Throwable thrown) {
            // A FileNotFoundException from opening the file leaves the constructor unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
