/*
 * Lets the user either upload a password-protected backup of their contacts or download, decrypt
 * and restore one, the mode coming from the intent action "backup", "backup_password_reset" or
 * "restore". onCreate builds the presenter from Dagger factories and lays out the form for the
 * mode. submitBtnClicked then either passes the password to the backup service, or decrypts the
 * retrieved backup on an IO coroutine, parses it with Gson and re-creates groups and contacts.
 * Results come back through the ContactBackupView callbacks, which post to the UI thread.
 * isProcessing is set by showProgress and cleared by those callbacks, and while it is set, close,
 * skip and back do nothing.
 */
package com.gartanex.qtconnect.ui.backup.contact

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.QTBackupModel
import com.gartanex.qtconnect.model.RetrieveResponseModel
import com.gartanex.qtconnect.services.GroupDataService
import com.gartanex.qtconnect.services.QTConnectService
import com.gartanex.qtconnect.ui.main.MainActivity

import app.contact.backup.ContactBackupEditorActionListener
import app.contact.backup.ContactBackupPresenter
import app.contact.backup.ContactBackupView
import app.contact.backup.ContactBackupViewFactory
import app.contact.backup.ContactBackupViewModule
import app.contact.backup.ContactServiceProviderFactory
import app.contact.backup.BackupServiceFactory
import app.contact.backup.SharedPrefFactory
import app.contact.backup.ContactBackupPresenterFactory
import app.contact.backup.RestoreCallback
import app.contact.backup.BackupUploadCallback
import app.base.BaseActivity
import app.data.PreferenceStore
import app.group.packet.GroupPacket
import app.eventbus.AppUtils as Utils
import app.eventbus.ByteArrayJsonAdapter
import app.eventbus.ByteModelJsonAdapter
import app.di.AppComponent
import app.network.ApiClientProvider

import dagger.internal.DoubleCheck
import dagger.internal.Preconditions

import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.util.zip.GZIPInputStream

import kotlinx.android.synthetic.main.activity_contact_backup.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.libsodium.jni.SodiumJNI

import timber.log.Timber

class ContactBackupActivity : BaseActivity(), ContactBackupView {

