/*
 * Holds one admin invite request as four mutable fields on top of a. Equality and hashing are
 * written by hand over all four fields, so two requests with the same id, identityKey, qtPin and
 * createdAt are equal and land in the same hash bucket.
 */
package com.gartanex.qtconnect.model.group

import e.l.a.a.h.a

class AdminInviteRequest(
    @JvmField var id: String = "",
    @JvmField var identityKey: String = "",
    @JvmField var qtPin: String = "",
    @JvmField var createdAt: Long = 0
) : a(){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdminInviteRequest) return false
        return this.id == other.id
                && this.identityKey == other.identityKey
                && this.qtPin == other.qtPin
                && this.createdAt == other.createdAt
    }

    override fun hashCode(): Int {
        // Seeds with the id hash, then folds in the remaining fields with multiplier 31, in the
        // same order that equals compares them.
        var result = id.hashCode()
        result = 31 * result + identityKey.hashCode()
        result = 31 * result + qtPin.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdminInviteRequest(id=$id, identityKey=$identityKey, qtPin=$qtPin, createdAt=$createdAt)"
    }
}
