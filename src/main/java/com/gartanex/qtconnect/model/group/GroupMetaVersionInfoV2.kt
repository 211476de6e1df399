/*
 * Holds one versioned snapshot of group metadata together with its OTP secret and signing key
 * pair; metaVersion stays at -1 until a real version is set.
 */
package com.gartanex.qtconnect.model.group

import app.group.packet.GroupPacket
import com.google.gson.annotations.SerializedName
import e.l.a.a.h.a

/**
 * Only the OTP secret has a fixed JSON name, group_otp_secret; the other fields use their own
 * names.
 */
data class GroupMetaVersionInfoV2(
    @SkipSerialisation
    @JvmField var id: Int = 0,
    @JvmField var groupIdentityKey: String? = null,
    @JvmField var metaVersion: Int = -1,
    @SerializedName("group_otp_secret")
    @JvmField var groupOTPSecret: ByteArray? = null,


    @JvmField var signingPublicKey: ByteArray? = null,
    @JvmField var signingPrivateKey: ByteArray? = null,
    @JvmField var groupMetaPacket: GroupPacket? = null,
    @JvmField var createdDate: Long = 0L
) : a()
