/*
 * Displays the app's collected logs in a scrollable field and lets the user either save them to a
 * file or share them by mail through a chooser. onCreate starts MailBodyBuilder with this activity
 * as its callback, and showLogData fills the field. Export and save both write the field text to
 * "App_logs.txt" and cache the file in logFile, so whichever runs first supplies the file the
 * other reuses. Saving first obtains storage permissions and re-enters through
 * onRequestPermissionsResult after each grant.
 */
package com.gartanex.qtconnect.ui.logcat

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.common.ViewIds
import app.base.BaseActivity
import app.core.common.ui.mail.MailBodyBuilder
import app.eventbus.AppUtils
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import h.a.q.g
import java.io.File
import k.a0.a0
import timber.log.Timber

class LogCatActivity : BaseActivity(), MailBodyBuilder.Callback {
    /**
     * Once this is non-null, neither export nor save writes again, so later field text is not
     * re-saved.
     */
    private var logFile: File? = null
    /**
     * Set only when a view triggers the save and never cleared. It gates the success toast, so a
     * re-entry with a null view after a permission grant skips that toast unless an earlier tap
     * set the flag.
     */
    private var saveRequested = false
    /**
     * First log part from showLogData, sent as the mail body while the attachment holds the field
     * text.
     */
    private var mLogText: String = ""

    override fun showNoLogs() {
        val logTextView = findViewById<EditText>(ViewIds.logTextView)
        logTextView.setText(getString(R.string.error_no_logs))
    }

    /**
     * logFile is stored before the existence check. If the returned file is missing, the next tap
     * skips writing and shareLogs shows the attachment error.
     */
    fun exportButtonClicked(view: View?) {
        if (logFile == null) {
            val file = AppUtils.writeConfig(
                findViewById<EditText>(ViewIds.logTextView).text.toString(),
                "App_logs.txt"
            )
            logFile = file
            if (file == null || !file.exists()) {
                showShortResourceToastOnUiThread(R.string.error_could_not_save_log)
                return
            }

            shareLogs()
        } else {
            shareLogs()
        }
    }

    /**
     * Sends to the support address with the padded pin in the subject. It attaches logFile only
     * when that file exists and is readable; otherwise, or on a SecurityException, it shows a
     * toast and starts nothing.
     */
    fun shareLogs() {
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        val emails = arrayOf(getString(R.string.text_qt_support_email))
        i.putExtra(Intent.EXTRA_EMAIL, emails)
        i.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.text_qt_log_export_subject, Account.instance.getPaddedQtPin())
        )
        i.putExtra(
            Intent.EXTRA_TEXT,
            mLogText
        )
        // Lets the app picked in the chooser read the attached content URI.
        i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        val file = logFile
        if (null != file && file.exists() && file.canRead()) {
            var logsContentUri: Uri
            try {
                logsContentUri = a0.A2(this, file)
            } catch (e: SecurityException) {
                Timber.e(e)
                showTextToastOnUiThread(
                    getString(
                        R.string.error_no_permission_to_access_x,
                        file.absolutePath
                    ),
                    0
                )
                return
            }

            // Overwrites the text/plain type set above with the value computed for this URI.
            i.type = g.d(this, logsContentUri)
            i.putExtra(Intent.EXTRA_STREAM, logsContentUri)
            startActivity(Intent.createChooser(i, "Share logs ..."))
        } else {
            showShortResourceToastOnUiThread(R.string.error_attachment)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_logs)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setTitle(R.string.setting_logs)
        }
        val editText = findViewById<EditText>(ViewIds.logTextView)
        editText.movementMethod = ScrollingMovementMethod()
        // The field stays empty until showLogData or showNoLogs runs.
        MailBodyBuilder(this, this).execute()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. Both storage codes re-enter saveButtonClicked
        // with a null view, which may then request the next permission.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                REQUEST_WRITE_STORAGE -> saveButtonClicked(null)
                REQUEST_READ_STORAGE -> saveButtonClicked(null)
                else -> {}
            }
        } else {
            showTextToastOnUiThread(
                getString(
                    R.string.error_no_permission_to_access_x,
                    "external storage"
                ),
                0
            )
        }
    }

    override fun onCallServiceReady() {}

    override fun showLogData(logData: Array<String>) {
        // Element 1 being blank means there are no logs, so logData needs at least two elements.
        if (logData[1].isNullOrBlank() || logData[1].isNullOrEmpty()) {
            showNoLogs()
        } else {
            val ta = findViewById<EditText>(ViewIds.logTextView)
            // Joins both parts with one space, so "A" and "B" show as "A B".
            ta.setText(String.format("%s %s", logData[0], logData[1]))
            ta.isEnabled = true
            findViewById<Button>(ViewIds.btnExportLogs).visibility = View.VISIBLE
            mLogText = logData[0]
        }
    }

    fun saveButtonClicked(view: View?) {
        // Write access is requested first; read access only once write access is granted
        val hasPermission: Boolean
        // Each call requests at most one permission and then returns. With neither permission
        // granted, a tap requests write, that grant re-enters and requests read, and that grant
        // re-enters and writes the file. Below API 23 the file is written at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_STORAGE)
                hasPermission = false
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true
            } else {
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_STORAGE)
                hasPermission = false
            }
        } else {
            hasPermission = true
        }
        if (!hasPermission) return

        if (view != null) {
            saveRequested = true
        }

        // A cached file is not rewritten; the toast only reports its path.
        if (logFile != null) {
            showTextToastOnUiThread(
                getString(
                    R.string.error_log_file_already_saved,
                    logFile!!.absolutePath
                ),
                1
            )
        } else {
            logFile = AppUtils.writeConfig(
                findViewById<EditText>(ViewIds.logTextView).text.toString(),
                "App_logs.txt"
            )
            if (logFile != null) {
                if (saveRequested) {
                    showTextToastOnUiThread(
                        getString(
                            R.string.text_logs_saved_successfully,
                            logFile!!.absolutePath
                        ),
                        0
                    )
                }
            } else {
                showShortResourceToastOnUiThread(R.string.error_could_not_save_log)
            }
        }
    }

    /**
     * These codes tell the two permission requests apart in onRequestPermissionsResult.
     */
    companion object {
        private const val REQUEST_WRITE_STORAGE = 222
        private const val REQUEST_READ_STORAGE = 444
    }
}
