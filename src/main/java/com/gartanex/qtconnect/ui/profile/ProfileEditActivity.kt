/*
 * Lets the user view and edit a profile name, organization and avatar. onCreate builds the
 * presenter from the app component, fills the fields from Account.instance, and enables editing
 * only when the bio is editable. The avatar path runs from a tap, through a Dexter permission
 * check and ImagePickerActivity, to onActivityResult, which uploads the picked image's bytes. The
 * Update button posts a JSON bio to update_bio.json instead. Replies come back through showMessage
 * or onUpdateSucceeded, which both switch to the UI thread, and setUpdateInProgress swaps the
 * button and spinner between request and reply.
 */
package com.gartanex.qtconnect.ui.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.karumi.dexter.Dexter
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.services.QTConnectService

import dagger.internal.DoubleCheck

import de.hdodenhof.circleimageview.CircleImageView

import app.base.BaseActivity
import app.eventbus.AppConfig
import app.eventbus.AppUtils
import app.profile.CancelDialogListener
import app.profile.MessageServiceFactory
import app.profile.ProfileDialogListener
import app.profile.ProfileEditPresenter
import app.profile.ProfileEditPresenterFactory
import app.profile.ProfileImagePickerListener
import app.profile.ProfilePermissionListener
import app.profile.ProfileView
import app.profile.ProfileViewFactory
import app.profile.ProfileViewModule
import app.profile.UpdateBioCallback
import app.profile.UploadDpCallback
import app.service.ProfileUpdateCallback

import java.io.File
import java.io.IOException

import k.a0.a0

class ProfileEditActivity: BaseActivity(), ProfileView {

    /**
     * Assigned near the end of onCreate; any use before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter:ProfileEditPresenter
    /**
     * Both pickers use this code, so onActivityResult handles camera and gallery results in one
     * branch.
     */
    private val REQUEST_IMAGE = 100


    /**
     * Left empty; nothing on this screen waits for the call service.
     */
    override fun onCallServiceReady() {

    }

    /**
     * Closes the screen instead of navigating to a parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun launchCameraPicker() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        // This screen sends only 0 here and 1 in launchGalleryPicker as the picker option.
        intent.putExtra("image_picker_option",
            0
        )
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        //setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true)
        // Only this picker caps the bitmap size, at 1000 by 1000; the gallery picker sets no
        // limit.
        intent.putExtra("max_width", 1000)
        intent.putExtra("max_height", 1000)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    private fun launchGalleryPicker() {
        val intent = Intent(this, ImagePickerActivity::class.java)
        intent.putExtra(
            "image_picker_option",
            1
        )
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Requesting multiple permissions (storage and camera) at once
     * This uses multiple permission model from dexter
     */
    private fun requestPermissions2() {
        // The permission outcome goes to ProfilePermissionListener, which gets this activity and
        // can reach the private steps through the companion functions.
        Dexter
            .withActivity(this)
            .withPermissions(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(ProfilePermissionListener(this))
            .check()
    }

    /**
     * Navigating user to app settings
     */
    private fun openAppSettings() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI for this app makes the settings screen open this app's details page;
        // onActivityResult ignores request code 101, so coming back triggers nothing.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 101)
    }

    private fun refreshAvatar(){
        // Used by onUpdateSucceeded for request code 0.
        loadProfilePic()
    }

    private fun saveUriToFile(uri: Uri):Boolean{
        try {
            // The path is a plain string join, so AppConfig.avatarPath must carry its own leading
            // separator.
            val newFile = File(
                this.getFilesDir().toString() + AppConfig.avatarPath)
            if (newFile.exists())
                newFile.delete()

            newFile.absolutePath
            a0.h0(newFile, uri)
        }catch (e: Exception) {
            // Any exception is logged and reported as false; the only caller ignores the result.
            timber.log.Timber.e(e)
            return false
        }
        return true
    }


    private fun showImagePicker(){
        ImagePickerActivity.showImagePickerOptions(this, ProfileImagePickerListener(this))
    }

