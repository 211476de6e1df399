/*
 * Uploads a file's bytes to uploadUrl in one HTTPS PATCH request, tracked by byte offset.
 * openConnection takes the starting offset from the file's skip size, opens a chunked streaming
 * body and starts a ChunkReader built from qtUpload. sendChunks then drains qtUpload.chunkQueue
 * into that body, advancing offset and progress. checkResponse closes the body and requires a 2xx
 * status whose Upload-Offset header equals the local offset. cancel and stop interrupt the worker
 * thread, which sendChunks reports as cancellation.
 */
package app.upload.transfer

import app.transfer.FileTransfer
import com.gartanex.qtconnect.fileTransfer.group.ProtocolException
import com.gartanex.qtconnect.model.QTConnectFile
import com.gartanex.qtconnect.model.Transferable
import java.io.BufferedOutputStream
import java.io.IOException
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

class ChunkUploader(val client: BaseManager, val qtUpload: UploadTask) : FileTransfer(), Transferable {
    var uploadUrl: URL? = null

    var connection: HttpsURLConnection? = null
    var outputStream: BufferedOutputStream? = null
    var readerThread: ChunkReader? = null

    /**
     * Position in the file of the next byte to send; it starts at the file's skipByteSize and
     * grows with each written buffer.
     */
    var offset: Long = 0
    val file: QTConnectFile = qtUpload.file

    // checks the certificate against the host of the upload URL
    val hostnameVerifier = HostnameVerifier { host, session ->
        val defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
        // The host argument is ignored, so uploadUrl must be non-null whenever a TLS handshake
        // runs.
        defaultHostnameVerifier.verify(uploadUrl!!.host, session)
    }

    init {
        // The worker is whichever thread constructs this object, and it is the thread that stop
        // interrupts.
        worker = Thread.currentThread()
        worker?.name = "FileSender"
        worker?.priority = Thread.MAX_PRIORITY
        // Makes queued chunks match the buffer size of the BufferedOutputStream.
        qtUpload.chunkSize = this.bufferSize
    }

    override fun cancel() {
        cancelled = true
        stop()
    }

    @Throws(ProtocolException::class, IOException::class)
    fun checkResponse() {
        if (outputStream != null) {
            // Closing ends the chunked request body so the server can answer.
            outputStream?.close()
        }

        val c = connection
        if (c != null) {
            // Blocks until the server's status line arrives.
            val code = c.responseCode
            c.disconnect()

            if (code !in 200..299) {
                throw ProtocolException(
                    "unexpected status code ($code) while uploading chunk",
                    c
                )
            }

            // A missing or non-numeric header maps to -1 and is rejected below.
            val responseOffset = c.getHeaderField("Upload-Offset")?.toLongOrNull() ?: -1
            if (responseOffset == -1L) {
                throw ProtocolException(
                    "response to PATCH request contains no or invalid Upload-Offset header",
                    c
                )
            }
            // Example: resuming at 1000 and sending 2048 bytes gives offset 3048, which the server
            // must echo.
            if (offset != responseOffset) {
                throw ProtocolException(
                    String.format(
                        "response contains different Upload-Offset value (%d) than expected (%d)",
                        responseOffset,
                        offset
                    ),
                    c
                )
            }
        }
        // Reached only when all checks pass or no connection was open.
        connection = null
    }

    @Throws(ProtocolException::class, IOException::class)
    fun openConnection() {
        // An existing connection is reused, and no second reader is started.
        if (connection != null) {
            return
        }

        connection = (uploadUrl!!.openConnection() as HttpsURLConnection).apply {
            sslSocketFactory = qtUpload.sslSocketFactory
            hostnameVerifier = this@ChunkUploader.hostnameVerifier
        }

        connection?.let { c ->
            offset = qtUpload.file.skipByteSize
            client.prepareConnection(c)
            c.setRequestProperty("Upload-Offset", offset.toString())
            c.setRequestProperty("Content-Type", "application/offset+octet-stream")
            c.setRequestProperty("Expect", "100-continue")

            try {
                // try PATCH, if this fails, fall back to POST with a HTTP method override
                c.requestMethod = "PATCH"
            } catch (e: java.net.ProtocolException) {
                // HttpURLConnection does not accept PATCH as a method name and throws when it is
                // set.
                c.requestMethod = "POST"
                c.setRequestProperty("X-HTTP-Method-Override", "PATCH")
            }

            c.doOutput = true
            // Zero selects the default chunk length, and streaming mode keeps the body from being
            // held whole in memory.
            c.setChunkedStreamingMode(0)
            try {
                outputStream = BufferedOutputStream(c.outputStream, bufferSize)
                readerThread = ChunkReader(qtUpload).also { it.start() }
            } catch (e: IOException) {
                // A status other than -1 means the server already replied, so checkResponse can
                // raise a ProtocolException before the IOException is rethrown.
                if (c.responseCode != -1) {
                    checkResponse()
                }
                throw e
            }
            return
        }
        throw IOException()
    }

    fun sendChunks() {
        try {
            openConnection()
            while (true) {
                var i: Int = 0
                while (true) {
                    // An interrupt skips reading and goes straight to the completion check below.
                    if (!Thread.interrupted()) {
                        val buffer: ByteArray = qtUpload.chunkQueue.take()
                        if (buffer.isNotEmpty()) {
                            outputStream?.write(buffer, 0, buffer.size)
                            offset += buffer.size
                            // report the progress for every fourth chunk that is sent
                            if (i > 2) {
                                // Example: offset 512 of a 2048-byte file gives 25, and breaking
                                // out resets i to 0 for the next group of four.
                                progress = (offset * 100 / file.size).toInt()
                                BaseManager.reportProgress(progress)
                                break
                            }
                            i++
                            continue
                        }
                        // an empty buffer indicates that EOF has been reached
                        outputStream?.flush()
                        progress = (offset * 100 / file.size).toInt()
                        BaseManager.reportProgress(progress)
                    }

                    // Success needs every byte sent and no pending interrupt on the worker; any
                    // other outcome is thrown as cancellation.
                    if (offset == file.size && !worker!!.isInterrupted) {
                        return
                    }
                    throw IOException("Cancelled by user")
                }
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e.toString())
            // Stops the reader from filling the queue any further.
            readerThread?.interrupt()
            throw e
        } finally {
            // Runs even on failure; an exception thrown here replaces the one from the try block.
            checkResponse()
        }
    }

    public override fun stop() {
        // Does nothing once the worker thread has finished.
        if (worker?.isAlive == true) {
            worker!!.interrupt()
        }
    }
}
