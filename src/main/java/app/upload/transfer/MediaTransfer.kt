/*
 * Uploads and downloads message media on background threads, each over a TLS connection built from
 * certificates and an RSA key held in the repository, to a media server picked at random from the
 * relay resources. Both paths refuse a second concurrent transfer of the same message uuid, attach
 * the transfer object to the message and push it through sendThrottled, then repeat that push in
 * finally. Status codes and retryCount change on every outcome. Downloads go to a cache temp file
 * and are moved into a media folder, then checked for size and checksum.
 */
package app.upload.transfer

import android.net.Uri
import app.data.MessageRepository
import app.eventbus.AppUtils
import app.transfer.ThrottledSender
import app.ui.widget.VideoThumbnailUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.model.QTConnectFile
import com.gartanex.qtconnect.services.QTConnectService
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.net.URL
import java.security.KeyFactory
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Arrays
import java.util.ArrayList
import java.util.Collections
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import app.transfer.FileTransfer
import com.gartanex.qtconnect.QTConnectApp
import k.a0.a0
import timber.log.Timber as Logger

/**
 * The repository supplies both the TLS material and the media server list. The two uuid lists are
 * the only state shared between the worker threads this class starts.
 */
class MediaTransfer(private val databaseHelper: MessageRepository) : ThrottledSender(null) {

    /**
     * Uuids of messages whose upload thread is running. Each entry is added before the thread
     * starts and removed in its finally block, so a failed upload can be started again later.
     */
    private val uploadingUuids = Collections.synchronizedList(ArrayList<String>())
    /**
     * Same bookkeeping as uploadingUuids, for download threads.
     */
    private val downloadingUuids = Collections.synchronizedList(ArrayList<String>())

