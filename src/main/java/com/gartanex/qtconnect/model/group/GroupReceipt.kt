package com.gartanex.qtconnect.model.group

import androidx.annotation.IntDef
import e.l.a.a.h.a

/**
 * Null timeDelivered or timeRead means none is recorded for this qtPin.
 */
data class GroupReceipt(
    var id: Int = 0,
    var conversationUuid: String = "",
    var messageUuid: String = "",
    var qtPin: String = "",
    var timeDelivered: Long? = null,
    var timeRead: Long? = null
) : a() {

    companion object {

        /**
         * SOURCE retention keeps this only for lint checks, not in bytecode.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            DELIVERY_CONFIRMATION,
            DELIVERY_CONFIRMATION_ACK,
            READ_CONFIRMATION,
            READ_CONFIRMATION_ACK
        )
        annotation class Confirmation

        /**
         * Each confirmation is paired with its acknowledgement.
         */
        const val DELIVERY_CONFIRMATION = 0

        const val DELIVERY_CONFIRMATION_ACK = 1

        const val READ_CONFIRMATION = 2

        const val READ_CONFIRMATION_ACK = 3


    }
}
