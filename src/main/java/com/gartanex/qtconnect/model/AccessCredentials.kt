/*
 * Holds an id and three certificate strings, with equality, hashing and a text form all built from
 * these four fields. Two instances are equal when all four match.
 */
package com.gartanex.qtconnect.model

import e.l.a.a.h.a

class AccessCredentials : a() {
    // Java callers reach this through an accessor as well as through the field.
    fun getRelayAccessCertificate(): String? = relayAccessCertificate

    /**
     * Defaults to 1 until a caller sets it.
     */
    @JvmField var id: Int = 1

    @JvmField var relayAccessCertificate: String? = null

    @JvmField var caCertificate: String? = null

    @JvmField var clientCert: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessCredentials) return false
        return id == other.id &&
                relayAccessCertificate == other.relayAccessCertificate &&
                caCertificate == other.caCertificate &&
                clientCert == other.clientCert
    }

    /**
     * Combines the fields with the usual multiplier of 31, and a null field adds 0, so equal
     * objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (relayAccessCertificate?.hashCode() ?: 0)
        result = 31 * result + (caCertificate?.hashCode() ?: 0)
        result = 31 * result + (clientCert?.hashCode() ?: 0)
        return result
    }

    /**
     * The text includes the full certificate strings.
     */
    override fun toString(): String {
        return "AccessCredentials(id=$id, relayAccessCertificate=$relayAccessCertificate, caCertificate=$caCertificate, clientCert=$clientCert)"
    }
}
