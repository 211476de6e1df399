/*
 * Describes the shape of a backup that Gson serializes under fixed JSON keys: contacts, groups,
 * per-group details with their meta version, and a backup_version that defaults to 2. @Keep keeps
 * the class from being removed or renamed during shrinking.
 */
package com.gartanex.qtconnect.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupMetaVersionInfoV2

@Keep
data class QTBackupModel(
    @SerializedName("contact")
    val contactData: List<ContactData>? = null,
    @SerializedName("group")
    val groups: List<GroupDetail>? = null,
    @SerializedName("group_details")
    val groupDetails: List<GroupData>? = null,
    @SerializedName("backup_version")
    val backupVersion: Int = 2
) {
    data class ContactData(
        @SerializedName("contactName")
        val contactName: String,
        @SerializedName("qtPin")
        val qtpin: String,
        @SerializedName("status")
        val status: Int
    )

    /**
     * Pairs a group detail with its GroupMetaVersionInfoV2 under group_details, separate from the
     * plain group list.
     */
    data class GroupData(
        @SerializedName("group_detail")
        val groupDetail: GroupDetail,
        @SerializedName("meta_version")
        val metaVersion: GroupMetaVersionInfoV2
    )

}
