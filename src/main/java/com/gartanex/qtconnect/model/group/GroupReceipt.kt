/*
 * Records, for one member qtPin, when a given message in a conversation was delivered and read;
 * both times stay null until set.
 */
package com.gartanex.qtconnect.model.group

import androidx.annotation.IntDef
import e.l.a.a.h.a

data class GroupReceipt(
    @JvmField var id: Int = 0,
    @JvmField var conversationUuid: String = "",
    @JvmField var messageUuid: String = "",
    @JvmField var qtPin: String = "",
    @JvmField var timeDelivered: Long? = null,
    @JvmField var timeRead: Long? = null
) : a() {

    companion object {

        /**
         * SOURCE retention keeps this annotation out of the bytecode, so only lint checks Int
         * arguments against the four codes.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            DELIVERY_CONFIRMATION,
            DELIVERY_CONFIRMATION_ACK,
            READ_CONFIRMATION,
            READ_CONFIRMATION_ACK
        )
        annotation class Confirmation

        const val DELIVERY_CONFIRMATION = 0

        const val DELIVERY_CONFIRMATION_ACK = 1

        const val READ_CONFIRMATION = 2

        const val READ_CONFIRMATION_ACK = 3


    }
}
