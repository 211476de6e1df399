/*
 * Runs a daily task through the running QTConnectService on a background coroutine and ends the
 * job when the task reports back through its listener. onClear schedules the next daily job before
 * finishing; onCountChanged, or a missing service instance, finishes without rescheduling.
 */
package com.gartanex.qtconnect.services

import android.app.job.JobParameters
import android.app.job.JobService
import app.eventbus.AppUtils
import app.listener.CountListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DailyJobService : JobService() {
    override fun onStartJob(parameters: JobParameters?): Boolean {
        CoroutineScope(Dispatchers.IO).launch {
            val qtConnectService = QTConnectService.getInstance()
            if (qtConnectService != null) {
                val listener: CountListener = object : CountListener {
                    override fun onClear() {
                        // Schedules the next daily run; this job is finished without a retry.
                        AppUtils.scheduleDailyJob(this@DailyJobService)
                        jobFinished(parameters, false)
                    }

                    override fun onCountChanged(count: Int) {
                        jobFinished(parameters, false)
                    }
                }
                qtConnectService.executor.execute { qtConnectService.runDailyTask(listener) }
            } else {
                jobFinished(parameters, false)
            }
        }
        // Returning true keeps the job open until jobFinished is called from the listener.
        return true
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        // Returning true asks the system to reschedule the job if it is stopped early.
        return true
    }

}
