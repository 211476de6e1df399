/*
 * Models a JSON response parsed by Gson: a success flag and a list of Manifesto entries. Each
 * entry carries valid and has_more flags, an identity key string and a list of ManifestoData
 * items, each with a blob string and version numbers. Every level overrides equals and hashCode
 * over all of its fields, and its list fields compare through List equality, which calls the
 * nested classes' own equals, so two parsed responses with the same values are equal. Lists and
 * list elements may be null at each level.
 */
package com.gartanex.qtconnect.model.group

import com.google.gson.annotations.SerializedName

class GroupManifesto {
    @SerializedName("success")
    var success = false

    @SerializedName("manifestos")
    var manifestos: List<Manifesto?>? = null

    class Manifesto {
        @SerializedName("valid")
        var valid = false

        @SerializedName("has_more")
        var hasMore = false

        @SerializedName("identity_key")
        var identityKeyHex: String? = null

        @SerializedName("manifestos")
        var manifestosData: List<ManifestoData?>? = null

        class ManifestoData {
            @SerializedName("blob")
            var blob: String? = null

            @SerializedName("version")
            var version = 0

            @SerializedName("format_version")
            var formatVersion = 0

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is ManifestoData) return false

                if (blob != other.blob) return false
                if (version != other.version) return false
                if (formatVersion != other.formatVersion) return false

                return true
            }

            override fun hashCode(): Int {
                // A null blob seeds the hash with 0, and version and formatVersion are then folded
                // in with multiplier 31. For example, blob null, version 2 and format 1 give
                // (0*31+2)*31+1 = 63.
                var result = blob?.hashCode() ?: 0
                result = 31 * result + version
                result = 31 * result + formatVersion
                return result
            }

            override fun toString(): String {
                return "ManifestoData(blob=$blob, version=$version, formatVersion=$formatVersion)"
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Manifesto) return false

            if (valid != other.valid) return false
            if (hasMore != other.hasMore) return false
            if (identityKeyHex != other.identityKeyHex) return false
            // List inequality here is order-sensitive, so the same ManifestoData items in a
            // different order make two Manifesto objects unequal.
            if (manifestosData != other.manifestosData) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (valid) 1 else 0
            result = 31 * result + (if (hasMore) 1 else 0)
            result = 31 * result + (identityKeyHex?.hashCode() ?: 0)
            // Delegates to List.hashCode, which combines each ManifestoData hash in list order, so
            // reordered entries usually hash differently; a null list adds 0.
            result = 31 * result + (manifestosData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Manifesto(valid=$valid, hasMore=$hasMore, identityKeyHex=$identityKeyHex, manifestosData=$manifestosData)"
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupManifesto) return false

        if (success != other.success) return false
        if (manifestos != other.manifestos) return false

        return true
    }

    override fun hashCode(): Int {
        var result = if (success) 1 else 0
        result = 31 * result + (manifestos?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GroupManifesto(success=$success, manifestos=$manifestos)"
    }
}