    /*
     * SSL establishment for connection
     */
    private fun configureTls(transfer: UploadTask) {
        // Builds a trust store holding only the stored CA certificate, plus a key store holding
        // the client certificate and RSA key. It puts both into a TLSv1.2 context and writes that
        // context's socket factory and first trust manager onto the task. Any exception is printed
        // and rethrown, so the caller's catch marks the message as failed.
        try {
            val cacertModel = databaseHelper.mqttQueryModel
            // CA certificate is used to authenticate server
            val cAInput = ByteArrayInputStream(AppUtils.decodeBase64(cacertModel.caCertificate))
            val cAFactory = CertificateFactory.getInstance("X.509")
            val cAEntry = cAFactory.generateCertificate(cAInput)
            // Create a KeyStore containing our trusted CAs
            val cATrustStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // load(null, null) initialises an empty in-memory store; setCertificateEntry on an
            // unloaded store would throw KeyStoreException.
            cATrustStore.load(null, null)
            cATrustStore.setCertificateEntry("QTConnect", cAEntry)
            // Create a TrustManager that trusts the CAs in our KeyStore
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(cATrustStore)
            // Client certificate and private key to authenticate this client
            val clientInput =
                ByteArrayInputStream(AppUtils.decodeBase64(cacertModel.clientCert))
            val clientFactory = CertificateFactory.getInstance("X.509")
            val clientEntry = clientFactory.generateCertificate(clientInput)
            // Create a KeyStore containing our client certificate
            val clientKeyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            clientKeyStore.load(null, null)
            clientKeyStore.setCertificateEntry("certificate", clientEntry)
            val pkcs8EncodedKeySpec =
                PKCS8EncodedKeySpec(AppUtils.decodeBase64(cacertModel.mqttPrivateKey))
            val keyFactory = KeyFactory.getInstance("RSA")
            val clientPrivateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec)
            // The key entry is stored with a null password, which must match the null passed to
            // keyManagerFactory.init below for the key to be recoverable.
            clientKeyStore.setKeyEntry(
                "private-key",
                clientPrivateKey,
                null,
                arrayOf(clientEntry)
            )
            // Create a KeyManager that accepts our client certificate
            val keyManagerFactory =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(clientKeyStore, null)
            // Create an SSL context that uses our TrustManager and KeyManager
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // A null SecureRandom makes the context use its default randomness source.
            sslContext.init(
                keyManagerFactory.keyManagers,
                trustManagerFactory.trustManagers,
                null
            )
            transfer.sslSocketFactory = sslContext.socketFactory
            // The cast expects the first trust manager from the default algorithm to be an
            // X509TrustManager; any other type throws ClassCastException.
            transfer.trustManager =
                trustManagerFactory.trustManagers[0] as X509TrustManager
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    fun upload(message: Message) {
        // A uuid already in the list means an upload thread for this message is still running, so
        // the call returns without doing anything.
        if (uploadingUuids.contains(message.uuid)) {
            Logger.d("Upload is in progress...")
            return
        }
        uploadingUuids.add(message.uuid)

        // Launch uploading into separate thread
        Thread(Runnable {
            var transfer: ChunkUploader? = null
            try {
                val uploadClient = UploadClient()
                val file = a0.G1(message)
                val transferClient = UploadTask(file)

                // Set SSL certificate for TLS authentication
                configureTls(transferClient)

                // The transfer is attached and published before the file check. A missing file
                // therefore still reaches the catch with transfer set, which gives status 2/5
                // rather than 3/7.
                transfer = ChunkUploader(uploadClient, transferClient)
                message.transferable = transfer
                sendThrottled(message, true)

                if (!file.exists()) {
                    throw FileNotFoundException()
                }

                // Metadata is created only once. A new message gets a random 32-byte key and
                // 8-byte nonce, while a retry keeps the existing ones and only recomputes the
                // checksum, so a retried upload carries the same key and nonce.
                if (message.mediaMetadataData == null) {
                    val metadataData = Message.MediaMetadata()

                    // Thumbnails are produced only for fileType 0 or 1.
                    if (message.fileType == 1 || message.fileType == 0) {
                        val fileUri = Uri.fromFile(file)
                        metadataData.thumbnails =
                            VideoThumbnailUtils.loadThumbnail(
                                fileUri,
                                file.path
                            )
                    }
                    message.fileSize = file.size
                    metadataData.checkSum = FileTransfer.checksum(file)
                    metadataData.key = AppUtils.randomBytes(32)
                    metadataData.nonce = AppUtils.randomBytes(8)
                    message.mediaMetadataData = metadataData
                } else {
                    message.mediaMetadataData!!.checkSum = FileTransfer.checksum(file)
                }

                file.nonce = message.mediaMetadataData!!.nonce
                file.key = message.mediaMetadataData!!.key

                val mediaServers = databaseHelper.relayResources.media_servers!!

                // The server index is uniform over the list; for example, three servers give index
                // 0, 1 or 2. An empty list makes nextInt throw IllegalArgumentException, and a
                // null list throws at the !! above.
                val mediaServer = mediaServers[SecureRandom().nextInt(mediaServers.size)]

                val baseUrl = "https://${mediaServer.host}:${mediaServer.port}/"
                val uploadCreationUrl = URL(baseUrl)
                uploadClient.uploadCreationUrl = uploadCreationUrl
                message.fileTransferStatus = 1

                // When an earlier attempt stored a mediaUrl, the task receives the full URL before
                // uploadClient.init runs.
                if (!message.mediaUrl.isNullOrEmpty()) {
                    transferClient.url = URL(baseUrl + message.mediaUrl)
                }
                uploadClient.init(transfer, transferClient)
                // After init, a fileName on the task wins and replaces mediaUrl. With mediaUrl
                // "abc" and no fileName, the upload reuses the task URL, which is base plus "abc".
                if (message.mediaUrl.isNullOrEmpty() || transferClient.fileName != null) {
                    transfer.uploadUrl = URL(baseUrl + transferClient.fileName)
                    message.mediaUrl = transferClient.fileName
                } else {
                    transfer.uploadUrl = transferClient.url
                }
                transfer.progressListener = MessageFailListener(this, message)
                val uploadResourceInfo = "Upload available at: ${transfer.uploadUrl}"
                // Saving here persists the chosen mediaUrl and transfer status 1 before any chunk
                // is sent.
                message.save()
                transfer.sendChunks()
                // Status 0 is reached only if sendChunks returns without throwing. A missing
                // conversation then throws at the !! below and goes to the catch.
                message.fileTransferStatus = 0

                /** Conversation mode 0 sends the message through the message service,
                 *  any other mode hands it to the group service.
                 */
                if (message.getConversation()!!.mode == 0) {
                    QTConnectService.instance.messageService.sendMessage(message)
                } else {
                    QTConnectService.instance.messageService.groupService!!.enqueueMessage(
                        message,
                        message.getConversation()!!
                    )
                }
            } catch (e: Exception) {
                Logger.e(e.toString())
                // No transfer object (the failure came before ChunkUploader was built, e.g. in
                // configureTls) or a cancelled transfer gives 3/7. Any other failure gives 2/5.
                if (transfer != null && !transfer.cancelled) {
                    message.fileTransferStatus = 2
                    message.status = 5
                } else {
                    message.fileTransferStatus = 3
                    message.status = 7
                }
                message.retryCount++
                Logger.e(
                    "File send failed | status : %d | retryCount : %d",
                    message.status, message.retryCount
                )
            } finally {
                // Every exit clears the uuid, detaches the transfer, saves the message and
                // publishes it once more.
                uploadingUuids.remove(message.uuid)
                message.transferable = null
                message.save()
                sendThrottled(message, true)
            }
        }).start()
    }

    fun download(message: Message) {
        if (downloadingUuids.contains(message.uuid)) {
            Logger.d("Download is in progress...")
            return
        }
        downloadingUuids.add(message.uuid)

        Thread(Runnable {
            // True for a file message that was not received, has no local path but has a mediaUrl.
            // For such messages the status field is never changed by this method.
            val isSentMessage =
                message.isFile && !message.isReceived && (message.relativeFilePath == null) && message.mediaUrl != null
            var transfer: MediaDownloader? = null
            var tempFileName = ""
            var tempFile: QTConnectFile? = null
            try {
                // The uuid with "/" replaced by "_" forms the start of the final file name in the
                // media folder. A null fileName throws here, before tempFile exists.
                tempFileName =
                    message.uuid.replace("/", "_") + a0.O0(message.fileName!!, 10)
                tempFile = QTConnectFile(File.createTempFile("transfer", null, QTConnectApp.instance.cacheDir).absolutePath)
                val metadata = message.mediaMetadataData
                tempFile.nonce = metadata!!.nonce
                tempFile.key = metadata.key
                tempFile.checkSum = metadata.checkSum

                val preTransfer: File = a0.G1(message)
                // Resume rule: an earlier file with retryCount ≤ 3 has its length used as
                // skipByteSize and is renamed over the temp file. For example, retryCount 2 and
                // 40000 bytes skip 40000. From retryCount 4 the earlier file is deleted and the
                // download starts from zero.
                if (preTransfer.exists() && message.retryCount <= 3) {
                    tempFile.skipByteSize = preTransfer.length()
                    if (!preTransfer.renameTo(tempFile)) {
                        Logger.e("File rename failed")
                    }
                } else if (preTransfer.exists()) {
                    preTransfer.delete()
                }

                // The expected size comes from the message and is compared with the final file
                // after the move.
                tempFile.expectedSize = message.fileSize
                message.fileTransferStatus = 1
                val downloadClient = UploadTask(tempFile)
                configureTls(downloadClient)

                val mediaServers = databaseHelper.relayResources.media_servers!!
                val mediaServer = mediaServers[SecureRandom().nextInt(mediaServers.size)]

                val baseUrl = "https://${mediaServer.host}:${mediaServer.port}/"
                // A null mediaUrl throws before the transfer exists, which leads to status 4/-1.
                val downloadUrl = URL(baseUrl + message.mediaUrl!!)
                transfer = MediaDownloader(downloadUrl, downloadClient)

                message.transferable = transfer
                sendThrottled(message, true)

                transfer.progressListener = MessageAckListener(this, message)
                message.save()
                transfer.download()
                message.fileTransferStatus = 0
                message.transferable = null

                // moveToMediaFile returns null only when it caught an exception; the !! turns that
                // into an exception handled below.
                val received = moveToMediaFile(message, tempFile, tempFileName)!!
                message.relativeFilePath = received.absolutePath
                val downloadedChecksum = FileTransfer.checksum(received)
                val isCheckSumEqual =
                    Arrays.equals(downloadedChecksum, tempFile.checkSum)
                // Size is checked before checksum. For example, expectedSize 1000 and 999 received
                // deletes the file and throws. Either mismatch throws SecurityException, which the
                // catch treats as a non-cancelled failure (2/0).
                if (received.length() != tempFile.expectedSize) {
                    Logger.e("Received file size not same file size: " + received.length() + " expectedSize: " + tempFile.expectedSize)
                    if (!received.delete()) {
                        Logger.e("Failed to delete temp file for %s", received.name)
                    }
                    throw SecurityException("File size mismatch")
                } else if (isCheckSumEqual) {
                    if (!isSentMessage) {
                        // Only non-sent messages are marked with status 2 on success.
                        message.status = 2
                    }
                } else {
                    Logger.e("Checksum mismatch")
                    if (!received.delete()) {
                        Logger.e("Failed to delete temp file for %s", received.name)
                    }
                    throw SecurityException("Checksum mismatch")
                }
            } catch (e: Exception) {
                Logger.e(e)
                // The catch moves whatever the temp file holds into the media folder and records
                // that path. With tempFile null, nothing is renamed, but the target path is still
                // stored.
                val received = moveToMediaFile(message, tempFile, tempFileName)
                message.relativeFilePath = if (received == null) null else received.absolutePath

                // A cancelled transfer, or no transfer at all, gives 4/-1; other failures give
                // 2/0. For sent messages only the transfer status changes.
                if (transfer != null && !transfer.cancelled) {
                    message.fileTransferStatus = 2
                    if (!isSentMessage)
                        message.status = 0
                } else {
                    message.fileTransferStatus = 4
                    if (!isSentMessage)
                        message.status = -1
                }
                message.retryCount += 1
                Logger.e(
                    "File receive failed | status as : %d | retryCount : %d",
                    message.status, message.retryCount
                )
            } finally {
                // Same cleanup as in upload: the uuid is freed, the message is saved and
                // published.
                downloadingUuids.remove(message.uuid)
                message.transferable = null
                message.save()
                sendThrottled(message, true)
            }
        }).start()
    }

    private fun moveToMediaFile(
        message: Message?,
        tempFile: QTConnectFile?,
        fileName: String
    ): File? {
        // The old target is deleted only when a temp file exists to replace it. A failed rename is
        // only logged and the target path is still returned. Any exception, including a null
        // message at the !!, is reported to Crashlytics and gives null.
        try {
            val mediaFolder: File = a0.Z1(message!!.fileType)
            val mediaFile = File(mediaFolder, fileName)
            if (mediaFile.exists() && tempFile != null && tempFile.exists()) {
                if (mediaFile.delete())
                    Logger.d("Old file deleted")
            }
            if (tempFile != null && !tempFile.renameTo(mediaFile))
                Logger.e("File renamed failed")
            return mediaFile
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Logger.e(e)
            return null
        }
    }

}
