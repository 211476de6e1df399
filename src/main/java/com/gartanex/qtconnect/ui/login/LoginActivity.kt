/*
 * Drives the device registration and QT Pin login screen. onStart asks the presenter's interactor,
 * on a background thread, for a registration code. The LoginView methods each post their work to
 * the UI thread and move the screen between the code panel, the pin-entry panel and error states.
 * onFabClicked checks the ten-character pin and starts a relink request, attaching the interactor
 * listener again because onStop clears it. A login success opens MainActivity and a restore
 * request opens the contact backup screen; both start the foreground service and finish this
 * activity.
 */
package com.gartanex.qtconnect.ui.login

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.RetrieveResponseModel
import com.gartanex.qtconnect.services.QTConnectService
import com.gartanex.qtconnect.ui.backup.contact.ContactBackupActivity
import com.gartanex.qtconnect.ui.main.MainActivity

import app.core.common.BuildConfig
import app.service.LoginDependencies
import app.di.AppComponent
import app.network.ApiClientProvider
import app.base.BaseActivity
import app.core.common.ui.login.ApiProvider
import app.core.common.ui.login.DatabaseProvider
import app.core.common.ui.login.LoginModule
import app.core.common.ui.login.LoginModuleViewProvider
import app.ui.login.LoginPresenter
import app.core.common.ui.login.LoginPresenterFactory
import app.ui.login.LoginPresenter.LoginView
import app.core.common.ui.login.NetworkProvider
import app.core.common.ui.login.SettingsProvider
import app.eventbus.AppConfig
import app.eventbus.AppUtils.createShareChooser
import app.eventbus.formatFullDateTime
import app.eventbus.AppUtils.isNetworkConnected
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import kotlinx.android.synthetic.main.activity_login_new.*
import timber.log.Timber

class LoginActivity : BaseActivity(), LoginView {
    lateinit var mLoginPresenter: LoginPresenter
    /**
     * Tints for the Next button, white when enabled and dark when disabled. Both are set in
     * onCreate and must exist before setNextButtonEnabled or onFabClicked runs, or the lateinit
     * access throws.
     */
    private lateinit var darkColorStateList: ColorStateList
    private lateinit var whiteColorStateList: ColorStateList

    /**
     * Mode passed to generateRegistrationCode. onStart resets it to 1100 each time, and
     * ErrorDisplayRunnable shows the relink link only when it equals 1200.
     */
    var loginMode = 1100

    /**
     * Set only by the relink link's click handler. While it is true, onFabClicked skips the step
     * that reveals the pin panel and shows the relink spinner, and sharing uses the reattach text.
     */
    private var isRelinkFlow: Boolean = false

    override fun onCallServiceReady() {}

    /**
     * May be called from any thread; the runnable re-enables Next, hides the spinners and shows
     * the message in an alert on the UI thread.
     */
    override fun showServerMessage(errorMessage: String?) {
        runOnUiThread(ErrorDisplayRunnable(this, errorMessage))
    }

    /**
     * Starts the foreground service, flags the shared account as waiting for a restore and opens
     * ContactBackupActivity with the restore action. It then finishes, so Back does not return to
     * this screen.
     */
    override fun onRestoreRequested(retrieveResponseModel: RetrieveResponseModel) {
        runOnUiThread {
            ContextCompat.startForegroundService(this, Intent(this, QTConnectService::class.java))
            Account.instance.isRestorePending = true
            val intent = Intent(this@LoginActivity, ContactBackupActivity::class.java)
            intent.action = "restore"
            intent.putExtra("retrieve_model", true)
            startActivity(intent)
            finish()
        }
    }

