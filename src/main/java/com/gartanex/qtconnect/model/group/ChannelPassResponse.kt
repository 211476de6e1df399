package com.gartanex.qtconnect.model.group

import app.group.packet.MembershipCard
import e.l.a.a.h.a

/**
 * All fields default, so it can be built with no arguments.
 */
class ChannelPassResponse(
    var id: Int = 0,
    var identityKey: String? = null,
    var qTPin: String? = null,
    var membershipCard: MembershipCard? = null
) : a()
