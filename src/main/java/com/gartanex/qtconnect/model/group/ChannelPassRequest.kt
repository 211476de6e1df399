/*
 * Mutable holder for one channel pass request, pairing identity key, pin and request ID with a
 * retry count and next retry time.
 */
package com.gartanex.qtconnect.model.group

import e.l.a.a.h.a

class ChannelPassRequest(
    @JvmField var id: Int = 0,
    @JvmField var identityKey: String? = null,
    @JvmField var qTPin: String? = null,
    @JvmField var requestID: String? = null,
    @JvmField var retryCount: Long = 0,
    @JvmField var nextRetryAt: Long = 0
) : a()
