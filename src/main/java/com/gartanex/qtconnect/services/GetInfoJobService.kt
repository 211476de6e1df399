/*
 * Fetches server information for the current account on a background coroutine and writes start
 * and finish lines to a log file. When the fetch reports onClear, the job reschedules itself,
 * starts QTConnectService as a foreground service with action "ui" and finishes. onCountChanged
 * also finishes the job, asking for a retry unless the account's error code is 1006 or 1007.
 */
package com.gartanex.qtconnect.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import androidx.core.content.ContextCompat
import app.eventbus.AppUtils
import app.eventbus.formatNow
import app.listener.CountListener
import app.service.KeyUpdater
import com.gartanex.qtconnect.model.Account
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GetInfoJobService : JobService() {
    /**
     * Created inside the coroutine in onStartJob; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var updateKeyService: KeyUpdater
    private fun appendLog(service: GetInfoJobService, s: String?) {
        AppUtils.logAsync(s, "job_service_logs.txt")
    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        CoroutineScope(Dispatchers.IO).launch {
            var s = String.format("********************Info Job start time %s ******************** \n\n", formatNow())
            appendLog(this@GetInfoJobService, s)
            updateKeyService = KeyUpdater()
            val account = Account.instance
            updateKeyService.fetchServerInfo(account, object : CountListener {
                override fun onClear() {
                    AppUtils.scheduleInfoJob(this@GetInfoJobService)
                    s = String.format("********************Info Finished %b time %s ******************** \n\n", true, formatNow())
                    appendLog(this@GetInfoJobService, s)
                    val qtConnectPK = Intent(this@GetInfoJobService, QTConnectService::class.java)
                    qtConnectPK.action = "ui"
                    ContextCompat.startForegroundService(this@GetInfoJobService, qtConnectPK)
                    jobFinished(jobParameters, false)
                }

                override fun onCountChanged(count: Int) {
                    // Only these two codes end the job without a retry; any other code logs an
                    // unsuccessful finish and passes true to jobFinished so the system reschedules
                    // it.
                    if (account.errorCode == 1006 || account.errorCode == 1007) {
                        jobFinished(jobParameters, false)
                    } else {
                        s = String.format("********************Info Finished %b time %s ******************** \n\n", false, formatNow())
                        appendLog(this@GetInfoJobService, s)
                        jobFinished(jobParameters, true)
                    }
                }
            })
        }
        // True tells the system that work continues on the coroutine until jobFinished is called.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        return true
    }

}