    private lateinit var presenter: ContactBackupPresenter
    /**
     * True from showProgress until setProgressVisible, moveToNext, hideProgress or the submit
     * error handler clears it. While it is true, closeBtnClicked, skipBtnClicked and onBackPressed
     * return without acting.
     */
    private var isProcessing = false
    /**
     * Tints for the next button: white when it is enabled and colorPrimaryDark when it is
     * disabled. They are filled once in onCreate so that setNextButtonEnabled can swap them.
     */
    private lateinit var whiteColorStateList: ColorStateList
    private lateinit var darkColorStateList: ColorStateList
    /**
     * Preference store that holds the should_redirect_to_restore_on_launch flag. moveToNext, the
     * dismiss dialog and the submit error path write that flag.
     */
    private lateinit var sharedPrefsHelper: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_backup)

        whiteColorStateList = ColorStateList.valueOf(
            ContextCompat.getColor(this@ContactBackupActivity, R.color.white)
        )

        darkColorStateList = ColorStateList.valueOf(
            ContextCompat.getColor(this@ContactBackupActivity, R.color.colorPrimaryDark)
        )

        // The presenter graph is assembled by hand from Dagger factories: the view module wraps
        // this activity and each factory reads its dependency from the app component. DoubleCheck
        // memoizes the presenter factory, so get() builds the presenter once.
        val appComponent = (application as QTConnectApp).appComponent
        val viewModule = ContactBackupViewModule(this@ContactBackupActivity)
        Preconditions.checkBuilderRequirement(viewModule, ContactBackupViewModule::class.java)
        Preconditions.checkBuilderRequirement(appComponent, AppComponent::class.java)
        val viewProvider = ContactBackupViewFactory(viewModule)
        val contactServiceProvider = ContactServiceProviderFactory(appComponent)
        val backupServiceProvider = BackupServiceFactory(appComponent)
        val sharedPrefProvider = SharedPrefFactory(appComponent)
        val presenterProvider = DoubleCheck.provider(
            ContactBackupPresenterFactory(
                viewProvider,
                ApiClientProvider.InstanceHolder.INSTANCE,
                contactServiceProvider,
                backupServiceProvider,
                sharedPrefProvider
            )
        )

        // These component getters are filled before the intent is read, because the restore branch
        // below reads settings for cached backup data.
        messageService = Preconditions.checkNotNull(
            appComponent.messageService(),
            "Cannot return null from a non-@Nullable component method"
        )
        callManager = Preconditions.checkNotNull(
            appComponent.chatState(),
            "Cannot return null from a non-@Nullable component method"
        )
        settings = Preconditions.checkNotNull(
            appComponent.preferenceStore(),
            "Cannot return null from a non-@Nullable component method"
        )

        // Must run before the intent branches, which set fields on the presenter and call
        // retrieveBackup.
        presenter = presenterProvider.get()

        sharedPrefsHelper = Preconditions.checkNotNull(
            appComponent.preferenceStore(),
            "Cannot return null from a non-@Nullable component method"
        )

        // Backup and password reset show both password fields and hide the close icon. A reset
        // differs only in its title and in the hint of the first field.
        if (intent.action == "backup" || intent.action == "backup_password_reset") {

            val action = intent.action.toString()
            textLinearCommon.visibility = View.VISIBLE
            textLinearBackup.visibility = View.VISIBLE
            rlConfirmPassword.visibility = View.VISIBLE
            imgClose.visibility = View.GONE
            textInfo.text = getString(R.string.backup_progress_info)
            textHintTwo.text = getString(R.string.backup_pass_hint_two)
            textTitle.text = getString(R.string.contact_backup)
            if (action == "backup_password_reset") {
                textTitle.text = getString(R.string.contact_backup_pwd_rest)
                editBackupPass.hint = getString(R.string.backup_pass_new_hint)
            }

            editBackupPassConfirm.setOnEditorActionListener(
                ContactBackupEditorActionListener(
                    this@ContactBackupActivity
                )
            )
        } else if (intent.action == "restore") {

            // Restore hides the confirm row and the backup text, and puts the editor action
            // listener on the single password field instead.
            textLinearCommon.visibility = View.GONE
            textLinearBackup.visibility = View.GONE
            rlConfirmPassword.visibility = View.GONE
            textHintTwo.text = getString(R.string.restore_pass_hint_two)
            textTitle.text = getString(R.string.contact_backup_restore)
            textInfo.text = getString(R.string.retrieve_progress_info)

            editBackupPass
                .setOnEditorActionListener(
                    ContactBackupEditorActionListener(
                        this@ContactBackupActivity
                    )
                )

            // With the retrieve_model extra, a backup cached under contact_backup_data is parsed
            // into the presenter and marked restoreDone, so the user can type the password at
            // once. Without the extra or without a cache, the backup is fetched through
            // retrieveBackup behind the progress indicator.
            if (intent.hasExtra("retrieve_model")) {

                if (intent.hasExtra("retrieve_model")) {

                    val backupData =
                        settings.preferences.getString("contact_backup_data", null)

                    if (backupData != null) {

                        // The cached JSON is read with snake_case field names, so a property such
                        // as contactData would be read from contact_data. Dates must match the
                        // given ISO pattern.
                        presenter.retrieveResponseModel =
                            GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                .create()
                                .fromJson(backupData, RetrieveResponseModel::class.java)

                        presenter.restoreDone = true
                        textLinearCommon.visibility = View.VISIBLE
                        textInfo.text = ""
                    } else {
                        showProgress()
                        presenter.retrieveBackup()
                    }

                }
            } else {
                showProgress()
                presenter.retrieveBackup()
            }

            textInfo.visibility = View.VISIBLE
        }

        // Lets long retry lists in textInfo scroll inside the view.
        textInfo.movementMethod = ScrollingMovementMethod()
    }

    /**
     * Ignored while work runs. In restore mode it asks for confirmation through showDismissDialog.
     * The backup modes just return RESULT_CANCELED and close.
     */
    fun closeBtnClicked(view: View) {
        if (isProcessing) {
            return
        }

        if (intent.action == "restore") {
            showDismissDialog()

        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * For either value this hides the spinner and textInfo and clears isProcessing. With show =
     * true, next is re-enabled and textLinearCommon is revealed for another attempt. With show =
     * false, a toast says no backup exists, MainActivity opens and this screen closes.
     */
    override fun setProgressVisible(show: Boolean) {
        runOnUiThread {

            setNextButtonEnabled(show)
            contentLoadingProgress.visibility = View.INVISIBLE
            textInfo.visibility = View.GONE
            isProcessing = false

            if (show) {

                textLinearCommon.visibility = View.VISIBLE
                textInfo.text = ""
            } else {

                showResourceToastOnUiThread(
                    R.string.error_no_contact_backup_available,
                    Toast.LENGTH_LONG
                )
                finishRestoreAndOpenMain(this)
                finish()
            }
        }
    }

    /**
     * Shows the progress indicator and disables the next button while
     * a backup, retrieve or restore is running.
     */
    fun showProgress() {
        setNextButtonEnabled(false)
        contentLoadingProgress.visibility = View.VISIBLE
        textInfo.setTextColor(ContextCompat.getColor(this@ContactBackupActivity, R.color.white))
        textInfo.gravity = Gravity.CENTER
        textInfo.visibility = View.VISIBLE
        // Set here and cleared by the view callbacks. Close, skip and back are ignored until then.
        isProcessing = true
    }

    /**
     * Gets called when the contact backup process is finished and
     * it's time to move the next step (e.g. starting main screen)
     */
    override
    fun moveToNext() {
        runOnUiThread {
            isProcessing = false
            setNextButtonEnabled(true)
            if (intent.action == "restore") {
                // A finished restore clears should_redirect_to_restore_on_launch, which the
                // restore path sets to true while contacts are pending or after a failure. The
                // backup modes return RESULT_OK to the caller instead.
                sharedPrefsHelper.preferences.edit().putBoolean(
                    "should_redirect_to_restore_on_launch",
                    false
                ).apply()
                finishRestoreAndOpenMain(this)
                finish()
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override
    /**
     * Only replaces the text of textInfo. The restore coroutine also uses it for the percentage
     * line, not just for errors.
     */
    fun showErrorMessage(restoreText: String) {
        runOnUiThread {
            textInfo.text = restoreText
        }
    }

    /**
     * Shows a highlighted message to the user, e.g. the groups or contacts
     * that could not be restored.
     */
    override fun showRetryMessage(msg: String) {
        runOnUiThread {

            contentLoadingProgress.visibility = View.GONE
            textInfo.gravity = Gravity.START
            textInfo.visibility = View.VISIBLE

            // The skip button appears only in restore mode. It lets the user leave through
            // showDismissDialog after a partial failure.
            if (intent.action == "restore") {
                fabSkip.visibility = View.VISIBLE
            }

            textInfo.setTextColor(
                ContextCompat.getColor(
                    this@ContactBackupActivity,
                    R.color.colorAccentYellow
                )
            )
            textInfo.text = msg
        }
    }

    /**
     * Ends processing and re-enables next, leaving the generic server error text in textInfo. It
     * does not touch the spinner; in this file it follows setProgressVisible(true).
     */
    override fun hideProgress() {
        runOnUiThread {
            textInfo.text = getString(R.string.backup_server_error)
            isProcessing = false
            setNextButtonEnabled(true)
        }
    }

    override fun onCallServiceReady() { /* Do nothing */
    }

    /**
     * Restores the contacts from the retrieved backup with the entered password
     * when the action is restore, otherwise backs the contacts up with it.
     */
    fun submitBtnClicked(view: View) {
        hideKeyboard()

        try {
            // Surrounding whitespace is trimmed, so " pass " and "pass" give the same key.
            val entPass = editBackupPass.text.toString().trim()

            if (intent.action == "restore") {
                // The backup has not been retrieved yet, fetch it first
                if (!presenter.restoreDone) {
                    textInfo.text = getString(R.string.retrieve_progress_info)
                    presenter.retrieveBackup()
                    return
                }

                // isValidPassword decides whether the password is accepted. A rejected password
                // only shows a toast and leaves the form as it is.
                if (!presenter.isValidPassword(entPass)) {
                    showResourceToastOnUiThread(R.string.backup_pass_error, Toast.LENGTH_LONG)
                    return
                } else {
                    showProgress()
                    textInfo.text = getString(R.string.restore_progress_info)

                    // Decryption, parsing and restore run on an IO coroutine, and every UI update
                    // from here goes through view methods that post to the UI thread. Exceptions
                    // thrown inside this block do not reach the surrounding try, which only covers
                    // the main-thread code.
                    CoroutineScope(Dispatchers.IO).launch {
                        val restorePresenter = presenter
                        val pass = entPass
                        val retrieveResponseModel = restorePresenter.retrieveResponseModel
                        if (retrieveResponseModel != null) {
                            // value holds the Base64 text of the encrypted backup. A blank value
                            // is handled like a missing model and ends in the unable-to-restore
                            // toast.
                            if (retrieveResponseModel.value!!.isNotBlank()) {
                                val rawBytes =
                                    Utils.decodeBase64(restorePresenter.retrieveResponseModel?.value!!)
                                val passBytes = pass.toByteArray(Charsets.UTF_8)
                                // Both nonce and key come from Utils.sha256 of the UTF-8 password
                                // bytes. The key is the whole digest and the nonce is its first
                                // crypto_secretbox_noncebytes bytes, so the same password always
                                // yields the same pair.
                                val nonce = ByteArray(SodiumJNI.crypto_secretbox_noncebytes())
                                // The plaintext buffer is the ciphertext length minus the MAC
                                // size, because a secretbox ciphertext carries the MAC alongside
                                // the message. For example, with a 16-byte MAC, 1,040 decoded
                                // bytes give 1,024 plain bytes.
                                val plainBytes =
                                    ByteArray(rawBytes.size - SodiumJNI.crypto_secretbox_macbytes())
                                System.arraycopy(
                                    Utils.sha256(passBytes), 0, nonce, 0,
                                    SodiumJNI.crypto_secretbox_noncebytes()
                                )
                                val key = Utils.sha256(passBytes)
                                // crypto_secretbox_open_easy returns 0 only when the MAC verifies
                                // with this key and nonce. Any other result leaves decrypted null
                                // instead of unverified bytes.
                                var decrypted: ByteArray? = if (SodiumJNI.crypto_secretbox_open_easy(
                                        plainBytes, rawBytes, rawBytes.size, nonce, key
                                    ) != 0
                                ) null else plainBytes

                                if (decrypted == null) {
                                    // Second attempt
                                    val fallbackRawBytes =
                                        Utils.decodeBase64(restorePresenter.retrieveResponseModel?.value!!)
                                    val fallbackPassBytes = pass.toByteArray(Charsets.UTF_8)
                                    val fallbackNonce =
                                        ByteArray(SodiumJNI.crypto_secretbox_noncebytes())
                                    val fallbackPlainBytes =
                                        ByteArray(fallbackRawBytes.size - SodiumJNI.crypto_secretbox_macbytes())
                                    System.arraycopy(
                                        Utils.sha256(fallbackPassBytes), 0, fallbackNonce, 0,
                                        SodiumJNI.crypto_secretbox_noncebytes()
                                    )
                                    val fallbackKey = Utils.sha256(fallbackPassBytes)
                                    decrypted = if (SodiumJNI.crypto_secretbox_open_easy(
                                            fallbackPlainBytes, fallbackRawBytes,
                                            fallbackRawBytes.size, fallbackNonce, fallbackKey
                                        ) != 0
                                    ) null else fallbackPlainBytes
                                }

                                val decryptedBytes = decrypted
                                if (decryptedBytes != null) {
                                    // Decryption succeeded: earlier contact failures are cleared,
                                    // the redirect flag is reset, and the password is handed to
                                    // the backup service before parsing.
                                    restorePresenter.failedContacts.clear()
                                    restorePresenter.sharedPref.preferences.edit()
                                        .putBoolean("should_redirect_to_restore_on_launch", false)
                                        .apply()
                                    restorePresenter.backupService.applyBackupPassword(pass)

                                    // Up to three parse attempts follow, and each failure is
                                    // logged to Timber; the first two are also reported to
                                    // Crashlytics. The first reads the decompressed text with the
                                    // ByteArray and GroupPacket adapters, the second reads it with
                                    // a plain Gson, and the third reads the raw bytes as UTF-8
                                    // with the adapters.
                                    val gson = GsonBuilder()
                                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                        .registerTypeAdapter(ByteArray::class.java, ByteArrayJsonAdapter())
                                        .registerTypeAdapter(GroupPacket::class.java, ByteModelJsonAdapter())
                                        .create()

                                    var model: QTBackupModel? = null
                                    try {
                                        model = gson.fromJson(
                                            decompress(decryptedBytes),
                                            QTBackupModel::class.java
                                        )
                                    } catch (e: Exception) {
                                        Timber.e(e.toString())
                                        FirebaseCrashlytics.getInstance().recordException(e)
                                        try {
                                            val plainGson = GsonBuilder()
                                                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                                                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                                .create()
                                            model = plainGson.fromJson(
                                                decompress(decryptedBytes),
                                                QTBackupModel::class.java
                                            )
                                        } catch (e2: Exception) {
                                            Timber.e(e2)
                                            FirebaseCrashlytics.getInstance().recordException(e2)
                                            model = null
                                            try {
                                                model = gson.fromJson(
                                                    String(decryptedBytes, Charsets.UTF_8),
                                                    QTBackupModel::class.java
                                                )
                                                Timber.e(e2.toString())
                                            } catch (e3: Exception) {
                                                Timber.e(e3)
                                                FirebaseCrashlytics.getInstance().recordException(e3)
                                            }
                                        }
                                    }

                                    // If every attempt failed, the redirect flag keeps the restore
                                    // pending. setProgressVisible(true) then re-enables next so
                                    // that the password can be submitted again.
                                    if (model == null) {
                                        restorePresenter.sharedPref.preferences.edit()
                                            .putBoolean("should_redirect_to_restore_on_launch", true)
                                            .apply()
                                        restorePresenter.view.showResourceToastOnUiThread(
                                            R.string.error_unable_to_restore,
                                            Toast.LENGTH_LONG
                                        )
                                        restorePresenter.view.setProgressVisible(true)
                                        return@launch
                                    }

                                    // Each group is restored on its own, so one failure does not
                                    // stop the rest. A failed group adds a bullet line with its
                                    // name, and the whole list so far is shown again; after two
                                    // failures the message lists both.
                                    val failedGroups =
                                        StringBuilder("Failed to restore below groups(s):\n\n")
                                    val contacts = ArrayList<Contact>()
                                    if (model != null) {
                                        val groupDetails = model.groupDetails
                                        if (groupDetails != null) {
                                            for (groupData in groupDetails) {
                                                try {
                                                    GroupDataService.restoreGroup(groupData)
                                                } catch (e: Exception) {
                                                    Timber.e(e)
                                                    FirebaseCrashlytics.getInstance().recordException(e)
                                                    failedGroups.append("\u2022 ")
                                                    failedGroups.append(groupData.groupDetail.name ?: "")
                                                    failedGroups.append("")
                                                    failedGroups.append("\n")
                                                    restorePresenter.view.showRetryMessage(
                                                        failedGroups.toString()
                                                    )
                                                    FirebaseCrashlytics.getInstance().recordException(e)
                                                }
                                            }
                                        }
                                    }
                                    // Runs once after all groups, whether or not any of them
                                    // failed.
                                    GroupDataService.refreshGroups(null, null, null)

                                    if (model != null) {
                                        val contactDataList = model.contactData
                                        if (contactDataList != null) {
                                            for (contactData in contactDataList) {
                                                // Only the name, qtPin and status are copied into
                                                // each Contact for the bulk add.
                                                val contact = Contact()
                                                contact.contactName = contactData.contactName
                                                contact.qtPin = contactData.qtpin
                                                contact.status = contactData.status
                                                contacts.add(contact)
                                            }
                                        }
                                    }

                                    restorePresenter.pendingContacts.clear()
                                    restorePresenter.pendingContacts.addAll(contacts)
                                    restorePresenter.totalContacts = contacts.size
                                    val total = restorePresenter.totalContacts
                                    var progressText = "0% restore completed"
                                    // pendingContacts has just been filled with the same list that
                                    // set totalContacts, so the percentage here works out to 0.
                                    // For example, with 4 contacts, (4 - 4) * 100 / 4 = 0%.
                                    try {
                                        progressText =
                                            "${(total - restorePresenter.pendingContacts.size) * 100 / restorePresenter.totalContacts}% restore completed"
                                    } catch (e: Exception) {
                                        // No contacts in the backup, keep 0%
                                    }
                                    restorePresenter.view.showErrorMessage(progressText)

                                    // While contacts are pending, the redirect flag is set to
                                    // true. RestoreCallback wraps the presenter and is passed to
                                    // addContactBulk as its callback.
                                    if (restorePresenter.pendingContacts.isNotEmpty()) {
                                        restorePresenter.sharedPref.preferences.edit()
                                            .putBoolean("should_redirect_to_restore_on_launch", true)
                                            .apply()
                                        try {
                                            restorePresenter.contactService.addContactBulk(
                                                restorePresenter.pendingContacts,
                                                Account.instance,
                                                RestoreCallback(restorePresenter)
                                            )
                                        } catch (e: Exception) {
                                            // These view calls post to the UI thread in order.
                                            // setProgressVisible(true) hides textInfo and enables
                                            // next, showRetryMessage("") shows it again empty, and
                                            // hideProgress then fills it with the server error
                                            // text, so that text is what stays visible.
                                            Timber.e("Failed to restore error $e")
                                            restorePresenter.view.setProgressVisible(true)
                                            restorePresenter.view.showRetryMessage("")
                                            restorePresenter.view.hideProgress()
                                            restorePresenter.view.showResourceToastOnUiThread(
                                                R.string.error_unable_to_restore,
                                                Toast.LENGTH_LONG
                                            )
                                            restorePresenter.sharedPref.preferences.edit()
                                                .putBoolean("should_redirect_to_restore_on_launch", true)
                                                .apply()
                                        }
                                    } else {
                                        // With no contacts to add, the message service is told the
                                        // restore has ended. The outcome is then either a retry
                                        // list of failed contact names with next enabled, or
                                        // moveToNext.
                                        QTConnectService.instance?.messageService?.setRestoreInProgress(false)

                                        if (restorePresenter.failedContacts.isNotEmpty()) {
                                            restorePresenter.view.showResourceToastOnUiThread(
                                                R.string.restore_failed_some_contact_error,
                                                Toast.LENGTH_LONG
                                            )
                                            val builder = StringBuilder()
                                            builder.append("Failed to restore below contact(s):\n\n")
                                            for (failedName in restorePresenter.failedContacts) {
                                                builder.append("\u2022 ").append(failedName)
                                                    .append("").append("\n")
                                            }
                                            builder.append("\nClick next to retry again or click cancel to proceed without restoring above contact(s).\n\n\n\n")
                                            restorePresenter.view.setProgressVisible(true)
                                            restorePresenter.view.hideProgress()
                                            restorePresenter.view.showRetryMessage(builder.toString())
                                        } else {
                                            restorePresenter.view.moveToNext()
                                        }
                                    }
                                } else {
                                    // Reached when secretbox could not open the data with the key
                                    // derived from the entered password. Next is re-enabled so
                                    // another password can be tried.
                                    restorePresenter.view.showResourceToastOnUiThread(
                                        R.string.error_unable_to_decrypt,
                                        Toast.LENGTH_LONG
                                    )
                                    restorePresenter.view.setProgressVisible(true)
                                }
                            } else {
                                restorePresenter.view.showResourceToastOnUiThread(
                                    R.string.error_unable_to_restore,
                                    Toast.LENGTH_LONG
                                )
                                restorePresenter.view.setProgressVisible(true)
                            }
                        } else {
                            restorePresenter.view.showResourceToastOnUiThread(
                                R.string.error_unable_to_restore,
                                Toast.LENGTH_LONG
                            )
                            restorePresenter.view.setProgressVisible(true)
                        }
                    }

                    return
                }
            }

            // From here on the action is a backup or a password reset. Both fields must pass
            // isValidPassword and must match exactly after trimming.
            val entConfirmPass = editBackupPassConfirm.text.toString().trim()

            if (!presenter.isValidPassword(entPass)) {
                showResourceToastOnUiThread(R.string.backup_pass_error, Toast.LENGTH_LONG)
                return
            }

            if (!presenter.isValidPassword(entConfirmPass)) {
                showResourceToastOnUiThread(R.string.backup_pass_error, Toast.LENGTH_LONG)
                return
            }

            if (entPass != entConfirmPass) {
                showResourceToastOnUiThread(R.string.error_password_mismatch, Toast.LENGTH_LONG)
                return
            }

            textInfo.text = getString(R.string.backup_progress_info)
            showProgress()

            // storeBackup receives the plain password together with a BackupUploadCallback that
            // wraps the presenter.
            if (intent.action == "backup" || intent.action == "backup_password_reset") {
                val backupPresenter = presenter
                backupPresenter.backupService.storeBackup(
                    entPass,
                    BackupUploadCallback(backupPresenter)
                )
            }

        } catch (e: Exception) {
            // Only exceptions raised synchronously on this thread land here. In every mode the
            // redirect flag is set to true, processing is cleared, next is re-enabled and an alert
            // is shown.
            Timber.e(e.toString())
            setNextButtonEnabled(true)
            sharedPrefsHelper.preferences.edit().putBoolean(
                "should_redirect_to_restore_on_launch",
                true
            ).apply()
            isProcessing = false

            alert(getString(R.string.activity_contact_backup_exception)) {
                cancelButton { it.dismiss() }
            }.show()
        }
    }

    /**
     * Inflates GZIP data, or reads the bytes as UTF-8 text when they are not compressed.
     */
    private fun decompress(compressed: ByteArray): String {
        // Empty input returns an empty string without reading the header.
        if (compressed.isEmpty()) {
            return ""
        }
        val outStr = StringBuilder()
        // Gzip data begins with GZIP_MAGIC stored low byte first. So byte 0 is compared with its
        // low byte and byte 1 with the value shifted down by 8, and anything else is read as plain
        // UTF-8.
        if (compressed[0] == GZIPInputStream.GZIP_MAGIC.toByte()
            && compressed[1] == (GZIPInputStream.GZIP_MAGIC shr 8).toByte()
        ) {
            val stream = GZIPInputStream(ByteArrayInputStream(compressed))
            val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
            // readLine drops line terminators, so the lines are joined with nothing between them.
            // For JSON this removes only whitespace between tokens.
            while (true) {
                val line = reader.readLine() ?: break
                outStr.append(line)
            }
            stream.close()
        } else {
            outStr.append(String(compressed, Charsets.UTF_8))
        }
        return outStr.toString()
    }

    /**
     * Acts only in restore mode and only when no work is running; the backup modes ignore the
     * button.
     */
    fun skipBtnClicked(view: View) {
        if (isProcessing) return

        if (intent.action == "restore") {
            showDismissDialog()
        }
    }

    fun showDismissDialog() {

        AlertDialog.Builder(this).also {
            it.setTitle(getString(R.string.dialogue_dismiss_contact_restore_title))
            // The alternate message is used only while textInfo contains exactly the phrase
            // "Contact restore failed".
            val value = if (textInfo.text.toString().contains("Contact restore failed")) {
                getString(R.string.dialogue_dismiss_failed_contact_restore)
            } else {
                getString(R.string.dialogue_dismiss_contact_restore)
            }
            it.setMessage(value)
            it.setCancelable(true)
            it.setNegativeButton(getString(R.string.no), DismissDialogListener)
            // Yes abandons the restore: the redirect flag is cleared, the restore is marked
            // finished and MainActivity opens before this screen closes.
            it.setPositiveButton(getString(R.string.yes)) { dialog, which ->
                sharedPrefsHelper.preferences.edit().putBoolean(
                    "should_redirect_to_restore_on_launch",
                    false
                ).apply()
                finishRestoreAndOpenMain(this)
                finish()
            }

            it.create().show()
        }
    }

    /**
     * Dismisses the dialog when its negative button is clicked.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Flips the checked and selected state of the toggle together. The password shows as plain
     * text when the toggle becomes checked and is masked otherwise. The cursor is then put back at
     * the end of the text after the swap.
     */
    fun togglePassword(view: View) {
        val hideOrRevealed = !passwordToggle.isChecked
        passwordToggle.isChecked = hideOrRevealed
        passwordToggle.isSelected = hideOrRevealed

        editBackupPass.transformationMethod =
            if (hideOrRevealed) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }

        editBackupPass.setSelection(editBackupPass.text.length)
    }


    /**
     * Works like togglePassword, but for the confirm field and its own toggle.
     */
    fun toggleConfirmPassword(view: View) {
        val hideOrRevealed = !passwordToggleConfirm.isChecked
        passwordToggleConfirm.isChecked = hideOrRevealed
        passwordToggleConfirm.isSelected = hideOrRevealed

        editBackupPassConfirm.transformationMethod =
            if (hideOrRevealed) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }

        editBackupPassConfirm.setSelection(editBackupPassConfirm.text.length)
    }

    /**
     * Disabling both darkens the tint and makes fabNext unclickable. Callers track isProcessing
     * separately.
     */
    private fun setNextButtonEnabled(enable: Boolean) {

        fabNext.backgroundTintList = if (enable) {
            whiteColorStateList
        } else {
            darkColorStateList
        }

        fabNext.isClickable = enable
    }

    override
    /**
     * Back is ignored while work runs. In restore mode it asks through showDismissDialog instead
     * of closing.
     */
    fun onBackPressed() {
        if (isProcessing) return

        if (intent.action == "restore") {
            showDismissDialog()
        } else {
            super.onBackPressed()
        }
    }

    private companion object {
        /**
         * Marks the restore finished in AppUtils and on Account.instance, then starts
         * MainActivity. It does not finish the activity, so each caller calls finish() right
         * after.
         */
        fun finishRestoreAndOpenMain(activity: ContactBackupActivity) {
            Utils.onRestoreFinished()
            Account.instance.isRestorePending = false
            activity.startActivity(Intent(activity, MainActivity::class.java))
            return
        }
    }


}
