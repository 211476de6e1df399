/*
 * Picks one of two GroupDataService jobs by its type code, and the companion object holds a shared
 * instance for each code. Type 1 reads every stored ChannelPassResponse row through DBFlow and
 * takes the group of the first row. It applies all rows of that group to its membership cards and
 * calls e() on each of them. Either of the two caught service exceptions is logged and recorded in
 * Crashlytics rather than rethrown.
 */
package com.gartanex.qtconnect.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.model.group.ChannelPassResponse
import com.gartanex.qtconnect.model.group.ChannelPassResponse_Table
import com.gartanex.qtconnect.model.group.GroupDetail
import com.raizlabs.android.dbflow.sql.language.From
import com.raizlabs.android.dbflow.sql.language.Select
import com.raizlabs.android.dbflow.sql.language.Where
import timber.log.Timber

class GroupDataServiceTask(val type: Int) : Runnable {

    companion object {

        @JvmField
        val cleanupTask: GroupDataServiceTask = GroupDataServiceTask(0)

        @JvmField
        val syncTask: GroupDataServiceTask = GroupDataServiceTask(1)
    }

    // type 0 runs the channel pass sender job, type 1 applies the stored channel passes of one group
    override fun run() {
        when (type) {
            0 -> {
                GroupDataService.instance.channelPassSenderJob2()
                return
            }

            1 -> {
                val service = GroupDataService.instance
                // jobStartRunnable is removed here and re-posted below only when the group detail
                // exists, so a missing group leaves it unscheduled.
                service.removeTask(GroupDataService.jobStartRunnable)
                val select = Select()
                val passes: List<ChannelPassResponse> = From(select, ChannelPassResponse::class.java).queryList()
                // Each run handles only the group of the first row, and rows belonging to other
                // groups stay in the table for a later run.
                if (passes.size > 0) {
                    val firstPass: ChannelPassResponse = passes[0]
                    val select1 = Select()
                    val query =
                            From(select1, ChannelPassResponse::class.java)
                    // Matches every row whose groupIdentityKey equals the first row's identityKey,
                    // so the first row is part of the batch too.
                    val condition = ChannelPassResponse_Table.groupIdentityKey.c(firstPass.identityKey)
                    val passes1: List<ChannelPassResponse> =
                            Where(
                                query,
                                condition
                            ).queryList()
                    val detail: GroupDetail? =
                            GroupDataService.groupStore
                                .getGroupDetail(firstPass.identityKey!!)
                    // With no stored group detail, the rows only get e() called on them and no
                    // membership update is made.
                    if (detail == null) {
                        for (p in passes1) {
                            p.e()
                        }
                    } else {
                        try {
                            service.removeTask(GroupDataService.jobStartRunnable)
                            // The re-post with a 3000L delay happens before the update, so it
                            // stays scheduled even if updateMembershipCards throws.
                            service.postDelayed(GroupDataService.jobStartRunnable, 3000L)
                            service.updateMembershipCards(detail, passes1)
                            for (p in passes1) {
                                p.e()
                            }
                        } catch (e: GroupDataService.IllegalDataStateException) {
                            // The same e() loop runs for both caught exceptions as for success,
                            // and any other exception skips it and propagates out of run.
                            for (p in passes1) {
                                p.e()
                            }
                            Timber.e(e)
                            FirebaseCrashlytics.getInstance().recordException(e)
                        } catch (e: GroupDataService.UnauthorizedActionException) {
                            for (p in passes1) {
                                p.e()
                            }
                            Timber.e(e)
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }


                }
                return
            }

            else -> throw NullPointerException()
        }
    }
}
