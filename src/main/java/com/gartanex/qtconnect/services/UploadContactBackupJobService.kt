/*
 * Uploads the contact backup on an IO coroutine when the account marks one as pending.
 * ContactBackup stores it with the account's backup password and reports back through
 * StoreListener. Success clears the pending flag and finishes the job, while errors decide whether
 * JobScheduler should retry. onStartJob returns true because the work ends asynchronously through
 * jobFinished.
 */
package com.gartanex.qtconnect.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.preference.PreferenceManager
import app.data.PreferenceStore
import app.eventbus.AppUtils as Utils
import app.network.ApiClient
import app.service.ContactBackup
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.model.Account
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

class UploadContactBackupJobService : JobService() {
    /**
     * Reschedule flag passed to jobFinished; it starts false and is changed only in onError.
     */
    var needsReschedule: Boolean = false
    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (!Account.instance.isBackupPending) {
                    Timber.d("Back up is already done")
                    jobFinished(jobParameters, needsReschedule)
                } else {
                    val contactBackup = ContactBackup(
                        ApiClient(),
                        PreferenceStore(PreferenceManager.getDefaultSharedPreferences(applicationContext))
                    )
                    contactBackup.storeBackup(
                        Account.instance.contactBackupPassword,
                        object : ContactBackup.StoreListener {
                            override fun onFinished() {
                                Account.instance.isBackupPending = false
                                Account.instance.d()
                                Utils.clearDatabase()
                                jobFinished(jobParameters, needsReschedule)
                            }

                            override fun onError(errorCode: String) {
                                // Every error requests a reschedule except the two messages
                                // matched below, and the match is on the whole string, so any
                                // other wording retries.
                                needsReschedule = true
                                when (errorCode) {
                                    "No contact available for backup", "Password is empty" -> {
                                        needsReschedule = false
                                    }
                                }
                                jobFinished(jobParameters, needsReschedule)
                            }
                        })
                }
            } catch (e: Exception) {
                Timber.e(e)
                // Exceptions thrown inside this block, such as from building ContactBackup or from
                // storeBackup, finish the job with a reschedule request.
                jobFinished(jobParameters, true)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return true
    }

    /**
     * Returning true asks for a reschedule if the system stops the job early.
     */
    override fun onStopJob(parameters: JobParameters?): Boolean {
        return true
    }
}
