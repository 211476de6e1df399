/*
 * Scans a QR code, checks the version field it carries, and posts an encrypted connect request
 * built from the current Account to connect_aux.json. onStart starts the scanner when camera
 * permission is held, onStop stops the camera, and a granted permission result starts scanning.
 * handleResult stops the camera on each scan. A too-new version or a failed reply starts the
 * scanner again, and success finishes the activity.
 */
package com.gartanex.qtconnect.ui.qtweb

import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import android.widget.Toast
import app.common.ViewIds
import app.eventbus.SecureChannel
import app.eventbus.AppUtils
import app.network.ApiClient
import app.service.AuxTopicCallback
import app.core.common.service.AuxTopicHelper
import app.base.BaseActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.utis.Encryption
import k.a0.a0
import me.dm7.barcodescanner.zxing.ZXingScannerView
import java.nio.charset.StandardCharsets
import timber.log.Timber

class QTWebActivity : BaseActivity(), ZXingScannerView.ResultHandler {
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Returns early without permission; otherwise registers this activity as the result handler
     * and limits decoding to QR codes before the camera starts.
     */
    fun startScanner() {
        if (!checkCameraPermission()) return
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).setResultHandler(this)
        val list = ArrayList<BarcodeFormat>()
        list.add(BarcodeFormat.QR_CODE)
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).setFormats(list)
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).startCamera()
    }

    /**
     * The code text must split on NUL into exactly two pieces: "abc", NUL, "150 build" gives
     * certificate "abc" and version 150. Any other count shows the invalid-code toast and leaves
     * the camera stopped.
     */
    override fun handleResult(rawResult: Result) {
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).stopCamera()
        val rawData = rawResult.text
        val split = rawData.split('\u0000')
        if (split.size != 2) {
            showShortResourceToastOnUiThread(R.string.invalid_qr_code)
            return
        }
        // The version is the text before the first space in the second piece.
        val qtVersion = split.get(1).split(' ').get(0).toInt()
        // Versions above 189 get an update prompt, and scanning resumes if permission is still
        // held.
        if (qtVersion > 189) {
            runOnUiThread { showAlertDialog("Please update QTConnect application",false, true) }
            if (checkCameraPermission()) startScanner()
            return
        }

        // Only payloads longer than 20 characters are sent; shorter ones end here with no message.
        if (rawData.length > 20) {
            val auxTopicHelper = AuxTopicHelper(ApiClient())
            val svg = split.get(0)
            val listener = object : AuxTopicHelper.Listener {
                override fun onSuccess() {
                    finish()
                    runOnUiThread { showTextToast("QTConnect Desktop connected", Toast.LENGTH_LONG) }
                }

                // A failed reply restarts scanning before showing the invalid-code alert.
                override fun onFailure() {
                    startScanner()
                    runOnUiThread {
                        showAlertDialog(
                            getString(R.string.invalid_qr_code),
                            false, true

                        )
                    }
                }
            }
            val payload = a0.b1(Account.instance)
            try {
                // If adding qr_cert throws, the error is logged and the payload is sent without
                // it.
                payload.put("qr_cert", svg)
            } catch (e: Exception) {
                Timber.e(e)
            }
            val bytes = payload.toString().toByteArray(StandardCharsets.UTF_8)
            val account = Account.instance
            val encryptedBody = SecureChannel.encryptPayload(account, bytes)
            // codesHash is sha256 of sha256(reLinkCode) followed by sha256(serverComponent), so
            // only hashes of these codes enter the token.
            val codesHash = Encryption.sha256(
                Encryption.concatArrays(
                    Encryption.sha256(account.reLinkCode),
                    Encryption.sha256(account.serverComponent)
                )
            )
            // Hash of the link codes followed by the account's identity signature
            val authToken = AppUtils.encodeBase64(Encryption.concatArrays(codesHash, account.authIdentitySign!!))
            // The request uses the helper's own client, and AuxTopicCallback routes the reply to
            // that helper and the listener above.
            val apiClient = auxTopicHelper.apiClient
            apiClient.postWithAuth(
                "application/chlorium-box",
                authToken,
                encryptedBody,
                apiClient.buildHttpsUrl("connect_aux.json"),
                AuxTopicCallback(auxTopicHelper, listener)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qt_web)
        setTitle("Scan QRCode")
        val mActionBar = getSupportActionBar()
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true)
            mActionBar.setDisplayShowHomeEnabled(true)
            mActionBar.setHomeButtonEnabled(true)
        }
        val txtMsg: TextView = findViewById(R.id.txtMsg)
        val htmlSpannedMsg =
            Html.fromHtml(getString(R.string.msg_download_qtconnect_desktop))
        var flags = 0
        // The cast requires the spanned text to be mutable; flags stays 0 and serves as both the
        // search start index and the span flags.
        val spannable = htmlSpannedMsg as Spannable
        val currentSpans = spannable.getSpans(
            flags,
            spannable.length,
            URLSpan::class.java
        )
        // A NoUnderlineSpan over each URLSpan's range hides the underline while LinkMovementMethod
        // keeps the links tappable.
        for (span in currentSpans) {
            spannable.setSpan(
                NoUnderlineSpan(),
                spannable.getSpanStart(span),
                spannable.getSpanEnd(span),
                flags
            )
        }
        txtMsg.text = spannable
        txtMsg.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onCallServiceReady() {}
    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; an empty array counts as denied, which shows the
        // camera error and stops the camera.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanner()
            return
        }
        showShortResourceToastOnUiThread(R.string.error_camera_permission)
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).stopCamera()
    }

    override fun onStart() {
        super.onStart()
        if (checkCameraPermission()) startScanner()
    }

    override fun onStop() {
        super.onStop()
        findViewById<ZXingScannerView>(ViewIds.scannerViewQR).stopCamera()
    }
}
