/*
 * Gson-mapped response carrying access credentials, server credentials, bio settings, enterprise
 * configuration, revocation entries and relay resources. Fields with SerializedName annotations
 * read snake_case JSON keys, while errorCode and mqttCredentials are read under their own field
 * names. equals, hashCode and toString each cover the same nine fields.
 */
package com.gartanex.qtconnect.model

import com.google.gson.annotations.SerializedName

class Info {

    @JvmField var errorCode: Int = 0

    @SerializedName("access_credentials")
    @JvmField var accessCredentials: AccessCredentials? = null

    @SerializedName("server_credentials")
    @JvmField var bootTrap: BootTrap? = null

    @SerializedName("bio")
    var bio: String? = null

    @SerializedName("can_edit_bio")
    @JvmField var canEditBio: Boolean = false

    @SerializedName("enterprise_configurations")
    @JvmField var enterpriseConfiguration: EnterpriseConfiguration? = null

    @SerializedName("revocation_list")
    var revocationList: List<RevocationData>? = null

    @SerializedName("resources")
    @JvmField var resources: RelayResources? = null

    @JvmField var mqttCredentials: MqttCredentials? = null

    /**
     * Each revocation entry keeps reason, revocedAt and qtPin as nullable strings; as an inner
     * class it holds a reference to its enclosing Info.
     */
    inner class RevocationData {
        var reason: String? = null
        var revocedAt: String? = null
        var qtPin: String? = null
    }

    /**
     * Compares all nine fields; because RevocationData does not override equals, two revocation
     * lists match only when they hold the same entry instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Info) return false

        if (mqttCredentials != other.mqttCredentials) return false
        if (revocationList != other.revocationList) return false
        if (bootTrap != other.bootTrap) return false
        if (accessCredentials != other.accessCredentials) return false
        if (resources != other.resources) return false
        if (enterpriseConfiguration != other.enterpriseConfiguration) return false
        if (bio != other.bio) return false
        if (canEditBio != other.canEditBio) return false
        if (errorCode != other.errorCode) return false

        return true
    }

    /**
     * Combines the same nine fields as equals with the multiplier 31, so equal objects get equal
     * hashes; a null field adds 0 and canEditBio adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = mqttCredentials?.hashCode() ?: 0
        result = 31 * result + (revocationList?.hashCode() ?: 0)
        result = 31 * result + (bootTrap?.hashCode() ?: 0)
        result = 31 * result + (accessCredentials?.hashCode() ?: 0)
        result = 31 * result + (resources?.hashCode() ?: 0)
        result = 31 * result + (enterpriseConfiguration?.hashCode() ?: 0)
        result = 31 * result + (bio?.hashCode() ?: 0)
        result = 31 * result + (if (canEditBio) 1 else 0)
        result = 31 * result + errorCode
        return result
    }

    override fun toString(): String {
        return "Info(mqttCredentials=$mqttCredentials, revocationList=$revocationList, bootTrap=$bootTrap, " +
                "accessCredentials=$accessCredentials, resources=$resources, " +
                "enterpriseConfiguration=$enterpriseConfiguration, bio=$bio, canEditBio=$canEditBio, " +
                "errorCode=$errorCode)"
    }
}
