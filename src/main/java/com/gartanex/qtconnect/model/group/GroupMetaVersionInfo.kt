/*
 * Mutable record of a group's identity key, secret bytes, metadata version, member count and
 * member card details.
 */
package com.gartanex.qtconnect.model.group

import d.a.a.p.r.MemberCardDetails
import d.l.a.a.h.a as BaseModel

/**
 * The generated equals and hashCode compare groupOTPSecret by array reference, not by its bytes.
 */
data class GroupMetaVersionInfo(
    var id: Int = 0,
    var groupIdentityKey: String = "",
    var groupOTPSecret: ByteArray? = null,
    var groupMetaDataVersion: Int = 0,
    var memberCount: Int = 0,
    var memberCardDetails: MemberCardDetails? = null
) : BaseModel()
