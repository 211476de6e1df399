/*
 * Describes one group member with keys, membership card and a permission byte, plus the retry and
 * delivery state of a packet sent to that member.
 */
package com.gartanex.qtconnect.model.group

import app.group.packet.MembershipCard
import e.l.a.a.h.a

/**
 * A fresh participant has one zero permission byte, retryCount 8 and deliveryStatus FAILED until
 * updated.
 */
class GroupParticipant(
    @JvmField var id: Int = 0,
    @JvmField var QTPin: String? = null,
    @JvmField var groupIdentityKey: String? = null,
    @JvmField var memberPublicKey: String? = null,

    @JvmField var permission : ByteArray = ByteArray(1) { 0 },

    @JvmField var isAdmin: Boolean = false,
    @JvmField var serverName: String = "",
    @JvmField var membershipCard: MembershipCard? = null,
    @JvmField var uniqueRequestId: String? = null,
    @JvmField var senderId: String = "",
    @JvmField var featureList: ByteArray? = null,
    @JvmField var retryCount: Long = 8L,
    @JvmField var nextRetryAt: Long = 0L,
    @JvmField var isForced: Boolean = false,
    @JvmField var adminInviteId: String = "",
    @JvmField var deliveryStatus: Int = PacketDelivery.FAILED,
    var adminPublicKey : ByteArray? = null
) : a() {

    object PacketDelivery {
        const val FAILED = 0
        const val SUCCESS = 1
    }
    companion object {
        /**
         * 64 and 128 are the single bits 0x40 and 0x80; 128 is above Byte's maximum of 127, so
         * toByte() turns it into -128.
         */
        const val MEMBER_PERMISSION : Int =64
        const val ADMIN_PERMISSION : Int =128
    }
}
