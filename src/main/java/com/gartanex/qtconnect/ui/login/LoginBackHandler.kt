package com.gartanex.qtconnect.ui.login

import timber.log.Timber

/**
 * Back on the login screen leaves the registration unfinished; the next start shows it again.
 */
object LoginBackHandler {
    fun onBack() {
        Timber.d("Login left before the registration finished")
    }
}
