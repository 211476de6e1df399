/*
 * Passes a name, description and group detail to GroupDataService.updateGroupNameDescription.
 * Either of the two caught service exceptions is logged, recorded in Crashlytics and reported
 * through reportGroupError with code -500 and the group's identity key. Any other exception
 * propagates.
 */
package com.gartanex.qtconnect.services

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.model.group.GroupDetail
import timber.log.Timber

class GroupNameUpdateTask(
    val name: String,
    val description: String,
    val detail: GroupDetail
) : Runnable {

    override fun run() {

        try {
            GroupDataService.updateGroupNameDescription(GroupDataService.instance, name, description, detail)
        } catch (e: GroupDataService.UnauthorizedActionException) {
            Timber.e(e)
            FirebaseCrashlytics.getInstance().recordException(e)
            GroupDataService.instance.reportGroupError(-500, detail.groupIdentityKey)
        } catch (e: GroupDataService.IllegalDataStateException) {
            Timber.e(e)
            FirebaseCrashlytics.getInstance().recordException(e)
            GroupDataService.instance.reportGroupError(-500, detail.groupIdentityKey)
        }
    }
}
