/*
 * Result of a key-chain pull: a success flag, an optional reason and the list that Gson fills from
 * key_chain. Equality covers all three fields.
 */
package com.gartanex.qtconnect.model

import com.google.gson.annotations.SerializedName

import app.wire.packet.KeyValueBlock

class PullKeyChainModel {
    @JvmField var success = false
    @JvmField var reason: String? = null

    @SerializedName("key_chain")
    @JvmField var peerCertificateKeyChainList: ArrayList<KeyValueBlock>? = null

    override fun toString(): String {
        return "PullKeyChainModel(success=$success, reason=$reason, peerCertificateKeyChainList=$peerCertificateKeyChainList)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PullKeyChainModel) return false

        if (success != other.success) return false
        if (reason != other.reason) return false
        if (peerCertificateKeyChainList != other.peerCertificateKeyChainList) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier hash over the same fields that equals compares, so equal
        // models hash alike; for example, success=true with both fields null gives 31*(31*1)=961.
        var result = if (success) 1 else 0
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + (peerCertificateKeyChainList?.hashCode() ?: 0)
        return result
    }
}
