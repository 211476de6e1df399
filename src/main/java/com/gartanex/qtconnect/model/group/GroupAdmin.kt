/*
 * Holds one group admin's record: the group identity key, the member key pair as raw bytes, a pin,
 * a meta version and a temporary flag, all mutable and set from the field initializers. equals,
 * hashCode and toString are written by hand over every field, and toString prints each key array's
 * bytes, or null, through contentToString.
 */
package com.gartanex.qtconnect.model.group

import e.l.a.a.h.a

class GroupAdmin : a() {
    @JvmField var id = 0
    @JvmField var groupsIdentityKey = ""
    @JvmField var memberPublicKey: ByteArray? = null
    @JvmField var memberPrivateKey: ByteArray? = null
    @JvmField var qtPin = ""
    @JvmField var metaVerison = 0
    @JvmField var isTemp = false
    override fun toString(): String {
        return "GroupAdmin(id=$id, groupsIdentityKey=$groupsIdentityKey, memberPublicKey=${memberPublicKey.contentToString()}, memberPrivateKey=${memberPrivateKey.contentToString()}, qtPin=$qtPin, metaVerison=$metaVerison, isTemp=$isTemp)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupAdmin) return false

        if (id != other.id) return false
        if (groupsIdentityKey != other.groupsIdentityKey) return false
        // Key arrays are compared by reference
        if (memberPublicKey != other.memberPublicKey) return false
        if (memberPrivateKey != other.memberPrivateKey) return false
        if (qtPin != other.qtPin) return false
        if (metaVerison != other.metaVerison) return false
        if (isTemp != other.isTemp) return false

        return true
    }

    override fun hashCode(): Int {
        // Seeds with id itself rather than a hash, then folds in each later field with multiplier
        // 31. A null key array adds 0 and isTemp adds 1 or 0, so for example id 3 with everything
        // else empty or null starts from 3 and is then only multiplied and shifted by the String
        // hashes.
        var result = id
        result = 31 * result + groupsIdentityKey.hashCode()
        result = 31 * result + (memberPublicKey?.contentHashCode() ?: 0)
        result = 31 * result + (memberPrivateKey?.contentHashCode() ?: 0)
        result = 31 * result + qtPin.hashCode()
        result = 31 * result + metaVerison
        result = 31 * result + (if (isTemp) 1 else 0)
        return result
    }

}
