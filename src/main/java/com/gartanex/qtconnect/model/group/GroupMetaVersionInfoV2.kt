package com.gartanex.qtconnect.model.group

import app.group.packet.GroupPacket
import com.google.gson.annotations.SerializedName
import e.l.a.a.h.a

/**
 * metaVersion starts at -1; generated equals and hashCode compare the ByteArray fields by
 * reference, not by content.
 */
data class GroupMetaVersionInfoV2(
    @SkipSerialisation
    var id: Int = 0,
    var groupIdentityKey: String? = null,
    var metaVersion: Int = -1,
    @SerializedName("group_otp_secret")
    var groupOTPSecret: ByteArray? = null,


    var signingPublicKey: ByteArray? = null,
    var signingPrivateKey: ByteArray? = null,
    var groupMetaPacket: GroupPacket? = null,
    var createdDate: Long = 0L
) : a()
