/*
 * Downloads a file over HTTPS and streams its body into the task's queue, where a ChunkWriter
 * decrypts it and appends it to disk. The constructor binds the transfer to the calling thread as
 * its worker and sizes chunks from the inherited bufferSize. download() builds an OkHttp client
 * with the task's SSL factory, trust manager and a host-pinned verifier, then issues a GET. On 200
 * or 201 it starts the writer, skips bytes already kept on disk and queues fixed-size chunks until
 * expectedSize is reached. It ends with the empty marker and waits for the writer. cancel()
 * interrupts the worker thread, and download() notices the interrupt only when it runs on that
 * same thread.
 */
package app.upload.transfer;

import app.transfer.FileTransfer;

import com.gartanex.qtconnect.model.QTConnectFile;
import com.gartanex.qtconnect.model.Transferable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import k.a0.a0;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;

public final class MediaDownloader extends FileTransfer implements Transferable {
    public final QTConnectFile file;
    public final HostnameVerifier hostnameVerifier;
    public final URL mediaUrl;
    public final UploadTask upload;

    public MediaDownloader(URL mediaUrl, UploadTask qtUpload) {
        this.mediaUrl = mediaUrl;
        this.upload = qtUpload;
        this.file = qtUpload.file;
        Thread currentThread = Thread.currentThread();
        // Interrupting this thread through stop() is how cancel() reaches the read loop in
        // download().
        this.worker = currentThread;
        if (currentThread != null) {
            currentThread.setName("FileSender");
        }
        Thread thread = this.worker;
        if (thread != null) {
            thread.setPriority(Thread.MAX_PRIORITY);
        }
        // ChunkReader and ChunkWriter both read chunkSize from the task, so this must be set
        // before they are built.
        this.upload.chunkSize = bufferSize;
        this.hostnameVerifier = new HostnameVerifier() {
            @Override // javax.net.ssl.HostnameVerifier
            public final boolean verify(String hostname, SSLSession session) {
                // The session is checked against the media URL's host
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(MediaDownloader.this.mediaUrl.getHost(), session);
            }
        };
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        stop();
    }

    public final void download() {
        try {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();
            SSLSocketFactory sslSocketFactory = this.upload.sslSocketFactory;
            X509TrustManager x509TrustManager = this.upload.trustManager;
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            HostnameVerifier hostnameVerifier2 = this.hostnameVerifier;
            if (hostnameVerifier2 == null) {
                throw new NullPointerException("hostnameVerifier == null");
            }
            builder.hostnameVerifier(hostnameVerifier2);
            OkHttpClient configuredClient = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            URL url = this.mediaUrl;
            if (url != null) {
                String url2 = url.toString();
                HttpUrl.Builder urlBuilder = HttpUrl.get(url2).newBuilder();
                requestBuilder.url(urlBuilder.build());
                requestBuilder.method("GET", null);
                Call call = (Call) configuredClient.newCall(requestBuilder.build());
                try {
                    Response execute = call.execute();
                    timber.log.Timber.d("Response code %d", execute.code());
                    int i = execute.code();
                    // Only codes 200 and 201 start the transfer; any other response is closed and
                    // turned into an IOException.
                    if (new kotlin.ranges.IntRange(200, 201).contains(i)) {
                        UploadTask upload2 = this.upload;
                        ChunkWriter chunkWriter = new ChunkWriter(upload2, this);
                        // The writer must run before chunks are queued, or put() blocks once 1024
                        // chunks are waiting.
                        chunkWriter.start();
                        Headers headers = execute.headers();
                        int size = headers.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            headers.name(i2);
                            headers.value(i2);
                        }
                        DataInputStream dataInputStream = null;
                        try {
                            long startByte = this.file.getSize();
                            // Resume from the last complete chunk already on disk
                            long currentByte = startByte - (startByte % ((long) this.upload.chunkSize));
                            ResponseBody responseBody = execute.body();
                            if (responseBody != null) {
                                okio.BufferedSource source = responseBody.source();
                                if (source != null) {
                                    source.skip(currentByte);
                                }
                            }
                            ResponseBody responseBody2 = execute.body();
                            InputStream inputStream = responseBody2.source().inputStream();
                            dataInputStream = new DataInputStream(inputStream);
                            int size2 = this.upload.chunkSize;
                            byte[] chunk = new byte[size2];
                            ResponseBody responseBody3 = execute.body();
                            long contentLength = responseBody3.contentLength();
                            // Continuing the example with expectedSize 200000, 68928 bytes remain,
                            // read as one 65536-byte chunk and then 3392 bytes.
                            long remainingBytes = this.file.expectedSize - currentByte;
                            while (true) {
                                if (remainingBytes <= 0) {
                                    break;
                                }
                                // The loop stops with an IOException if this thread was
                                // interrupted, which also clears the flag, or if the writer thread
                                // has ended.
                                if (!(Thread.interrupted() || !chunkWriter.isAlive())) {
                                    if (remainingBytes < ((long) size2)) {
                                        size2 = (int) remainingBytes;
                                    }
                                    long expectedSize = this.file.expectedSize;
                                    // readFully blocks until size2 bytes arrive or throws at end
                                    // of stream.
                                    dataInputStream.readFully(chunk, 0, size2);
                                    if (size2 != -1) {
                                        LinkedBlockingQueue<byte[]> linkedBlockingQueue = this.upload.chunkQueue;
                                        byte[] copyOf = Arrays.copyOf(chunk, size2);
                                        linkedBlockingQueue.put(copyOf);
                                        // currentByte tracks the absolute offset in the file, and
                                        // remainingBytes falls to exactly zero because the last
                                        // read is trimmed.
                                        currentByte += (long) size2;
                                        remainingBytes -= (long) size2;
                                    } else {
                                        String message = "File download ended prematurely with " + remainingBytes + " bytes remaining";
                                        timber.log.Timber.e(message);
                                        throw new IOException("Premature EOF with " + remainingBytes + " bytes remaining");
                                    }
                                } else {
                                    throw new IOException("Cancelled by user");
                                }
                            }
                            // The empty array tells the writer to flush, report 100 and return.
                            this.upload.chunkQueue.put(new byte[0]);
                            if (contentLength != currentByte) {
                                chunkWriter.isInterrupted();
                            }
                            if (chunkWriter.isAlive()) {
                                // Waits for the writer so download() returns only after the last
                                // chunk has been written.
                                chunkWriter.join();
                            }
                        } catch (IOException | InterruptedException e3) {
                            // The writer is stopped before the exception is rethrown, so it does
                            // not stay blocked on take().
                            chunkWriter.interrupt();
                            throw e3;
                        } finally {
                            a0.Q(new DataInputStream[]{dataInputStream});
                        }
                    } else {
                        execute.close();
                        throw new IOException();
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            } else {
                throw new NullPointerException("url == null");
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave download() unwrapped, although it declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void stop() {
        Thread thread = this.worker;
        // Only a live worker is interrupted; a thread that has ended is left alone.
        if (thread != null && thread.isAlive()) {
            Thread thread2 = this.worker;
            thread2.interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