    override fun showError(errorMessage: String?) {
        runOnUiThread {
            setNextButtonEnabled(true)
            contentLoadingProgress.hide()
            contentLoadingProgressSmall.hide()
            // These three messages are shown inline, not in a dialog: the screen goes back to the
            // code-generation panel, the Next button is hidden and the text appears in yellow in
            // the welcome line.
            if (errorMessage == getString(R.string.registration_system_date_time_error) ||
                    errorMessage == getString(R.string.registration_server_invalid_error) ||
                    errorMessage == getString(R.string.registration_relink_required_error)) {
                generateCodeRelative.visibility = View.VISIBLE
                codeGeneratedRelative.visibility = View.GONE
                scrollSubmitQtpin.visibility = View.GONE
                fabNext.hide(null)
                // Only the system date-time error is expanded, by putting the formatted current
                // time into the text_system_date_time template; the other two are shown as given.
                val formattedDateTime: String? = if (errorMessage == getString(R.string.registration_system_date_time_error)) {
                    String.format(getString(R.string.text_system_date_time), formatFullDateTime(this@LoginActivity, System.currentTimeMillis()))
                } else {
                    errorMessage
                }
                textWelcome.text = formattedDateTime
                textWelcome.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.colorAccentYellow))
            } else {
                // This block already runs on the UI thread, so runOnUiThread runs the runnable at
                // once instead of queuing it.
                runOnUiThread(ErrorDisplayRunnable(this, errorMessage))
            }
        }
    }

    override fun showRegistrationCode(registrationCode: String) {
        runOnUiThread {
            val builder = StringBuilder()
            // Groups the code in blocks of five with spaces between them: a twelve-character
            // ABCDEFGHIJKL becomes ABCDE FGHIJ KL, with a space inserted only before indices 5 and
            // 10.
            for (i in 0 until registrationCode.length) {
                if ((i % 5) == 0 && i != 0) {
                    builder.append(" ")
                }
                builder.append(registrationCode[i])
            }
            if (textRegistrationCode.text != builder.toString()) {
                textRegistrationCode.text = builder.toString()
                textRegistrationCodeOne.text = builder.toString()
            }
            val account = Account.instance
            showShortResourceToastOnUiThread(R.string.registration_code_success)
            generateCodeRelative.visibility = View.GONE
            codeGeneratedRelative.visibility = View.VISIBLE
            fabNext.show(null)
            fabNext.performClick()
            editQTPin.setText(account.qtPin)
            if (AppConfig.useCache && AppConfig.autoSync) {
            }
            editQTPin.setText(account.qtPin)
        }
    }

    /**
     * Enabled means the white tint and a clickable button; disabled means the dark tint and taps
     * are ignored. The button stays visible in both states.
     */
    private fun setNextButtonEnabled(newState: Boolean) {
        if (newState) {
            fabNext.backgroundTintList = whiteColorStateList
        } else {
            fabNext.backgroundTintList = darkColorStateList
        }
        fabNext.isClickable = newState
    }

    override fun onLoginSuccess() {
        runOnUiThread {
            val qtpin = editQTPin.text.toString().trim()
            val settings = PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
            // The trimmed pin is saved under pref_qtpin in the default shared preferences before
            // the service and MainActivity start.
            settings.edit().putString("pref_qtpin", qtpin).apply()
            ContextCompat.startForegroundService(this@LoginActivity, Intent(this@LoginActivity, QTConnectService::class.java))
            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        LoginBackHandler.onBack()
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_new)
        whiteColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))
        darkColorStateList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark))

        // Builds the login presenter by hand from the application's component and a LoginModule
        // bound to this activity, using Dagger's internal helpers.
        val component = (application as QTConnectApp).appComponent

        val module = LoginModule(this)
        // checkBuilderRequirement throws if either dependency is null, so a missing component
        // fails here rather than later.
        Preconditions.checkBuilderRequirement(module, LoginModule::class.java)
        Preconditions.checkBuilderRequirement(component, AppComponent::class.java)

        val viewProvider = LoginModuleViewProvider(module)
        val databaseProvider = DatabaseProvider(component)
        val networkProvider = NetworkProvider(component)
        val apiProvider = ApiProvider(component)
        val settingsProvider = SettingsProvider(component)
        val interactorFactory = LoginDependencies(ApiClientProvider.InstanceHolder.INSTANCE,
                databaseProvider, networkProvider, apiProvider, settingsProvider)
        // DoubleCheck.provider memoizes the factory, so get() creates the presenter once and any
        // later call returns the same instance.
        val presenterProvider = DoubleCheck.provider(LoginPresenterFactory(viewProvider, interactorFactory))

        // Each of these services must be non-null; checkNotNull otherwise throws a
        // NullPointerException with this message.
        this.messageService = Preconditions.checkNotNull(component.messageService(),
                "Cannot return null from a non-@Nullable component method")
        this.callManager = Preconditions.checkNotNull(component.chatState(),
                "Cannot return null from a non-@Nullable component method")
        this.settings = Preconditions.checkNotNull(component.preferenceStore(),
                "Cannot return null from a non-@Nullable component method")

        // The presenter is assigned here, before onStart, which reads mLoginPresenter.interactor
        // on its first run.
        mLoginPresenter = presenterProvider.get()

        editQTPin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Next is enabled only at exactly ten characters, so 9 or 11 characters leave it
                // disabled. The full pin check still runs in onFabClicked.
                setNextButtonEnabled(s.length == 10)
            }
        })
        // The relink link fills in the stored account pin, locks the field against edits, shows
        // the code panel with the resent-code hint and switches the screen into the relink flow.
        txtRelinkDevice.setOnClickListener {
            editQTPin.setText(Account.instance.qtPin)
            editQTPin.isEnabled = false
            text_code_generated.text = getString(R.string.resent_registration_code_hint)
            generateCodeRelative.visibility = View.GONE
            codeGeneratedRelative.visibility = View.VISIBLE
            fabNext.show(null)
            isRelinkFlow = true
        }
        // Default state for a new screen: the normal hint and an editable pin field.
        text_code_generated.text = getString(R.string.registration_code_hint_two)
        editQTPin.isEnabled = true
    }

    /**
     * Works in two steps. In the normal flow, the first tap while the code panel is showing only
     * swaps it for the pin-entry panel and disables Next until ten characters are typed. A later
     * tap checks and submits the pin.
     */
    fun onFabClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        if (codeGeneratedRelative.visibility == View.VISIBLE && !isRelinkFlow) {
            codeGeneratedRelative.visibility = View.GONE
            scrollSubmitQtpin.visibility = View.VISIBLE
            fabNext.backgroundTintList = darkColorStateList
            fabNext.isClickable = false
            hideKeyboard()
            return
        }
        val qtpin = editQTPin.text.toString().trim()

        // The pin must be non-empty, match the Android phone-number pattern and be exactly ten
        // characters long; anything else only shows a toast.
        if (!TextUtils.isEmpty(qtpin)
                && Patterns.PHONE.matcher(qtpin).matches()
                && qtpin.length == 10) {

            // A pin different from the one already stored asks for confirmation. YES wipes all app
            // data; NO only closes the dialog, and nothing is sent in either case.
            if (Account.instance.qtPin.isNotEmpty() && Account.instance.qtPin != qtpin) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(getString(R.string.registration_qtpin_different_qtpin))
                builder.setPositiveButton("YES") { _, _ ->
                    clearAppData(this@LoginActivity)
                }
                builder.setNegativeButton("NO", DismissDialogListener)
                val messageDialog = builder.create()
                if (!isFinishing) {
                    messageDialog.show()
                }
            } else {
                if (isRelinkFlow) {
                    contentLoadingProgressRelink.show()
                } else {
                    contentLoadingProgressSmall.show()
                }
                // Next stays disabled while the request runs; showError and showServerMessage turn
                // it back on.
                setNextButtonEnabled(false)
                Thread(Runnable {
                    // The listener is attached again before every request because onStop sets it
                    // to null.
                    mLoginPresenter.interactor.listener = mLoginPresenter.callback
                    val account = Account.instance
                    account.qtPin = qtpin
                    // The new pin is written to the shared account and any old relink token is
                    // cleared before requestRelink reads the account.
                    account.oldRelinkToken = null

                    if (qtpin == "7171717171" || qtpin == "7272727272") {
                        mLoginPresenter.interactor.generateRegistrationCode(null, 1100, 0, true)
                    }

                    mLoginPresenter.interactor.requestRelink(account)
                }).start()
            }
        } else {
            showShortResourceToastOnUiThread(R.string.registration_qtpin_invalid)
        }
        // Runs after the dialog, the request and the invalid-pin toast alike; the panel-switch
        // branch hides the keyboard itself before it returns.
        hideKeyboard()
    }

    fun onQtPinEditClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        editQTPin.isCursorVisible = true
    }

    /**
     * Shares the displayed code as plain text. In the normal flow the text holds the grouped code
     * and a link built from the code with its spaces removed. In the relink flow with a stored
     * pin, the text and the link also carry the pin. The three package names go to
     * createShareChooser together with the send intent.
     */
    fun onRegistrationShareClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        val activityNames = arrayOf("com.gartanex.qtconnect",
                "com.gartanex.qtconnect.debug",
                "com.gartanex.qtconnect.beta")
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        var shareText = "Registration code:\n" + textRegistrationCode.text + "\n\n" + "https://console.example/app/new?code=" + textRegistrationCode.text.toString().replace(" ", "")

        if (isRelinkFlow && Account.instance.qtPin.isNotEmpty()) {
            shareText = "Registration code:\n" +
                    "" + textRegistrationCode.text + " " +
                    "\n" + "Reattach the Registration code for the QT Pin " +
                    Account.instance.qtPin + "\n\n" + "https://console.example/app/reattach" + "?code=" +
                    textRegistrationCode.text.toString().replace(" ", "") + "&qtpin=" + Account.instance.qtPin

        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "QT Registration code")
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(createShareChooser(sendIntent, activityNames, this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            102 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    /**
     * Runs each time the screen returns to the foreground: it resets the screen to its first state
     * and asks for a new registration code.
     */
    public override fun onStart() {
        super.onStart()
        txtRelinkDevice.visibility = View.GONE
        val networkConnected = isNetworkConnected(this)
        // Without a network the error dialog appears at once, but code generation below still
        // starts and the main spinner is hidden.
        if (!networkConnected) {
            runOnUiThread(ErrorDisplayRunnable(this, getString(R.string.error_check_internet_connectivity)))
        }

        if (BuildConfig.TESTING_MODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
            }
        }
        val account = Account.instance

        loginMode = 1100
        textWelcome.text = getString(R.string.registration_code_hint)

        editQTPin.setText(account.qtPin)

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // Flag passed to generateRegistrationCode: 0 when the device's total memory in bytes is
        // above the threshold, otherwise 1.
        val lowMemory = if (memoryInfo.totalMem > 1800758784) 0 else 1
        // Code generation runs on a plain background thread, which is why every LoginView method
        // wraps its UI changes in runOnUiThread.
        Thread(Runnable { mLoginPresenter.interactor.generateRegistrationCode(mLoginPresenter.callback, loginMode, lowMemory, false) }).start()
        textWelcome.setTextColor(ContextCompat.getColor(this, R.color.white))
        contentLoadingProgress.visibility = if (networkConnected) View.VISIBLE else View.GONE

        checkRootedDevice()
    }

    /**
     * Detaches the interactor listener while the screen is stopped; onFabClicked attaches it again
     * before the next request.
     */
    public override fun onStop() {
        super.onStop()
        mLoginPresenter.interactor.listener = null
    }

    companion object {
        /**
         * Gives ErrorDisplayRunnable access to the private setNextButtonEnabled.
         */
        fun applyNextButtonState(activity: LoginActivity, nextButtonEnabled: Boolean) {
            activity.setNextButtonEnabled(nextButtonEnabled)
        }

        /**
         * Erases all of this app's data through ActivityManager and shows a confirmation when the
         * request is accepted; any exception is only logged.
         */
        @Suppress("DEPRECATION")
        fun clearAppData(activity: LoginActivity) {
            try {

                Timber.d("Clear the application data account as login as fresh device")
                FirebaseCrashlytics.getInstance().log("Clear the application data account as login as fresh device")
                // clearing app data
                val activityManager: ActivityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // clearApplicationUserData returns true only when the request to erase the data
                // was accepted.
                val pm = activityManager.clearApplicationUserData()
                if (pm) {
                    activity.showMessageDialog("Application data get cleared successfully", true)
                }

            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }
}