    private fun setLoadingState(active: Boolean) {
        setUpdateInProgress(active)
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private fun showPermissionDialog() {
       // Settings goes to ProfileDialogListener, which can reach openAppSettings; cancel uses a
       // shared listener instance.
       AlertDialog.Builder(this)
            .apply {
                setTitle(getString(R.string.dialog_permission_title))
                setMessage(getString(R.string.dialog_permission_message))
                setPositiveButton(getString(R.string.go_to_settings), ProfileDialogListener(this@ProfileEditActivity))
                setNegativeButton(getString(android.R.string.cancel), CancelDialogListener.INSTANCE)
            }
           .show()
    }

    override fun showMessage(msg: String) {
        // Callers may be on a background thread, so the spinner reset and the toast run on the UI
        // thread.
        runOnUiThread {
            setLoadingState(false)
            showTextToastOnUiThread(msg, 1)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for REQUEST_IMAGE goes on; cancelled picks and the settings
        // return are dropped.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                var uri : Uri? = null
                if (data != null) uri = data.getParcelableExtra<Uri>("path")
                //create a temporary file
                try {
                    // The bytes are read before uploadProfilePicture is called, so the finally
                    // block deletes the temp file as soon as that call returns, whether or not the
                    // upload worked.
                    val file = File.createTempFile("profile", ".jpg")
                    try {
                    a0.B5(file, uri)
                    // The spinner set here is cleared later by showMessage or by onUpdateSucceeded
                    // with code 1.
                    setUpdateInProgress(true)
                    presenter.messageService.uploadProfilePicture(file.readBytes(), UploadDpCallback(presenter, uri!!))
                    } finally {
                        file.delete()
                    }
                }catch (e: IOException){
                    e.printStackTrace()
                }
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_profile_edit)

        val appComponent = (application as QTConnectApp).appComponent
        val viewModule = ProfileViewModule(this)
        val viewFactory = ProfileViewFactory(viewModule)
        val messageServiceFactory = MessageServiceFactory(appComponent)
        val profileEditPresenterFactory = ProfileEditPresenterFactory(viewFactory, messageServiceFactory)
        // DoubleCheck.provider caches its result, so get returns the same presenter every time.
        val profileEditPresenterProvider = DoubleCheck.provider(profileEditPresenterFactory)
        val service = appComponent.messageService()
        a0.K(service, "Cannot return null from a non-@Nullable component method")
        // messageService, callManager and settings are not declared in this class; they are filled
        // here from the app component.
        messageService = service
        val chatState = appComponent.chatState()
        a0.K(chatState, "Cannot return null from a non-@Nullable component method")
        callManager = chatState
        val preferenceStore = appComponent.preferenceStore()
        a0.K(preferenceStore, "Cannot return null from a non-@Nullable component method")
        settings  = preferenceStore
        presenter = profileEditPresenterProvider.get()


        // The !! needs a theme with an action bar; without one this throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Update Profile"


        // Defaults to false, so if the caller sends no extra, a tap only shows a toast.
        val isProfilePicAllow = intent.getBooleanExtra("bundle_is_profile_pic_allow", false)
        val avatarBackground = findViewById<ImageView>(R.id.avatar_background)
        avatarBackground.setOnClickListener( View.OnClickListener {
            if(isProfilePicAllow) {
                requestPermissions2()
            }
            else {
                showShortResourceToastOnUiThread(R.string.activity_profile_feature_not_allow_picture)
            }
        })

        // name
        val name = findViewById<EditText>(R.id.editName)
        name.setText(Account.instance.userDisplayName)
        // organization
        val org = findViewById<EditText>(R.id.editOrganization)
        org.setText(Account.instance.organization)


        // Profile is mutable
        if (Account.instance.isBioEditable){
            findViewById<EditText>(R.id.editName).isEnabled = true
            findViewById<EditText>(R.id.editOrganization).isEnabled = true
            findViewById<Button>(R.id.btnUpdate).visibility = View.VISIBLE
        } else { //immutable
            findViewById<EditText>(R.id.editName).isEnabled = false
            findViewById<EditText>(R.id.editOrganization).isEnabled = false
            // hide buttons
            findViewById<Button>(R.id.btnUpdate).visibility = View.GONE
        }


        loadProfilePic()

        val btnUpdate = findViewById<Button>(R.id.btnUpdate)
        btnUpdate.setOnClickListener {
            // Fields are read again on each click and trimmed, so input such as "  " becomes empty
            // and leads to the error toast.
            val name = findViewById<EditText>(R.id.editName).text.toString().trim()
            val org = findViewById<EditText>(R.id.editOrganization).text.toString().trim()
            if (name.length > 0 && org.length > 0) {
                setUpdateInProgress(true)
                val presenterService = presenter.messageService
                val bioCallback = UpdateBioCallback(presenter)
                val account = Account.instance
                val json = a0.b1(account)
                // A failed put is only logged; the body is still sent with the fields that were
                // set before it.
                try {
                    json.put("name", name)
                    json.put("organization", org)
                    json.put("insecure_token", AppUtils.encodeBase64(account.insecureToken))
                } catch (e: Exception) {
                    timber.log.Timber.e(e)
                }
                val body = json.toString()
                val client = QTConnectService.instance.apiClient
                val updateCallback = ProfileUpdateCallback(presenterService, bioCallback)
                // The reply goes to ProfileUpdateCallback, which wraps the presenter's message
                // service and the bio callback.
                client.postJson(body, client.buildHttpsUrl("update_bio.json"), updateCallback)
            } else {
                showShortResourceToastOnUiThread(R.string.activity_profile_name_organization_error)
            }

        }

        // Runs on every create, before any image has been picked on this screen.
        ImagePickerActivity.clearCache(this)

    }

    private fun loadProfilePic(){
        // circular view for the avatar
        var requestBuilder = a0.R5(this.applicationContext)
            .load(Account.instance.profilePicUrl)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        val image = findViewById<CircleImageView>(R.id.avatar)
        requestBuilder.circleCrop().into(image)
    }

    private  fun setUpdateInProgress(active: Boolean) {
        if (active) {
            val btnUpdate = findViewById<Button>(R.id.btnUpdate)
            btnUpdate.visibility = View.GONE
            val progressBar = findViewById<ProgressBar>(R.id.smallProgress)
            progressBar.visibility = View.VISIBLE
        } else {
            // An editable bio gets the button back; otherwise it stays hidden but keeps its layout
            // space.
            if (Account.instance.isBioEditable){
                findViewById<Button>(R.id.btnUpdate).visibility = View.VISIBLE
            }
            else { // immutable
                // hide buttons
                findViewById<Button>(R.id.btnUpdate).visibility = View.INVISIBLE
            }
            val progressBar = findViewById<ProgressBar>(R.id.smallProgress)
            progressBar.visibility = View.GONE

        }
    }

    /**
     * Code 1 saves the image and clears the spinner before reloading; code 2 closes the screen;
     * code 0 deletes the key file and reloads the avatar without touching the spinner; any other
     * code does nothing.
     */
    override fun onUpdateSucceeded(reqCode:Int, imgLoc: Uri?) {
        runOnUiThread {
            when(reqCode){
                1-> {
                    if (imgLoc != null) saveUriToFile(imgLoc)
                    setLoadingState(false)
                    loadProfilePic()
                }
                2-> finish()
                0-> {
                    AppUtils.deleteKeyFile(this)
                    refreshAvatar()
                }

            }

           }
    }

    /** The presenter's listeners (Java) reach the screen's private steps through these. */
    companion object {
        @JvmStatic fun launchCameraPicker(activity: ProfileEditActivity) = activity.launchCameraPicker()
        @JvmStatic fun launchGalleryPicker(activity: ProfileEditActivity) = activity.launchGalleryPicker()
        @JvmStatic fun showImagePicker(activity: ProfileEditActivity) = activity.showImagePicker()
        @JvmStatic fun showPermissionDialog(activity: ProfileEditActivity) = activity.showPermissionDialog()
        @JvmStatic fun openAppSettings(activity: ProfileEditActivity) = activity.openAppSettings()
    }



}
