/*
 * Turns app messages into encrypted byte payloads for sending. Chat and status messages become
 * ChatMessage protobufs that encryptMessageForRecipient signs with the recipient's
 * amigoSigningSeed, wraps in an Envelope, seals under a contact key, frames with a timestamp and
 * sequence signed by the account seed, seals again under the contact's common key and prefixes
 * with type bytes. The Message2 and EncryptedPacket builders instead encrypt header and content
 * with the conversation's key pair, prepend the current time and the contact's outwardId, and seal
 * with the common key. Every path reads the shared FeatureMask and Account.instance, and the class
 * keeps no state between calls.
 */
package app.group.message

import app.bitmask.FeatureMask
import app.wire.packet.FileMeta
import app.wire.packet.Message2
import e.a.a.p.packet.ChatMessage
import e.a.a.p.packet.EncryptedPacket
import e.a.a.p.packet.Envelope
import e.a.a.p.packet.StatusMessage
import e.a.a.p.packet.DeviceInfo
import e.a.a.p.packet.QuotedMessage2
import e.a.a.p.packet.IncomingPacket
import e.a.a.p.packet.HeaderPacket
import app.eventbus.AppUtils as Utils
import k.a0.a0
import com.google.protobuf.ByteString
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.EncryptionKey
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.utis.Encryption
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Arrays
import java.util.HashMap
import java.util.Locale

/**
 * Builds encrypted/signed payloads for outgoing messages and prepares outbound packets.
 */
