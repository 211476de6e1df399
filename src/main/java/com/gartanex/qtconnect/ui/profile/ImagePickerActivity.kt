/*
 * onCreate launches the camera or the gallery picker named by the extra image_picker_option, and
 * onActivityResult decodes the picture that comes back. shape applies the crop and size caps from
 * the launch extras, save writes the JPEG into the cache's camera folder, and finishWith sets the
 * result and closes the activity. The companion's dialog reports the user's choice through
 * Listener, and clearCache empties the folder that save fills.
 */
package com.gartanex.qtconnect.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gartanex.qtconnect.R
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a picture with the camera (option 0) or picks one from the gallery (option 1), crops it
 * to the asked aspect ratio, caps its size, and returns the saved JPEG as the Uri extra "path".
 */
class ImagePickerActivity : AppCompatActivity() {

    /**
     * Callbacks for the dialog in showImagePickerOptions: item 0 calls onCameraSelected, item 1
     * onGallerySelected and item 2 onRemovePhoto.
     */
    interface Listener {
        fun onCameraSelected()
        fun onGallerySelected()
        fun onRemovePhoto()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the outside picker has already been started, so it is not launched
        // twice; its result still reaches onActivityResult.
        if (savedInstanceState != null) return
        // A missing extra reads as -1 and, like any value other than 0 and 1, ends at once with a
        // cancel.
        when (intent.getIntExtra("image_picker_option", -1)) {
            0 -> startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE)
            1 -> startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY_IMAGE)
            else -> finishWith(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            finishWith(null)
            return
        }
        val picked: Bitmap? = try {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // A capture intent without an output file returns only a small Bitmap, under the
                // extra "data".
                data.extras?.get("data") as Bitmap?
            } else {
                // The gallery returns a content Uri; a stream that does not decode gives null and
                // so a cancel.
                data.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
        // A null picture or a failed save both end as RESULT_CANCELED.
        finishWith(picked?.let { save(shape(it)) })
    }

    /** Centre crop to aspect_ratio_x : aspect_ratio_Y, then scale down to max_width x max_height. */
    private fun shape(source: Bitmap): Bitmap {
        var bitmap = source
        if (intent.getBooleanExtra("lock_aspect_ratio", false)) {
            val ratioX = intent.getIntExtra("aspect_ratio_x", 1)
            val ratioY = intent.getIntExtra("aspect_ratio_Y", 1)
            var width = bitmap.width
            // Worked case: 1000x800 at 16:9 gives height 1000*9/16 = 562, which fits, so the crop
            // starts at y = 119. At 1:1 the height of 1000 exceeds 800, so the crop becomes
            // 800x800 starting at x = 100.
            var height = width * ratioY / ratioX
            if (height > bitmap.height) {
                height = bitmap.height
                width = height * ratioX / ratioY
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height)
        }
        if (intent.getBooleanExtra("set_bitmap_max_width_height", false)) {
            // The smaller factor satisfies both caps: 2000x1500 with caps of 1000 gives min(0.5,
            // 0.667) = 0.5, so 1000x750.
            val scale = minOf(intent.getIntExtra("max_width", 1000).toFloat() / bitmap.width,
                    intent.getIntExtra("max_height", 1000).toFloat() / bitmap.height)
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
            }
        }
        return bitmap
    }

    private fun save(bitmap: Bitmap): Uri? {
        return try {
            // clearCache deletes from this same folder, so saved picks stay until it is called.
            val dir = File(cacheDir, "camera")
            dir.mkdirs()
            val file = File(dir, "${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(file)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    private fun finishWith(uri: Uri?) {
        if (uri == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra("path", uri))
        }
        finish()
    }

    companion object {
        /**
         * onActivityResult treats every request code other than REQUEST_IMAGE_CAPTURE as a gallery
         * pick.
         */
        private const val REQUEST_IMAGE_CAPTURE = 0
        private const val REQUEST_GALLERY_IMAGE = 1

        /** Offers camera, gallery and removal of the current picture. */
        @JvmStatic
        fun showImagePickerOptions(context: Context, listener: Listener) {
            val options = arrayOf(context.getString(R.string.lbl_take_camera_picture),
                    context.getString(R.string.lbl_choose_from_gallery),
                    context.getString(R.string.lbl_remove_photo))
            AlertDialog.Builder(context)
                    .setTitle(R.string.lbl_set_profile_photo)
                    .setItems(options) { _, which ->
                        when (which) {
                            0 -> listener.onCameraSelected()
                            1 -> listener.onGallerySelected()
                            2 -> listener.onRemovePhoto()
                        }
                    }
                    .show()
        }

        /** Deletes the pictures earlier picks left in the cache. */
        @JvmStatic
        fun clearCache(context: Context) {
            // listFiles gives null when the folder does not exist yet, and then nothing is
            // deleted.
            File(context.cacheDir, "camera").listFiles()?.forEach { it.delete() }
        }
    }
}
