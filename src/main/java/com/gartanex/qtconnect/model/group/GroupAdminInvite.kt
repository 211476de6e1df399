/*
 * Holds an admin invite as an id, a group identity key, and the group secret plus the admin key
 * pair as nullable raw byte arrays. equals, hashCode and toString are written by hand over all
 * five fields, and toString prints array contents through contentToString.
 */
package com.gartanex.qtconnect.model.group

class GroupAdminInvite(
    @JvmField var id: String = "",
    @JvmField var groupIdentityKey: String = "",
    @JvmField var groupIdentitySecret: ByteArray? = null,
    @JvmField var adminPublicKey: ByteArray? = null,
    @JvmField var adminPrivateKey: ByteArray? = null
) {
    override fun toString(): String {
        return "GroupAdminInvite(id=$id, groupIdentityKey=$groupIdentityKey, groupIdentitySecret=${groupIdentitySecret.contentToString()}, adminPublicKey=${adminPublicKey.contentToString()}, adminPrivateKey=${adminPrivateKey.contentToString()})"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupAdminInvite) return false

        if (id != other.id) return false
        if (groupIdentityKey != other.groupIdentityKey) return false
        // Key arrays are compared by reference
        if (groupIdentitySecret != other.groupIdentitySecret) return false
        if (adminPublicKey != other.adminPublicKey) return false
        if (adminPrivateKey != other.adminPrivateKey) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds with the id's String hash and multiplies by 31 before adding each later field. A
        // null array adds 0, so an invite whose three arrays are all null mixes in only the two
        // String hashes.
        var result = id.hashCode()
        result = 31 * result + groupIdentityKey.hashCode()
        result = 31 * result + (groupIdentitySecret?.contentHashCode() ?: 0)
        result = 31 * result + (adminPublicKey?.contentHashCode() ?: 0)
        result = 31 * result + (adminPrivateKey?.contentHashCode() ?: 0)
        return result
    }


}
