/*
 * Mutable holder pairing an identity key and pin with a MembershipCard; all three are nullable and
 * default to null.
 */
package com.gartanex.qtconnect.model.group

import app.group.packet.MembershipCard
import e.l.a.a.h.a

class ChannelPassResponse(
    @JvmField var id: Int = 0,
    @JvmField var identityKey: String? = null,
    @JvmField var qTPin: String? = null,
    @JvmField var membershipCard: MembershipCard? = null
) : a()