class MessageEncryptor(
    private val mFeaturesManager: FeatureMask
) {

    /**
     * Both encryptChatMessage and encryptStatusMessage end here. The ChatMessage is sealed twice:
     * once inside a StatusMessage under a per-key or common key, then as a whole framed packet
     * under the common key. port is used only to construct the IncomingPacket.
     */
    fun encryptMessageForRecipient(
        messageBuilder: ChatMessage.ChatMessageBuilder,
        recipientKey: EncryptionKey?,
        recipient: Contact,
        port: Int
    ): ByteArray {
        var messageBytes: ByteArray

        val messageInnerBuilder = Envelope.builder()
        // The envelope header holds the unsigned ChatMessage, and its payload holds a second build
        // of the same builder after signing.
        messageInnerBuilder.header(messageBuilder.build())

        messageBytes = messageBuilder.build().toByteArray()

        // The recipient must have an amigoSigningSeed, or the !! throws NullPointerException.
        messageBytes = Encryption.signWithSeed(messageBytes, recipient.amigoSigningSeed!!)

        messageInnerBuilder.payload(ByteString.copyFrom(messageBytes))

        val packer: StatusMessage.StatusMessageBuilder = StatusMessage.builder()

        // Counter 0 goes with data sealed under the contact's commonKey, used when no key is given
        // or the extended address matches feature 12. Otherwise counter holds recipientKey.keyId
        // next to data sealed under that key's publicKey.
        if (recipientKey == null || mFeaturesManager.matchesFeatures(recipient.getExtendedAddressBytes(), 12)) {
            packer.counter(0)
            val encrypted = Encryption.sealForRecipient(messageInnerBuilder.build().toByteArray(), recipient.commonKey!!)
            packer.data(ByteString.copyFrom(encrypted))
        } else {
            packer.counter(recipientKey.keyId)
            val encrypted = Encryption.sealForRecipient(messageInnerBuilder.build().toByteArray(), recipientKey.publicKey)
            packer.data(ByteString.copyFrom(encrypted))
        }

        val dataIn: IncomingPacket
        dataIn = IncomingPacket(port)
        dataIn.timestamp = System.currentTimeMillis()
        // The sequence is the account's qtPin widened to Long.
        dataIn.sequence = Account.instance.qtPin.toLong()

        messageBytes = packer.build().toByteArray()

        dataIn.payload = messageBytes

        // The buffer is laid out as timestamp (8 bytes), sequence (8), payload. Its size allows 84
        // bytes beyond the payload, so a 100-byte payload gets a 184-byte buffer, and array()
        // returns all 184 bytes, the 68 unwritten ones left zero.
        messageBytes = ByteBuffer.allocate(
            dataIn.payload!!.size + 16 + 64 + 4
        ).putLong(dataIn.timestamp).putLong(dataIn.sequence).put(dataIn.payload).array()

        // That whole buffer is signed with the account's signingSeed, and the result becomes the
        // packet's padding below.
        messageBytes = Encryption.signWithSeed(messageBytes, Account.instance.signingSeed)

        // The checksum is the first four bytes of the certificate's version number (crc) read big-endian;
        // fewer than four bytes throws BufferUnderflowException.
        dataIn.checksum = ByteBuffer.wrap(recipient.currentPeerSignatureCert!!.crc).int

        dataIn.padding = messageBytes

        val str = "Final encryption for message of contact " + recipient.getFullQtPin() + " using ckey id " + dataIn.checksum
        timber.log.Timber.d(str)

        // The final frame is timestamp, sequence, payload, the 4-byte checksum, then the signed
        // block from above, all in big-endian order.
        messageBytes = ByteBuffer.allocate(
            dataIn.payload!!.size + 16 + 64 + 4
        ).putLong(dataIn.timestamp).putLong(dataIn.sequence).put(dataIn.payload).putInt(
            dataIn.checksum
        ).put(dataIn.padding).array()

        // The outer layer is always sealed with the recipient's commonKey, whatever key the inner
        // StatusMessage used.
        var encryptedMessage: ByteArray?
        encryptedMessage = Encryption.sealForRecipient(messageBytes, recipient.commonKey!!)

        // Each character of typeCode is parsed as a decimal number by toByte, so "12" gives prefix
        // bytes 1 and 2. A non-digit character throws NumberFormatException.
        if (dataIn.typeCode.length == 2) {
            var returnArray = ByteArray(encryptedMessage!!.size + 2)
            System.arraycopy(encryptedMessage, 0, returnArray, 2, encryptedMessage.size)

            returnArray[0] = dataIn.typeCode.substring(0,1).toByte()
            returnArray[1] = dataIn.typeCode.substring(1).toByte()
            return returnArray
        } else {
            var returnArray = ByteArray(encryptedMessage!!.size + 1)
            System.arraycopy(encryptedMessage, 0, returnArray, 1, encryptedMessage.size)
            returnArray[0] = dataIn.typeCode.substring(0,1).toByte()
            return returnArray
        }
    }

    /**
     * The header gets an 8-byte big-endian timestamp as messageId, two random reserved bytes and
     * the message page as type. The body is the header bytes followed by the decoded uuid. It is
     * then encrypted and sealed the same way as buildMessagePayload, and only Message2.body is
     * set.
     */
    fun buildAckPayload(
        header: Message2.MessageHeader,
        message: Message,
        timestamp: Long
    ): Message2 {
        val conversation = message.getConversation()
        header.messageId = ByteBuffer.allocate(8).putLong(timestamp).array()
        header.reserved = Utils.randomBytes(2)
        header.type = message.page.toByte()

        val uuidAsBytes = Utils.decodeBase64(message.uuid)
        // The allocation leaves 12 bytes for header.toBytes(), ahead of the uuid bytes.
        val headerPayload = ByteBuffer.allocate(uuidAsBytes.size + 12).put(header.toBytes()).put(uuidAsBytes).array()
        val encryptedPayload =
            Encryption.encryptWithRandomNonce(headerPayload, conversation!!.publicKey, conversation.privateKey)
        // The 16 extra bytes hold the current time and the contact's outwardId as two longs.
        val messagePayload = ByteBuffer.allocate(encryptedPayload.size + 16).putLong(System.currentTimeMillis())
            .putLong(conversation.loadContact()!!.outwardId).put(encryptedPayload).array()
        val encryptedMessage =
            Encryption.sealForRecipient(messagePayload, conversation.loadContact()!!.commonKey!!)

        val payload = Message2()
        payload.body = encryptedMessage
        return payload
    }

    /**
     * Flag 3 is always set and flag 2 only for albums. The packed file fields then go to
     * buildMessagePayload with this header, which keeps the flags while replacing messageId,
     * reserved and type.
     */
    fun buildFilePayload(
        message: Message,
        filePacket: FileMeta,
        asAlbum: Boolean,
        supportedFeaturesOfContact: ByteArray
    ): Message2 {
        val header = Message2.MessageHeader()
        header.setFlag(3)
        if (asAlbum) {
            header.setFlag(2)
        }

        // All data payload
        val fileReferenceBytes = filePacket.fileId
        val fileInfoBytes = filePacket.info.serialize()

        // Caption, filename and comment each get their full 255-byte maximum plus a length byte,
        // and array() passes on the whole buffer, so unwritten bytes stay zero and the payload
        // length does not follow the real name lengths. The order is the one Message2 reads.
        val messagePaylaodLen =
            1 + 255 + 1 + 255 + 1 + 255 + fileReferenceBytes.size + 64 + (if (fileInfoBytes != null) fileInfoBytes.size else 0) + 20 + 32 + 32
        // The fields are written in order: fileId, offset as 8 bytes, revision as 4 bytes, hashA,
        // hashB, tag, then the serialized info.
        val payloadBuffer = ByteBuffer.wrap(ByteArray(messagePaylaodLen))
        payloadBuffer.put(fileReferenceBytes)
        payloadBuffer.putLong(filePacket.offset)
        payloadBuffer.putInt(filePacket.revision)
        payloadBuffer.put(filePacket.hashA)
        payloadBuffer.put(filePacket.hashB)
        payloadBuffer.put(filePacket.tag)
        payloadBuffer.put(fileInfoBytes)
        // Each length byte is the truncated size as a byte, so a 300-byte caption is cut to 255
        // bytes and written with length byte 0xFF, which is -1 when read as signed.
        val caption = truncateBytes(filePacket.caption, 255)
        payloadBuffer.put(caption.size.toByte())
        payloadBuffer.put(caption)
        val filename = truncateBytes(filePacket.fileName, 255)
        payloadBuffer.put(filename.size.toByte())
        payloadBuffer.put(filename)
        // The signature sits between the filename and the comment, not at the end.
        payloadBuffer.put(filePacket.signature)
        val comment = truncateBytes(filePacket.comment, 255)
        payloadBuffer.put(comment.size.toByte())
        payloadBuffer.put(comment)

        return buildMessagePayload(message, header, payloadBuffer.array(), supportedFeaturesOfContact)
    }

    /**
     * Text and file payloads share this path. A null header is replaced by a fresh MessageHeader,
     * and the messageId always comes from timeCreation as 8 big-endian bytes.
     */
    fun buildMessagePayload(
        message: Message,
        header: Message2.MessageHeader?,
        dataOfMessage: ByteArray,
        supportedFeaturesOfContact: ByteArray
    ): Message2 {
        val conversation = message.getConversation()
        var header1 = header
        if (header1 == null) {
            header1 = Message2.MessageHeader()
        }
        header1.messageId = ByteBuffer.allocate(8).putLong(message.timeCreation).array()

        // The two bytes starting four bytes before the end of the id are used as the reserved bytes
        val uuidAsBytes = Utils.decodeBase64(message.uuid)
        // The decoded uuid needs at least 4 bytes, or the index throws. A 16-byte uuid gives its
        // bytes at indices 12 and 13.
        val firstByte = uuidAsBytes[uuidAsBytes.size - 4]
        val secondByte = uuidAsBytes[uuidAsBytes.size - 3]
        header1.reserved = byteArrayOf(firstByte, secondByte)

        header1.type = 0

        val messageContent: ByteArray
        // When the contact supports feature 1, the content is one byte for the padding count, then
        // the data, then the padding. For example, 10 data bytes with 200 padding bytes make 211
        // bytes, and the leading byte 200 reads as -56 when signed.
        if (mFeaturesManager.supports(supportedFeaturesOfContact, 1)) {
            // Get a random number of random bytes
            val paddingBytes = Utils.randomBytes(Utils.randomInt(1, 255))

            // Intermediate array size = dataOfMessage.length + 1 + paddingBytes.length
            messageContent =
                ByteBuffer.allocate(dataOfMessage.size + 1 + paddingBytes.size).put(
                    paddingBytes.size.toByte()
                ).put(dataOfMessage).put(paddingBytes).array()
        } else {
            messageContent = ByteBuffer.allocate(dataOfMessage.size).put(dataOfMessage).array()
        }

        // 12 bytes are reserved for header1.toBytes(), placed in front of the content.
        val headerPayload = ByteBuffer.allocate(messageContent.size + 12).put(header1.toBytes()).put(messageContent).array()

        val encryptedPayload = Encryption.encryptWithRandomNonce(
            headerPayload, conversation!!.publicKey,
            conversation.privateKey
        )

        // The same 16-byte prefix as in buildAckPayload: send time, then outwardId, then the
        // ciphertext.
        val messagePayload = ByteBuffer.allocate(encryptedPayload.size + 16).putLong(System.currentTimeMillis()).putLong(conversation.loadContact()!!.outwardId).put(encryptedPayload).array()

        val encryptedMessage = Encryption.sealForRecipient(messagePayload, conversation.loadContact()!!.commonKey!!)

        val payload = Message2()
        payload.body = encryptedMessage
        return payload
    }

    /**
     * The message becomes single-letter keyed entries in dataPacket.state, which toBytes()
     * serializes. The result is encrypted with the conversation key pair, prefixed and sealed, and
     * stored in the packet body.
     */
    fun buildOutgoingMessage(
        message: Message,
        fileMeta: FileMeta?,
        asAlbum: Boolean
    ): EncryptedPacket {
        val conversation = message.getConversation()
        val dataPacket = EncryptedPacket()

        val payload = dataPacket.state
        payload.timestamp = message.timeCreation
        payload.sequence = message.id
        val quotedMessage = message.quotedMessage
        // message.body must be non-null for every type, files included, or the !! throws.
        var messageBytes = message.body!!.toByteArray(UTF_8)
        if (message.type == -1) {
            payload.entries["P"] = messageBytes
        } else if (message.isFile) {
            if (fileMeta != null) {
                if (asAlbum) {
                    payload.entries["T"] = "1".toByteArray(UTF_8)
                } else {
                    payload.entries["T"] = "m".toByteArray(UTF_8)
                }
                payload.entries["M"] = fileMeta.caption.toByteArray(UTF_8)
                // revision is stored as a single byte, so a value of 300 is written as 44.
                payload.entries["t"] =
                    ByteBuffer.allocate(1).put(fileMeta.revision.toByte()).array()
                payload.entries["n"] = fileMeta.fileName.toByteArray(UTF_8)
                payload.entries["s"] = ByteBuffer.allocate(8).putLong(fileMeta.offset).array()
                payload.entries["a"] = fileMeta.info.serialize()!!
            }

            // Get the extension from the name of the file
            val extension = message.fileName!!.lowercase(Locale.US).lowercase().split(
                Regex("\\.")
            ).toTypedArray().last().lowercase()
            // The extension is the text after the last dot, lowercased, so "Photo.JPG" gives
            // "jpg". A name without a dot yields the whole name.
            payload.entries["x"] = extension.toByteArray(UTF_8)
            if (message.mediaMetadataData != null && message.mediaMetadataData!!.thumbnails != null) {
                payload.entries["B"] = message.mediaMetadataData!!.thumbnails!!
            }
            // File messages need fileMeta here: a null value throws NullPointerException at this
            // !!.
            payload.entries["h"] = fileMeta!!.hashA
            payload.entries["e"] = fileMeta.hashB
            payload.entries["o"] = fileMeta.tag
        }

        // The quote block runs only when parentMsgId is non-empty and a quotedMessage is loaded.
        if (message.parentMsgId?.isNotEmpty()?: false
            && quotedMessage != null
        ) {
            payload.entries["R"] = message.parentMsgId!!.toByteArray(UTF_8)

            // Each quote entry is written as its key's UTF-8 bytes, a 2-byte big-endian length,
            // then the value. For example, a 36-byte uuid under "R" becomes 'R', 0x00 0x24, then
            // the 36 bytes.
            val data = HashMap<String, ByteArray>()
            data["R"] = quotedMessage.uuid.toByteArray(UTF_8)
            data["Q"] = quotedMessage.remoteQTPin!!.toByteArray(UTF_8)
            data["t"] = ByteBuffer.allocate(1).put(quotedMessage.type.toByte()).array()
            if (quotedMessage.isMedia) {
                if (quotedMessage.thumbnail != null) {
                    data["B"] = quotedMessage.thumbnail!!
                }
                data["n"] = quotedMessage.fileName!!.toByteArray(UTF_8)
                // Quoted captions and bodies go through Utils.truncateWithEllipsis with a limit of
                // 99.
                val truncatedCaption = Utils.truncateWithEllipsis(quotedMessage.caption, 99)
                data["M"] = truncatedCaption.toByteArray(UTF_8)
            } else {
                val truncatedBody = Utils.truncateWithEllipsis(quotedMessage.body, 99)
                data["M"] = truncatedBody.toByteArray(UTF_8)
            }

            val byteStream = ByteArrayOutputStream()

            // Entries come out in HashMap iteration order, not insertion order. Values longer than
            // 65535 bytes wrap in the short length.
            for (entry in data.entries) {
                byteStream.write(entry.key.toByteArray(UTF_8))
                byteStream.write((ByteBuffer.allocate(2).putShort(entry.value.size.toShort()).array()))
                byteStream.write(entry.value)
            }

            val entries = byteStream.toByteArray()
            val quotedMessagePayload =
                ByteBuffer.allocate(entries.size).put(entries).array()

            payload.entries["A"] = quotedMessagePayload
        }

        // The map is serialized, then encrypted with the conversation's public and private keys
        // before the time and outwardId prefix.
        messageBytes = dataPacket.state.toBytes()
        messageBytes =
            ByteBuffer.allocate(messageBytes.size).put(messageBytes).array()

        val encryptedPayload = Encryption.encryptWithRandomNonce(
            messageBytes, conversation!!.publicKey,
            conversation.privateKey
        )

        val messagePayload = ByteBuffer.allocate(encryptedPayload.size + 16).putLong(System.currentTimeMillis()).putLong(conversation.loadContact()!!.outwardId).put(encryptedPayload).array()

        messageBytes = Encryption.sealForRecipient(messagePayload, conversation.loadContact()!!.commonKey!!)

        dataPacket.body = messageBytes

        return dataPacket
    }

    /**
     * Random padding is always added. The type then picks which fields are set: type -4 with
     * errorCode -3 sends body plus key info, type -1 sends the body, type -15 sends kind 11 with
     * the account's feature list, files send kind 10, and retracted messages send kind 5. The
     * result is encrypted with lastEncryptionKey and port 11.
     */
    fun encryptChatMessage(
        message: Message,
        lastEncryptionKey: EncryptionKey?,
        newEncryptionKey: EncryptionKey?
    ): ByteArray {
        val conversation = message.getConversation()!!
        val contact = conversation.loadContact()
        // Create builder for chat message
        val packer = ChatMessage.builder()
        packer.timestamp(message.timeCreation)
        packer.setMessageId(message.uuid)
        val paddingBytes = ByteString.copyFrom(Utils.randomBytes(Utils.randomInt(1, 255)))
        packer.padding(paddingBytes)

        // Apply data for message type
        if (message.type == -4) {
            val status: Int = message.errorCode
            // With any errorCode other than -3, a type -4 message carries only timestamp, id,
            // padding and any quote.
            if (status == -3) {
                packer.flagged(true)
                packer.body(message.body)

                // Contacts matching feature 12 get key ID 0
                if (mFeaturesManager.matchesFeatures(contact!!.getExtendedAddressBytes(), 12)) {
                    packer.keyId(0)
                } else {
                    // Attach the new public key and its ID
                    packer.publicKey(ByteString.copyFrom(newEncryptionKey!!.publicKey))
                    packer.keyId(newEncryptionKey.keyId)
                }
            }
        } else if (message.type == -1) {
            packer.body(message.body)
        } else if (message.type == -15) {
            packer.kind(11)
            packer.features(ByteString.copyFrom(Account.instance.supportedFeaturesList!!))
        } else if (message.isFile) {
            // The extension uses substringAfterLast, so "a.tar.gz" gives "gz", and a name without
            // a dot gives the whole name.
            packer.kind(10)

            // A recorded fileSize of 0 makes the size come from the stored file instead.
            val fileInfo = DeviceInfo.builder()
                .name(message.mediaUrl)
                .contents(message.caption)
                .status(message.fileType)
                .extension(message.fileName!!.lowercase(Locale.US).substringAfterLast("."))
                .label(message.fileName!!)
                .timestamp(
                    if (message.fileSize == 0L) a0.G1(message).length()
                    else message.fileSize
                )

            // The metadata fields are mapped as checkSum to nonce, key to signature and nonce to
            // content. The thumbnail is attached only when present.
            if (message.mediaMetadataData != null) {
                if (message.mediaMetadataData!!.thumbnails != null) {
                    fileInfo.blob(ByteString.copyFrom(message.mediaMetadataData!!.thumbnails!!))
                }
                fileInfo
                    .nonce(ByteString.copyFrom(message.mediaMetadataData!!.checkSum))
                    .signature(ByteString.copyFrom(message.mediaMetadataData!!.key))
                    .content(ByteString.copyFrom(message.mediaMetadataData!!.nonce))
            }
            packer.file(fileInfo.build())
        } else if (message.isRetracted) {
            packer.kind(5)
            packer.setMessageId(message.uuid)
        }

        val quotedMessage = message.quotedMessage
        // remoteQTPin must parse as a Long, or parseLong throws NumberFormatException.
        if ((message.parentMsgId?.isNotEmpty()?: false)
            && quotedMessage != null
        ) {
            val quoteMessageFormat = QuotedMessage2.builder()
                .uuid(message.parentMsgId)
                .sequence(java.lang.Long.parseLong(quotedMessage.remoteQTPin!!))
                .type(quotedMessage.type)
            if (quotedMessage.isMedia) {
                if (quotedMessage.thumbnail != null) {
                    quoteMessageFormat.thumbnail(ByteString.copyFrom(quotedMessage.thumbnail!!))
                }
                quoteMessageFormat.fileName(quotedMessage.fileName!!)
                quoteMessageFormat.caption(quotedMessage.caption)
            } else {
                quoteMessageFormat.body(quotedMessage.body)
            }

            packer.quoted(quoteMessageFormat.build())
        }

        // Encrypt for the recipient
        return encryptMessageForRecipient(packer, lastEncryptionKey, contact!!, 11)
    }

    /**
     * status becomes the ChatMessage kind. Statuses 1 and 3 also carry key info and delivery or
     * read times. Any other status sends only timestamp, id, padding and kind.
     */
    fun encryptStatusMessage(
        message: Message, statusMessageAckedEncInfo: EncryptionKey?,
        newEncryptionKey: EncryptionKey?, status: Int, port: Int
    ): ByteArray {
        val conversation = message.getConversation()!!
        val contact = conversation.loadContact()
        // Create builder for chat message
        val packer = ChatMessage.builder()

        // Read and delivered status messages carry the new public key
        if (status == 1 || status == 3) {
            // Any exception while setting the key, such as a null contact or newEncryptionKey, is
            // logged, and keyId falls back to 0.
            try {
                if (mFeaturesManager.matchesFeatures(contact!!.getExtendedAddressBytes(), 12)) {
                    packer.keyId(0)
                } else {
                    // Set the encryption key information
                    packer.publicKey(ByteString.copyFrom(newEncryptionKey!!.publicKey))
                    packer.keyId(newEncryptionKey.keyId)
                    Arrays.toString(newEncryptionKey.publicKey)
                }
            } catch (e: Exception) {
                timber.log.Timber.e(e.toString())
                val cryptoKeyId = 0
                packer.keyId(cryptoKeyId)
            }
        }
        packer.timestamp(message.timeCreation)
        packer.setMessageId(message.uuid)

        packer.padding(ByteString.copyFrom(Utils.randomBytes(Utils.randomInt(1, 255))))

        packer.kind(status)
        // Status 1 carries the delivered time, and status 3 carries both the delivered and read
        // times.
        if (status == 1) {
            packer.deliveredAt(message.timeDeliveredOrReceived)
        } else if (status == 3) {
            packer.deliveredAt(message.timeDeliveredOrReceived)
            packer.readAt(message.timeRead)
        }

        // contact must be non-null here, even though a null contact in the key branch above was
        // caught.
        return encryptMessageForRecipient(packer, statusMessageAckedEncInfo, contact!!, port)
    }

    /**
     * Nothing here is encrypted: the packet has type 11 and carries the decoded uuid bytes, the
     * contact's outwardId and the current time.
     */
    fun createAckPacket(messageUuid: String?, contact: Contact): HeaderPacket {
        val dataOut = HeaderPacket(11)
        dataOut.hashBytes = Utils.decodeBase64(messageUuid)
        dataOut.timestamp1 = contact.outwardId
        dataOut.timestamp2 = System.currentTimeMillis()
        return dataOut
    }

    /**
     * The body is sent as UTF-8 with no header, so buildMessagePayload creates one. Any exception,
     * including a null body, is rethrown wrapped in RuntimeException.
     */
    fun buildTextPayload(
        message: Message, supportedFeaturesOfContact: ByteArray
    ): Message2 {
        try {
            val dataOfMessage = message.body!!.toByteArray(UTF_8)

            return buildMessagePayload(message, null, dataOfMessage, supportedFeaturesOfContact)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

}

// The text's UTF-8 bytes, cut to at most max bytes.
private fun truncateBytes(text: String, max: Int): ByteArray {
    // The cut is by bytes, so it can split a multi-byte character: 254 ASCII characters followed
    // by "é" make 256 bytes and keep only the first byte of "é".
    val bytes = text.toByteArray(UTF_8)
    return if (bytes.size > max) bytes.copyOf(max) else bytes
}
