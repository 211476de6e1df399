/*
 * Runs KeyUpdater.ensureKeysUpToDate for the account on an IO coroutine and reports back to
 * JobScheduler through the listener callbacks. onStartJob returns true, so the job stays active
 * until jobFinished is called from onCountChanged or onClear. Start and finish lines are appended
 * asynchronously to job_service_logs.txt.
 */
package com.gartanex.qtconnect.services

import android.app.job.JobParameters
import android.app.job.JobService
import app.eventbus.AppUtils as Utils
import app.eventbus.formatNow
import app.listener.CountListener
import app.service.KeyUpdater
import com.gartanex.qtconnect.model.Account
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class UpdateOwnKeyJobService : JobService() {

    var updater: KeyUpdater? = null

    override fun onStartJob(jobParameters: JobParameters): Boolean {

        CoroutineScope(Dispatchers.IO).launch {

            writeLog(this@UpdateOwnKeyJobService, String.format("********************UpdateKey Job start time %s ******************** \n\n", formatNow()))

            // A new KeyUpdater replaces the field on every job start.
            updater = KeyUpdater()
            val account = Account.instance

            updater!!.ensureKeysUpToDate(account, object : CountListener {

                override fun onCountChanged(i: Int) {

                    // Account error codes 1006 and 1007 finish without a reschedule request, while
                    // any other code finishes with true so JobScheduler reschedules.
                    if(account.errorCode == 1006 || account.errorCode == 1007){
                        jobFinished(jobParameters, false)
                    }else {

                        writeLog(
                            this@UpdateOwnKeyJobService,
                            String.format(
                                "********************UpdateKey Finished %b time %s ******************** \n\n",
                                false,
                                formatNow()
                            )
                        )


                        jobFinished(jobParameters, true)
                    }

                }

                override fun onClear() {
                    // onClear schedules the next key update job itself and then finishes with
                    // false, so the system does not also reschedule this job.
                    Utils.scheduleUpdateKeyJob(this@UpdateOwnKeyJobService, account)
                    jobFinished(jobParameters, false)

                    writeLog(this@UpdateOwnKeyJobService, String.format("********************UpdateKey Finished %b time %s ******************** \n\n", true, formatNow()))
                }
            })
        }
        return true
    }

    /**
     * Returning true asks for a reschedule if the system stops the job before jobFinished, and the
     * launched coroutine is not cancelled here.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return true
    }

    companion object {
        private fun writeLog(context: UpdateOwnKeyJobService, log: String) {
            Utils.logAsync(log, "job_service_logs.txt")
        }
    }

}
