/*
 * Shows the user's profile QR code on a screen whose toolbar offers up-navigation. onStart deletes
 * an older qrcode_n.jpg. If qrcode_new.jpg is absent, it starts rendering one from the padded PIN
 * and display name, with a QrCodeRenderCallback holding this activity; otherwise it loads the
 * existing file at once. loadQrCodeImage reads qrCodeFile, so onStart must set that field first;
 * refreshQrCode is a static entry that calls loadQrCodeImage.
 */
package com.gartanex.qtconnect.ui.addcontact

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import butterknife.BindView
import butterknife.ButterKnife

import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.QTConnectFile

import app.base.BaseActivity
import app.contact.add.QrCodeRenderCallback
import k.a0.a0

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

import java.io.File

class ShareProfileActivity : BaseActivity() {

    /**
     * Filled by ButterKnife.bind in onCreate, and null before that.
     */
    @JvmField
    @BindView(R.id.img_qr_code)
    var imgQRCode: ImageView? = null

    /**
     * Assigned in onStart and read by loadQrCodeImage as the Glide source.
     */
    @JvmField
    var qrCodeFile: File? = null

    override fun onCallServiceReady() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_profile)
        ButterKnife.bind(this)
        var toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.setTitle(R.string.share)
        this.setSupportActionBar(toolbar)
        var actionBar: androidx.appcompat.app.ActionBar? = this.getSupportActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow routes through the back dispatcher, then still falls through to the
                // superclass handler.
                onBackPressedDispatcher.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Removes the image stored under the older name, so only qrcode_new.jpg remains.
        val oldQrcodeImage = QTConnectFile(a0.Z1(0), "qrcode_n.jpg")
        if (oldQrcodeImage.exists())
            oldQrcodeImage.delete()

        qrCodeFile = QTConnectFile(a0.Z1(0), "qrcode_new.jpg")
        // Rendering starts only when the file is absent, so an image that already exists is reused
        // on later starts.
        if (qrCodeFile != null && qrCodeFile?.exists()?.not() == true) {
            // The encoded text has the form QTC:<padded PIN>:<display name>.
            val data = "QTC:${Account.instance.getPaddedQtPin()}:${Account.instance.userDisplayName}"
            // The pixel size is six times the horizontal dpi: xdpi 400 gives 2400.
            val dimens: Int = (applicationContext.resources.displayMetrics.xdpi * 6).toInt()
            val renderOps = e.j.c.a.a.b()
            renderOps.a = data
            renderOps.d = 1f
            renderOps.b = dimens
            e.j.c.a.b(renderOps, QrCodeRenderCallback(this)).start()
        } else
            refreshQrCode(this)
    }

    companion object {
        @JvmStatic
        fun refreshQrCode(activity: ShareProfileActivity) {
            activity.loadQrCodeImage()
        }
    }

    /**
     * Glide decodes the file as a bitmap into imgQRCode, showing white until it loads. Exceptions,
     * including the one from imgQRCode being null, are logged instead of crashing the screen.
     */
    fun loadQrCodeImage() {
        try {
            val callBuilder: RequestBuilder<*> = com.bumptech.glide.Glide.with(this).asBitmap()
                    .load(qrCodeFile).apply(RequestOptions()
                    .placeholder(ColorDrawable(androidx.core.content.ContextCompat.getColor(this, R.color.white))))
            callBuilder.into(imgQRCode!!)
        } catch (exc: Exception) {
            timber.log.Timber.e(exc)
        }
    }
}
