/*
 * Lets the user enter a server address, checks it as a web URL and asks that host's keys.json
 * endpoint over HTTPS, with the reply handed to BootTrapCallback and the presenter. The presenter
 * is built in onCreate and must exist before the done button is used. The ServerUrlView overrides
 * report the outcome; each switches to the UI thread, hides the progress spinner and then
 * re-enables the button, shows a message, or moves on to login or back to settings.
 */
package com.gartanex.qtconnect.ui.serverurl

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.view.View
import android.widget.Toast
import app.eventbus.AppConfig
import app.eventbus.formatFullDateTime
import app.network.ApiClientProvider
import app.base.BaseActivity
import app.server.BootTrapCallback
import app.server.PrefsHelperFactory
import app.server.ServerUrlPresenter
import app.server.ServerUrlPresenterFactory
import app.server.ServerUrlView
import app.server.ServerUrlViewFactory
import app.server.ServerUrlViewModule
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.ui.login.LoginActivity
import dagger.internal.DoubleCheck
import kotlinx.android.synthetic.main.activity_server_url.*

class ServerUrlActivity : BaseActivity(), ServerUrlView {

    // Launch options from the intent; isFromSettings decides in moveToNext between returning to
    // the caller and opening login.
    data class ServerUrlActivityArgs(val isFromSettings: Boolean)

    // Read on first use, defaulting to false when the extra is absent.
    private val args: ServerUrlActivityArgs by lazy {
        ServerUrlActivityArgs(
            isFromSettings = intent.getBooleanExtra(
                "is_from_settings",
                false)
        )
    }
    lateinit var presenter: ServerUrlPresenter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_server_url)
        val component = (application as QTConnectApp).appComponent
        // DoubleCheck caches the presenter, so every get() on this provider returns the same
        // instance.
        val presenterProvider = DoubleCheck.provider(
            ServerUrlPresenterFactory(
                ServerUrlViewFactory(ServerUrlViewModule(this)),
                PrefsHelperFactory(component),
                ApiClientProvider.InstanceHolder.INSTANCE
            )
        )

        this.messageService = component.messageService()
        this.callManager = component.chatState()
        this.settings = component.preferenceStore()


        presenter = presenterProvider.get()
        val serverUrl =
            presenter.prefsHelper.preferences.getString("webservice_url", "")

        // With no saved URL, the field is prefilled from AppConfig and, when AppConfig.useCache is
        // set, the done button is clicked automatically after 500 ms.
        if (serverUrl.isNullOrBlank()) {
            editServerUrl.setText(AppConfig.storageFileName)
            if (AppConfig.useCache) {
                Handler().postDelayed({
                    fabDone.performClick()
                }, 500)

            }
        } else {
            editServerUrl.setText(serverUrl)
        }
        editServerUrl.setSelection(editServerUrl.text.length)

    }

    @Suppress("UNUSED_PARAMETER")
    fun fabDoneClicked(view: View) {

        val serverUrl = editServerUrl.text.toString().trim()

        // Text that fails Patterns.WEB_URL only shows a toast; no request is made.
        if (!Patterns.WEB_URL.matcher(serverUrl).matches()) {
            runOnUiThread({
                showTextToast("Invalid URL", Toast.LENGTH_SHORT)
            })
            return
        }

        // The spinner and disabled button stay until one of the view callbacks below answers.
        contentLoadingProgressSmall.show()
        fabDone.isEnabled = false
        val serverHost = serverUrl.replace("http://", "").replace("https://", "")
        presenter.bootTrapApi.get(
            Uri.Builder()
                .scheme("https")
                .encodedAuthority(serverHost)
                .path("keys.json/")
                .appendQueryParameter("platform", "Android")
                .appendQueryParameter("version", 189.toString())
                .appendQueryParameter("flavor", "playStore")
                .build()
                .toString(),
            BootTrapCallback(presenter, serverHost)
        )

    }

    override fun showErrorDialog(msg: String) {
        runOnUiThread({
            contentLoadingProgressSmall.hide()
            var msgToDisplay = msg
            // The system date/time error is replaced by a message showing the device's current
            // date and time.
            if (msg == getString(R.string.registration_system_date_time_error)) {
                msgToDisplay = String.format(
                    getString(R.string.text_system_date_time),
                    formatFullDateTime(this, System.currentTimeMillis())
                )
            }
            textInfo.text = msgToDisplay
            textInfo.visibility = View.VISIBLE

        })
    }

    override fun showError(msg: String) {
        runOnUiThread({
            contentLoadingProgressSmall.hide()
            fabDone.isEnabled = true
            showTextToast(msg, Toast.LENGTH_LONG)

        })
    }

    override fun showUrlError(msg: String) {
        runOnUiThread({
            contentLoadingProgressSmall.hide()
            fabDone.isEnabled = true
            showTextToast(msg, Toast.LENGTH_LONG)
        })
    }

    override fun moveToNext() {
        runOnUiThread({
            textInfo.visibility = View.INVISIBLE
            contentLoadingProgressSmall.hide()
            // From settings, a success toast is shown and RESULT_OK is set for the caller;
            // otherwise LoginActivity is started.
            if (args.isFromSettings) {
                showShortResourceToastOnUiThread(R.string.server_url_success)
                setResult(Activity.RESULT_OK)
            } else {
                startActivity(
                    Intent(
                        this,
                        LoginActivity::class.java
                    )
                )
            }

            // Always finish the activity
            finish()
        })
    }

    override fun showForceUpdate(force: Boolean) {
        runOnUiThread({
            contentLoadingProgressSmall.hide()
            fabDone.isEnabled = true

            // A forced update always shows the install dialog; an optional one is shown only when
            // AppConfig.useCache is off.
            if (force) {
                showInstallDialog(getString(R.string.update_available_force), force)
            } else {
                if (!AppConfig.useCache)
                    showInstallDialog(getString(R.string.update_available), force)
            }

        })
    }

    override fun onCallServiceReady() {

    }

}
