/*
 * Holds one stored group blob: identity key, version, signing and verify keys, signed manifest,
 * checksum and creation time. version defaults to -1, the byte fields default to null and
 * createdAt to 0. equals compares the byte arrays by content, and hashCode uses contentHashCode on
 * those same arrays, so two blobs holding equal bytes in separate arrays are equal and hash alike.
 */
package com.gartanex.qtconnect.model.group

import e.l.a.a.h.a

class GroupBlob(
    @JvmField var identityKey: String? = null,
    @JvmField var version: Int = -1,
    @JvmField var signingKey: ByteArray? = null,
    @JvmField var verifyKey: ByteArray? = null,
    @JvmField var signedManifest: ByteArray? = null,
    @JvmField var checkSum: ByteArray? = null,
    @JvmField var createdAt: Long = 0
) : a() {

    /**
     * Two null arrays count as equal here, because the nullable contentEquals returns true when
     * both sides are null, while null against any array gives false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupBlob) return false
        // For the ByteArray fields, contentEquals compares the bytes, so copies with equal bytes
        // are equal here.
        return this.identityKey == other.identityKey
                && this.version == other.version
                && this.signingKey.contentEquals(other.signingKey)
                && this.verifyKey.contentEquals(other.verifyKey)
                && this.signedManifest.contentEquals(other.signedManifest)
                && this.checkSum.contentEquals(other.checkSum)
                && this.createdAt == other.createdAt
    }

    override fun hashCode(): Int {
        // identityKey is nullable, and Kotlin's hashCode extension returns 0 for a null receiver,
        // so a blob without an identity key still hashes; the remaining fields follow with
        // multiplier 31.
        var result = identityKey.hashCode()
        result = 31 * result + version
        result = 31 * result + (signingKey?.contentHashCode() ?: 0)
        result = 31 * result + (verifyKey?.contentHashCode() ?: 0)
        result = 31 * result + (signedManifest?.contentHashCode() ?: 0)
        result = 31 * result + (checkSum?.contentHashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "GroupBlob(identityKey=$identityKey, version=$version, signingKey=${signingKey.contentToString()}, verifyKey=${verifyKey.contentToString()}, signedManifest=${signedManifest.contentToString()}, checkSum=${checkSum.contentToString()}, createdAt=$createdAt)"
    }
}
