/*
 * Holds one peer's answer to an amigo request, filled by Gson from JSON, where annotated fields
 * read the snake_case keys and the rest read their own names. Equality and hashing cover the same
 * six fields, so the class can serve as a value in sets and maps.
 */
package com.gartanex.qtconnect.model

import com.google.gson.annotations.SerializedName

import app.wire.packet.KeyValueBlock

import java.util.ArrayList

class AmigoRequestResponseModel {
    /**
     * Connectivity does not override equals, so two responses compare equal only when they share
     * the same Connectivity instance or both have none.
     */
    inner class Connectivity {
        @JvmField var mqttPrivateChannel: String? = null
    }

    @SerializedName("peer_qt_pin")
    var qtPin: String? = null
    @JvmField var success = false
    var reason: String? = null

    @SerializedName("amigo_request_authorization")
    @JvmField var amigoRequestAuthorization: KeyValueBlock? = null

    /**
     * Filled from the JSON key "key_set"; both the list and its elements may be null.
     */
    @SerializedName("key_set")
    var peerSignatureCertificate: ArrayList<KeyValueBlock?>? = null

    @SerializedName("connectivity")
    @JvmField var connectivity: AmigoRequestResponseModel.Connectivity? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AmigoRequestResponseModel) return false

        if (success != other.success) return false
        if (qtPin != other.qtPin) return false
        if (reason != other.reason) return false
        if (amigoRequestAuthorization != other.amigoRequestAuthorization) return false
        if (peerSignatureCertificate != other.peerSignatureCertificate) return false
        if (connectivity != other.connectivity) return false

        return true
    }

    /**
     * Folds the fields in equals order with factor 31, null as 0; success=true with all else null
     * gives 1, 31, 961, 29791, 923521, then 28629151.
     */
    override fun hashCode(): Int {
        var result = if (success) 1 else 0
        result = 31 * result + (qtPin?.hashCode() ?: 0)
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + (amigoRequestAuthorization?.hashCode() ?: 0)
        result = 31 * result + (peerSignatureCertificate?.hashCode() ?: 0)
        result = 31 * result + (connectivity?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AmigoRequestResponseModel(success=$success, qtPin=$qtPin, reason=$reason, " +
            "amigoRequestAuthorization=$amigoRequestAuthorization, " +
            "peerSignatureCertificate=$peerSignatureCertificate, connectivity=$connectivity)"
    }
}
