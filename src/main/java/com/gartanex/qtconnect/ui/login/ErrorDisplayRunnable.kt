/*
 * Puts the login screen back in an idle state after a failed request and reports the message in an
 * alert. It re-enables Next through LoginActivity, hides all three progress indicators and shows
 * the relink link only in login mode 1200.
 */
package com.gartanex.qtconnect.ui.login

import android.view.View

import kotlinx.android.synthetic.main.activity_login_new.*
import org.jetbrains.anko.alert

class ErrorDisplayRunnable(
        private val activity: LoginActivity, private val errorMessage: String?) : Runnable {
    override fun run() {
        LoginActivity.applyNextButtonState(activity, true)
        activity.contentLoadingProgress.hide()
        activity.contentLoadingProgressSmall.hide()
        activity.contentLoadingProgressRelink.hide()
        if (activity.loginMode == 1200) {
            activity.txtRelinkDevice.visibility = View.VISIBLE
        } else {
            activity.txtRelinkDevice.visibility = View.GONE
        }
        val messageDialog = activity.alert(errorMessage ?: "", null, NeutralButtonSetup)
        // The dialog is built every time but shown only while the activity is not finishing.
        if (!activity.isFinishing) {
            messageDialog.show()
        }
    }
}
