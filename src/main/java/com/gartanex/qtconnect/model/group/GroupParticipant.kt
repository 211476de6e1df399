package com.gartanex.qtconnect.model.group

import app.group.packet.MembershipCard
import e.l.a.a.h.a

/**
 * Plain class, so equality is by identity; permission holds one byte, zero by default.
 */
class GroupParticipant(
    var id: Int = 0,
    var QTPin: String? = null,
    var groupIdentityKey: String? = null,
    var memberPublicKey: String? = null,

    var permission : ByteArray = ByteArray(1) { 0 },

    var isAdmin: Boolean = false,
    var serverName: String = "",
    var membershipCard: MembershipCard? = null,
    var uniqueRequestId: String? = null,
    var senderId: String = "",
    var featureList: ByteArray? = null,
    var retryCount: Long = 8L,
    var nextRetryAt: Long = 0L,
    var isForced: Boolean = false,
    var adminInviteId: String = "",
    var deliveryStatus: Int = PacketDelivery.FAILED,
    var adminPublicKey : ByteArray? = null
) : a() {

    // deliveryStatus starts as FAILED until it is set to SUCCESS.
    object PacketDelivery {
        const val FAILED = 0
        const val SUCCESS = 1
    }
    companion object {
        /**
         * Single-bit flags, 64 and 128; 128 exceeds Byte range, so toByte gives -128.
         */
        const val MEMBER_PERMISSION : Int =64
        const val ADMIN_PERMISSION : Int =128
    }
}
