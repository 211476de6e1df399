package com.gartanex.qtconnect.model

import app.upload.transfer.BaseManager

import java.io.File

class QTConnectFile : File {

    @JvmField var key: ByteArray? = null
    @JvmField var nonce: ByteArray? = null
    @JvmField var checkSum: ByteArray? = null
    @JvmField var expectedSize: Long = 0
    @JvmField var skipByteSize: Long = 0

    val mimeType: String
        get() {
            // Returned when the path has no extension or the extension is not recognised.
            var tmpMimeType = "*/*"
            val extension = absolutePath
            val dotIndex = extension.lastIndexOf('.')

            // With no dot, dotIndex is -1 and the whole path is used as the extension. A trailing
            // dot skips the lookup. A dot only in a directory name, as in "/x.d/file", gives
            // "d/file".
            if (dotIndex + 1 < extension.length) {
                val fileExtension = extension.substring(dotIndex + 1)

                // Find MIME type based on extension
                val typeFromExtension = BaseManager.getMimeType(fileExtension)
                if (typeFromExtension != null) {
                    tmpMimeType = typeFromExtension
                }
            }

            return tmpMimeType
        }

    /**
     * Returns the size of the file or directory represented by this file object.
     * This only returns the actual size on the disk, not the size after decryption.
     *
     * @return the number of bytes of the file, or zero if the file doesn't exist
     */
    val size: Long
        get() = super.length()

    constructor(path: String) : super(path)

    constructor(dir: File, name: String) : super(dir, name)
}
