package com.gartanex.qtconnect.model.group

import e.l.a.a.h.a

/**
 * Every field has a default, so it can be built with no arguments.
 */
class ChannelPassRequest(
    var id: Int = 0,
    var identityKey: String? = null,
    var qTPin: String? = null,
    var requestID: String? = null,
    var retryCount: Long = 0,
    var nextRetryAt: Long = 0
) : a()
