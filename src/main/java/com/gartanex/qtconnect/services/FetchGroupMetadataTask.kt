/*
 * Builds a batch of group identity keys paired with versions from the account's roster. It then
 * fetches metadata for that batch in one call and passes the response to
 * GroupDataService.processFetchResult. Each key is decoded from URL-safe Base64 and re-encoded as
 * hex before it is added. The callbacks run in a fixed order: beforeFetch runs once the batch is
 * built, then onSuccess or onFailure depending on how the fetch ends.
 */
package com.gartanex.qtconnect.services

import app.eventbus.AppUtils as Utils
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.group.GroupsIdentitiesList

class FetchGroupMetadataTask(
    val beforeFetch: Runnable?,
    val onSuccess: Runnable?,
    val onFailure: Runnable?
) : Runnable {

    override fun run() {

        val groupDetails = Account.instance.roster.groupDetailList
        val size = groupDetails.size
        // Sized to the roster count as an upper bound, since skipped statuses leave the list
        // shorter.
        val l: ArrayList<GroupsIdentitiesList.IdentityKey> = ArrayList(size)

        // Status -100 and 0 use the boarding version hint; -6, -5 and -4 are skipped
        for (groupDetail in groupDetails) {
            when (groupDetail.status) {
                -100, 0 -> {
                    val identityKey =
                        Utils.bytesToHex(Utils.decodeUrlSafeBase64(groupDetail.groupIdentityKey))
                    l.add(
                        GroupsIdentitiesList.IdentityKey(
                            identityKey,
                            groupDetail.boardingVersionHint
                        )
                    )
                }

                -6, -5, -4 -> {}
                else -> {
                    var version: Int
                    val metaInfo = GroupDataService.groupStore
                        .getLatestGroupMetaVersion(groupDetail.groupIdentityKey)

                    // A group with no stored meta version is sent with version 0.
                    version = metaInfo?.metaVersion ?: 0
                    l.add(
                        GroupsIdentitiesList.IdentityKey(
                            Utils.bytesToHex(Utils.decodeUrlSafeBase64(groupDetail.groupIdentityKey)),
                            version
                        )
                    )
                }
            }

        }


        val identitiesList = GroupsIdentitiesList(l)
        beforeFetch?.run()

        // An empty batch, for example a roster where every group has status -6, -5 or -4, skips
        // the fetch but still runs onSuccess.
        if (identitiesList.identityKeys.isNotEmpty()) {

            try {
                val result: GroupDataService.FetchBatchResponse = GroupDataService.instance
                    .fetchAllGroupMetadata(identitiesList)
                GroupDataService.instance.processFetchResult(result)
                onSuccess?.run()

            } catch (e: GroupDataService.ErrorOnFetchException) {
                // Only ErrorOnFetchException leads to onFailure; any other exception leaves run
                // without calling either callback.
                onFailure?.run()
            }
        } else {
            onSuccess?.run()
        }
    }
}
