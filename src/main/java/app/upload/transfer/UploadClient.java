package app.upload.transfer;

import android.util.Base64;

import com.gartanex.qtconnect.fileTransfer.group.ProtocolException;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens an upload on the media server before ChunkUploader sends the bytes: resumes the upload at
 * the task's url when the server still has it, else creates a new one at uploadCreationUrl.
 */
public final class UploadClient extends BaseManager {
    public URL uploadCreationUrl;

    /**
     * A resumed upload sets the file's skipByteSize to the server's Upload-Offset and leaves
     * fileName null; a new upload sets fileName (the name the server gave it) and url.
     */
    public void init(ChunkUploader transfer, UploadTask task) throws IOException, ProtocolException {
        if (task.url != null) {
            HttpsURLConnection head = open(task, task.url);
            head.setRequestMethod("HEAD");
            int code = head.getResponseCode();
            String offset = head.getHeaderField("Upload-Offset");
            head.disconnect();
            if (code >= 200 && code < 300 && offset != null) {
                task.file.skipByteSize = Long.parseLong(offset);
                return;
            }
        }
        HttpsURLConnection create = open(task, uploadCreationUrl);
        create.setRequestMethod("POST");
        create.setRequestProperty("Upload-Length", String.valueOf(task.file.getSize()));
        StringBuilder metadata = new StringBuilder();
        for (Map.Entry<String, String> entry : task.metadata.entrySet()) {
            metadata.append(metadata.length() == 0 ? "" : ",").append(entry.getKey()).append(' ')
                    .append(Base64.encodeToString(entry.getValue().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        create.setRequestProperty("Upload-Metadata", metadata.toString());
        create.setDoOutput(true);
        create.getOutputStream().close();
        int code = create.getResponseCode();
        String location = create.getHeaderField("Location");
        create.disconnect();
        if (code != 201 || location == null) {
            throw new ProtocolException("unexpected status code (" + code + ") while creating upload", create);
        }
        task.url = new URL(uploadCreationUrl, location);
        task.fileName = task.url.getPath().replaceFirst("^/+", "");
        task.file.skipByteSize = 0;
    }

    private HttpsURLConnection open(UploadTask task, URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(task.sslSocketFactory);
        prepareConnection(connection);
        return connection;
    }
}
