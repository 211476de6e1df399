package app.group.message

import app.group.packet.DataPacket
import app.group.packet.GroupMetaPacket
import app.group.packet.SessionPacket
import app.eventbus.AppUtils as Utils
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Message
import com.gartanex.qtconnect.model.QuotedMessage
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2
import com.gartanex.qtconnect.model.group.GroupParticipant
import com.gartanex.qtconnect.utis.Encryption
import k.a0.a0
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class GroupMessageEncoder {

  /*
   * Common method to build Session packet record
   */
  fun createRecord(uuid: String, groupParticipant: GroupParticipant): SessionPacket {
    val sp = SessionPacket()
    // This throws if the participant has no membership card.
    sp.publicKey = groupParticipant.membershipCard!!.sessionKey
    sp.hash = Utils.decodeBase64(uuid)

    return sp
  }

  /*
   * Build Read session packet record
   */
  fun buildReadRecord(message: Message, groupParticipant: GroupParticipant): SessionPacket {
    val sp = createRecord(message.uuid, groupParticipant)
    sp.timestamp = message.timeDeliveredOrReceived
    // For read records, the expiry field carries the read time.
    sp.expiry = message.timeRead
    sp.flags[0] = 2
    
    return sp
  }

  /*
   * Build Delivered session packet record
   */
  fun buildDeliveredRecord(message: Message, groupParticipant: GroupParticipant): SessionPacket {
    val sp = createRecord(message.uuid, groupParticipant)
    sp.timestamp = message.timeDeliveredOrReceived
    sp.flags[0] = 0
    
    return sp
  }


  /*
   * Builds the encrypted group message packet: the message data is encrypted with a random
   * data key, the data key is encrypted for every participant with a membership card, and the
   * resulting blocks are encrypted with a key derived from the group OTP secret.
   */
  fun encryptGroupMessage(groupMetaInfoV2: GroupMetaVersionInfoV2, senderID: String, message: Message, groupDetail: GroupDetail, groupParticipants: List<GroupParticipant>, replyMessage: QuotedMessage?): ByteArray {

    val m = GroupMetaPacket()
    // These random bytes are made fresh for each message and passed to every encryption below.
    // aeadEncrypt receives only the first 8 bytes.
    m.groupId = Utils.randomBytes(24)
    // meta version as two bytes, low byte first
    val metaVersion = groupMetaInfoV2.metaVersion
    // For example, metaVersion 258 becomes [0x02, 0x01]. Bits above 16 are dropped.
    m.memberCount = byteArrayOf((metaVersion and 0xff).toByte(), (metaVersion shr 8 and 0xff).toByte())
    m.metaBlocks.header = Utils.decodeBase64(senderID)

    // encode data packet so it can be encrypted later

    val dp = DataPacket()
    // The data key leaves this method only inside the box-encrypted member blocks.
    val dataKey = Utils.randomBytes(32)
    dp.timestamp = message.timeCreation
    dp.sequence = message.id

    val messageBytes = message.body!!.toByteArray()
    when {
      message.type == -1 -> dp.entries["P"] = messageBytes
      message.type == -13 -> {
        dp.entries["M"] = messageBytes
        dp.entries["T"] = "s".toByteArray()
      }
      message.isFile -> {
        dp.entries["F"] = message.mediaUrl!!.toByteArray()
        dp.entries["T"] = "m".toByteArray()
        dp.entries["M"] = message.caption.toByteArray()
        // The file type is sent as 2 big-endian bytes. Values outside the short range are
        // truncated.
        dp.entries["t"] = ByteBuffer.allocate(2).putShort(message.fileType.toShort()).array()
        // The extension is everything after the last dot, so "a.tar.gz" gives "gz". A name
        // with no dot is kept whole.
        dp.entries["x"] = message.fileName!!.lowercase(Locale.US).substringAfterLast(".").toByteArray()
        dp.entries["n"] = message.fileName!!.toByteArray()
        // fall back to the stored file's size when the message has none
        if (message.fileSize == 0L) {
          dp.entries["s"] = ByteBuffer.allocate(8).putLong(a0.G1(message).length()).array()
        } else {
          dp.entries["s"] = ByteBuffer.allocate(8).putLong(message.fileSize).array()
        }
        if (message.mediaMetadataData != null) {
          if (message.mediaMetadataData!!.thumbnails != null)
            dp.entries["B"] = message.mediaMetadataData!!.thumbnails!!
          dp.entries["h"] = message.mediaMetadataData!!.checkSum
          dp.entries["e"] = message.mediaMetadataData!!.key
          dp.entries["o"] = message.mediaMetadataData!!.nonce
        }
      }
      message.isRetracted -> {
        dp.entries["T"] = "r".toByteArray()
        dp.entries["R"] = message.uuid.toByteArray()
      }
      message.type == -15 -> {
        dp.entries["T"] = "b".toByteArray()
        dp.entries["e"] = Account.instance.supportedFeaturesList!!
      }
    }

    // Attach the quoted message when replying
    if (!message.parentMsgId.isNullOrEmpty() && replyMessage != null) {
    // This replaces any "R" set above, including a retraction's own uuid.
    dp.entries["R"] = message.parentMsgId!!.toByteArray()

      // Build a key value pairs
      val keyValueMap = HashMap<String, ByteArray>()
      keyValueMap["R"] = replyMessage.uuid.toByteArray()
      keyValueMap["Q"] = replyMessage.remoteQTPin!!.toByteArray()
      // Only the low byte of the type is kept.
      keyValueMap["t"] = ByteBuffer.allocate(1).put(replyMessage.type.toByte()).array()
      if (replyMessage.hasValidType()) {
        if (replyMessage.thumbnail != null) {
          keyValueMap["B"] = replyMessage.thumbnail!!
        }
        keyValueMap["n"] = replyMessage.fileName!!.toByteArray()
        val caption = Utils.truncateWithEllipsis(replyMessage.caption, 99) // Dont include more than 99 characters
        keyValueMap["M"] = caption.toByteArray()
      } else {
        val replyMessageText = Utils.truncateWithEllipsis(replyMessage.body!!, 99) // Dont include more than 99 characters
        keyValueMap["M"] = replyMessageText.toByteArray()
      }

      // Concatenate the map
      val outputStream = ByteArrayOutputStream()
      // HashMap iteration order is not fixed, so the order of the records can vary. Each record is
      // self-delimiting: a key, a length, then the value.
      for (keyValue in keyValueMap) {
        val key = keyValue.key
        val value = keyValue.value

        // Write key
        outputStream.write(key.toByteArray())

        // Write length
        outputStream.write(ByteBuffer.allocate(2).putShort(value.size.toShort()).array())

        // Write value
        outputStream.write(value)
      }

      val result = outputStream.toByteArray()

      // Convert the concatenated byte stream to ByteBuffer
      dp.entries["A"] = ByteBuffer.allocate(result.size).put(result).array()
      val localMessageForAndroidOverhead = keyValueMap["M"]!!
      val replyMessageOverheadEstimate = String(localMessageForAndroidOverhead, Charsets.UTF_8)
    }

    // Encrypt data packet
    val encryptedDataPacket = Encryption.salsa20Encrypt(dp.toBytes(), m.groupId, dataKey)

    m.metaBlocks.trailer = encryptedDataPacket

    // encrypt data key for group members
    var memberCount = 0
    // Participants without a membership card get no key block and are not counted.
    groupParticipants.forEach {
      // get session keys of each group member
      it.membershipCard?.let { card ->
        val membershipPrivateKey = groupDetail.ownMembershipPrivateKey!!
        val encryptedKey = Encryption.boxEncrypt(card.sessionKey, membershipPrivateKey, m.groupId, dataKey)
        m.metaBlocks.blocks.add(encryptedKey)
        memberCount++
      }
    }

    // finalize member count
    m.metaBlocks.memberCount = memberCount

    // take the current 4-day period index, then hash it with the otp secret
    val time = System.currentTimeMillis() / TimeUnit.MILLISECONDS.convert(4, TimeUnit.DAYS)
    // The hash input is the OTP secret followed by the period index as 8 big-endian bytes. A
    // period lasts 345,600,000 ms, so sender and receiver derive the same key only within the same
    // period.
    val timeHash = Utils.sha256(ByteBuffer.allocate(groupMetaInfoV2.groupOTPSecret!!.size + 8).put(groupMetaInfoV2.groupOTPSecret!!).put(ByteBuffer.allocate(8).putLong(time).array()).array())
    val key = timeHash.take(32).toByteArray()

    // serialize the data blocks: header, member count, encrypted data, member key blocks
    val metaBlocks = m.metaBlocks
    // The buffer assumes every member block is exactly memberBlock.size bytes; a longer block
    // overflows it and put throws. For example, a 32-byte header and a 100-byte payload with three
    // blocks of 48 bytes give 32 + 2 + 100 + 144 = 278 bytes.
    val blocksSize = metaBlocks.header.size + 2 + metaBlocks.trailer!!.size
    val blocksBuffer = ByteBuffer.allocate(metaBlocks.blocks.size * metaBlocks.memberBlock.size + blocksSize)
    blocksBuffer.put(metaBlocks.header)
    // The member count is written as a big-endian short, so counts above 32767 do not fit.
    blocksBuffer.put(ByteBuffer.allocate(2).putShort(metaBlocks.memberCount.toShort()).array())
    blocksBuffer.put(metaBlocks.trailer!!)
    for (block in metaBlocks.blocks) {
      blocksBuffer.put(block)
    }

    // encrypt the data blocks
    val encryptedBlocks = Encryption.encryptAead(blocksBuffer.array(), m.groupId.take(8).toByteArray(), m.memberCount, key)
    m.encryptedMeta = encryptedBlocks
    // The output layout is the 2-byte meta version, then the 24-byte groupId, then the encrypted
    // blocks. The header is added in front of all of it.
    val builder = ByteBuffer.allocate(m.memberCount.size + m.groupId.size + encryptedBlocks!!.size)
    builder.put(m.memberCount)
    builder.put(m.groupId)
    builder.put(encryptedBlocks)

    // return byte buffer
    return m.prependHeader(builder.array())
  }

}
