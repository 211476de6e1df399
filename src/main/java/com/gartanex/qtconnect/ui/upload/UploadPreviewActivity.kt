/*
 * Shows a preview screen for files that were picked or shared into the app, then hands them on,
 * either back to the caller as a result or to a chat or the main screen. Files arrive as URIs in
 * the SHARE_FILE_URI extra or through a picker launched from onCreate. onActivityResult and
 * handleSharedUris sort them into two lists: pendingFiles, which feeds the pager and the thumbnail
 * strip, and mReceivedFiles, which holds everything that is sent. showPreviews binds both
 * adapters, onPageSelected keeps them on the same item, and sendBtnClick releases players,
 * attaches the typed caption and delivers the files. The keyboard popup reports height changes to
 * onKeyboardChanged, which moves the bottom editor using positions measured once after the first
 * layout.
 */
package com.gartanex.qtconnect.ui.upload

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity
import com.gartanex.qtconnect.ui.chat.views.EditMessage
import com.gartanex.qtconnect.ui.main.MainActivity
import dagger.internal.DoubleCheck
import droidninja.filepicker.FilePickerActivity
import app.common.ViewIds
import app.base.BaseActivity
import app.ui.preview.ConversationPresenter
import app.ui.preview.ConversationView
import app.ui.preview.MessageServiceProvider
import app.ui.preview.PresenterFactory
import app.ui.preview.PreviewPagerAdapter
import app.ui.preview.UploadPreviewAdapter
import app.ui.preview.ViewModule
import app.ui.preview.ViewProvider
import app.ui.widget.KeyboardPopupWindow

/**
 * Acts as its own listener for the pager, the thumbnail strip and the keyboard popup, so page
 * changes, thumbnail taps and keyboard height changes all land in methods of this class.
 */
class UploadPreviewActivity : BaseActivity(), ConversationView,
    ViewPager.OnPageChangeListener, UploadPreviewAdapter.OnItemClickListener, KeyboardPopupWindow.OnKeyboardChangeListener {
    /**
     * Built in onCreate from the app component; sendBtnClick uses it to look up a single
     * conversation and to send to several conversations at once.
     */
    private lateinit var mPresenter: ConversationPresenter

    /**
     * top preview recyclerview
     */
    private lateinit var recyclerAdapter: UploadPreviewAdapter

    /**
     * middle view pager preview
     */
    private lateinit var pagerAdapter: PreviewPagerAdapter

    /**
     * Created in onCreate and shown after layout. Its listener is set only between onResume and
     * onPause, and both the listener and the popup are dropped in onDestroy.
     */
    private var keyboardPopup: KeyboardPopupWindow? = null

    /**
     * Baselines for onKeyboardChanged, captured once in the posted layout callbacks of onCreate;
     * until those callbacks run they stay zero.
     */
    private var bottomEditorY: Float = 0f
    private var recyclerY:Float=0f
    private var recyclerHeight: Int = 0

    // height of editmesage it will changed while typing the text
    private var editMessageHeight: Int = 0

    /**
     * Index of the page whose player is paused when onPageSelected moves to another page.
     */
    private var currentPosition = 0

    /**
     * Set together with the size of the change when onKeyboardChanged sees a negative height
     * change, and read by its positioning branches.
     */
    private var scrollingUp = false
    private var savedScrollDistance: Int = 0

    /**
     * Collects every shared URI passed to handleSharedUris, after the cap of 10 is applied.
     */
    private val selectedUris = ArrayList<Uri>()

    /**
     * media files that are shown in the preview
     */
    private val pendingFiles = ArrayList<h.a.p.a>()

    /**
     * all selected files that are sent
     */
    private val mReceivedFiles = ArrayList<h.a.p.a>()
    /**
     * Replaced on each picker result with code 233, and handed back to the picker in the
     * SELECTED_PHOTOS bundle entry on the next launch.
     */
    private var selectedPhotos: ArrayList<h.a.p.d> = ArrayList()
    private var selectedDocs: ArrayList<h.a.p.b> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_preview)

        // DoubleCheck.provider wraps the factory so that get() builds the presenter once and
        // returns the same instance afterwards.
        val appComponent = (application as QTConnectApp).appComponent
        val presenterFactory =
            DoubleCheck.provider(
                PresenterFactory(
                    ViewProvider(
                        ViewModule(
                            this
                        )
                    ), MessageServiceProvider(appComponent)
                )
            )

        messageService = appComponent.messageService()
        callManager = appComponent.chatState()
        settings = appComponent.preferenceStore()

        this.mPresenter = presenterFactory.get()
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        // Created before the launch branches below, because handleSharedUris can reach
        // showPreviews, which assigns the adapter's data.
        pagerAdapter = PreviewPagerAdapter(supportFragmentManager)


        // A share launch brings its URIs and optional text in the intent. Any other launch opens a
        // picker straight away, chosen by EXTRA_PICKER_TYPE; that defaults to 233 and so to
        // pickMoreFiles.
        if (intent.hasExtra("SHARE_FILE_URI")) {
            val files =
                intent.getParcelableArrayListExtra<Uri>("SHARE_FILE_URI")!!
            handleSharedUris(files)
            if (intent.hasExtra("SHARE_FILE_TEXT")) {
                val sharedtext = intent.getStringExtra("SHARE_FILE_TEXT")
                if (sharedtext != null && sharedtext.isNotEmpty()) {
                    findViewById<EditMessage>(ViewIds.edit_message).setText(sharedtext)
                }
            }
        } else {
            val pickerType: Int = intent.getIntExtra(
                "EXTRA_PICKER_TYPE",
                233
            )
            if (pickerType == 233) {
                pickMoreFiles()
            } else if (pickerType == 234) {
                selectedDocs.size
                if (selectedDocs.size + selectedPhotos.size==10){
                    Toast.makeText(this, "Cannot select more than 10 items", Toast.LENGTH_SHORT).show();
                }else {
                    // Opens the system document picker for any mime type; its result comes back
                    // under request code 234, where a returned URI ends the activity.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    // only pick openable files
                    intent.addCategory(Intent.CATEGORY_OPENABLE)

                    intent.setType("*/*")

                    startActivityForResult(intent, 234)
                }
            }
        }

        // Keeps one page on each side of the current one alive in the pager.
        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).offscreenPageLimit = 1

        keyboardPopup = KeyboardPopupWindow(this)

        // The nested posts wait until each view has been laid out, so the positions and heights
        // read here are real measurements. The popup comes last because showAtLocation needs the
        // root view to have a window token.
        findViewById<View>(ViewIds.referenceView).post {
            findViewById<RelativeLayout>(ViewIds.bottomEditor).post {
                bottomEditorY = findViewById<RelativeLayout>(ViewIds.bottomEditor).y
                editMessageHeight = findViewById<EditMessage>(ViewIds.edit_message).height
                findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).post {
                    recyclerY=findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).y
                    recyclerHeight=findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).height
                    findViewById<RelativeLayout>(ViewIds.parentActivityView).post {
                        keyboardPopup?.apply {
                            if (!isShowing && rootView.windowToken != null) {
                                setBackgroundDrawable(ColorDrawable(0))
                                showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the listener before dismissing stops any later height callback from reaching a
        // destroyed activity.
        keyboardPopup?.apply {
            listener = null
            dismiss()
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onCallServiceReady() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result closes this screen with RESULT_CANCELED when nothing was
        // collected yet. This includes the picker launched straight from onCreate.
        if (resultCode != RESULT_OK || data==null) {
            // Once files have been collected, a cancelled follow-up pick keeps the screen open
            // with what is already there.
            if (mReceivedFiles.isNotEmpty()) return
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        when (requestCode) {
            233 -> {

                if (data.hasExtra("SHARE_FILE_URI")) {
                    val files =
                        data.getParcelableArrayListExtra<Uri>("SHARE_FILE_URI")!!
                    handleSharedUris(files)
                } else {
                    // The previous photo selection is taken out of both lists before the new one
                    // is added, so a repeat pick replaces the photos while documents and shared
                    // items stay.
                    pendingFiles.removeAll(selectedPhotos)
                    mReceivedFiles.removeAll(selectedPhotos)
                    selectedPhotos.clear()
                    if (data.hasExtra("SELECTED_PHOTOS"))
                        selectedPhotos.addAll(data.getParcelableArrayListExtra<h.a.p.d>("SELECTED_PHOTOS")!!)

                    // Photos past the tenth are dropped after the warning; with 12 returned, items
                    // 10 and 11 are removed and 10 remain.
                    if (selectedPhotos.size > 10) {
                        showTextToastOnUiThread(
                            resources.getString(
                                R.string.main_max_message_forward_error,
                                10
                            ), Toast.LENGTH_LONG
                        )
                        selectedPhotos.subList(10,selectedPhotos.size).clear()
                    }
                    pendingFiles.addAll(selectedPhotos)
                    mReceivedFiles.addAll(selectedPhotos)
                    // If nothing is left after the replacement, for example when every photo was
                    // deselected and nothing else was kept, the screen closes as cancelled.
                    if (mReceivedFiles.isEmpty()) {
                        setResult(RESULT_CANCELED)
                        finish()
                        return
                    }
                }
            }

            234 -> {

                // A returned document URI goes back to the caller at once as DATA_URI, with no
                // preview.
                val uri = data.data
                if (uri != null) {
                    val intent = Intent()
                    intent.putExtra("DATA_URI", uri)
                    setResult(RESULT_OK, intent)
                    finish()
                    return
                }
                if(selectedDocs.size>10){
                    showTextToastOnUiThread(
                        resources.getString(
                            R.string.main_max_message_forward_error,
                            10
                        ), Toast.LENGTH_LONG
                    )
                    selectedDocs.subList(10,selectedDocs.size).clear()
                }

                // Documents skip the preview and are delivered straight away through sendBtnClick.
                mReceivedFiles.addAll(selectedDocs)
                sendBtnClick(null)
            }
        }
        // Rebinds the pager and the thumbnails to the updated pendingFiles list.
        showPreviews(pendingFiles)
    }

    /**
     * Trims the list to 10 in place (a list of 13 loses its last three), then turns each URI into
     * a media item. Content URIs get their mime type from the content resolver and other URIs from
     * their file extension. Only the part before the slash picks the branch, so "image/png" yields
     * "image" and the value 0, while a null type becomes an empty string and the value 4.
     */
    fun handleSharedUris(files: ArrayList<Uri>) {
        if(files.size>10){
            showTextToastOnUiThread(
                resources.getString(
                    R.string.main_max_message_forward_error,
                    10
                ), Toast.LENGTH_LONG
            )
            files.subList(10,files.size).clear()
        }
        selectedUris.addAll(files)
        try {

            files.apply {
                forEach { uri ->
                    val mimeType: String?
                    mimeType = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                        contentResolver.getType(uri)
                    } else {
                        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
                    }
                    var mediaType = mimeType ?: ""
                    val index = mediaType.indexOf("/")
                    if (index > 0) {
                        mediaType = mediaType.substring(0, index)
                    }

                    // The result of h.a.q.g.e on the top-level type picks between the two item
                    // classes. Only h.a.p.d items are added to pendingFiles below, so only they
                    // are previewed; every item goes to mReceivedFiles.
                    val mediaItem =
                        if (h.a.q.g.e(mediaType)) h.a.p.d() else h.a.p.b()
                    mediaItem.v = uri
                    // application types are matched on the full mime type
                    mediaItem.o = when {
                        mediaType.isBlank()->4
                        mediaType == "video" -> 1
                        mediaType == "image" -> 0
                        mediaType == "audio" -> 10
                        mimeType == "application/pdf" -> 3
                        mediaType == "text" -> 4
                        mimeType == "application/zip" || mimeType == "application/rar" -> 9
                        mimeType == "application/msword" ||
                                mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> 6
                        mimeType == "application/vnd.ms-excel" ||
                                mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> 8
                        mimeType == "application/vnd.ms-powerpoint" ||
                                mimeType == "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> 7
                        else -> 4
                    }

                    h.a.q.g.e(mediaType)

                    // Called before the item is stored, so that when the resolver returns a row,
                    // its name and extension fields are already filled in.
                    loadFileInfo(uri, mediaItem)
                    if(mediaItem is h.a.p.d)
                        pendingFiles.add(mediaItem)
                    mReceivedFiles.add(mediaItem)
                }
            }
            mReceivedFiles.size
            pendingFiles.size
            // If no shared file produced a preview item, there is nothing to show, so the files go
            // out at once; otherwise the preview is built.
            if(mReceivedFiles.size>0 && pendingFiles.size==0)
                sendBtnClick(null)
            else
                showPreviews(pendingFiles)
        } catch (ex: Exception) {
            // A failure on any URI stops the loop. Items added before it stay in both lists, and
            // no preview is built for them here.
            runOnUiThread {
                showTextToast("Unable to read the file", Toast.LENGTH_SHORT)
            }
            timber.log.Timber.e(ex)
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }

    /**
     * A thumbnail tap goes through the same path as a swipe, so the pager, the strip and the
     * player state stay in step.
     */
    override fun onItemClick(position: Int) {
        onPageSelected(position)
    }

    /**
     * Reads the first row of the resolver query. A missing DISPLAY_NAME column gives index -1;
     * getString then throws, the error is logged and the name stays empty. The extension is the
     * text after the last dot, upper-cased, so "scan.v2.pdf" gives "PDF", and a name with no dot
     * leaves it empty. A blank name is replaced by the result of k.a0.a0.H1. With a null cursor or
     * no row, nothing is set.
     */
    fun loadFileInfo(uri: Uri, mediaItem: h.a.p.a) {
        contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {

                var displayName = ""
                var size =""
                var extension = ""
                try {

                    val nameIndex: Int =
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    displayName = cursor.getString(nameIndex)

                    val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (!cursor.isNull(sizeIndex)) {
                         size = cursor.getString(sizeIndex)
                    } else {
                        size = "Unknown"
                    }
                } catch (e: java.lang.Exception) {
                    timber.log.Timber.e(
                        e.toString()
                    )
                }

                mediaItem.q = displayName

                if (displayName.contains(".")) {
                    extension = displayName.substring(
                        displayName.lastIndexOf(".") + 1,
                        displayName.length
                    )
                    extension = extension.uppercase()
                }

                mediaItem.s = extension

                if (displayName.isBlank()){
                    mediaItem.q = k.a0.a0.H1(this, uri, mediaItem.r)
                }

                "Display Name: $displayName | size $size | extension ${mediaItem.s} | uri $uri | path ${mediaItem.r}"

            }
        }

    }

    /**
     * show preview or thumbnail in Preview Activity Screen
     */
    fun showPreviews(pendingFiles: ArrayList<h.a.p.a>) {
        // Makes the strip and the editor visible, and points the pager at the given list, which is
        // the same list the callers keep adding to.
        findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.bottomEditor).visibility = View.VISIBLE
        pagerAdapter.data = pendingFiles

        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).adapter = pagerAdapter
        // Removing the listener before adding it keeps a single registration when showPreviews
        // runs more than once.
        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).removeOnPageChangeListener(this)
        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).addOnPageChangeListener(this)
        val position = 0
        // Each call starts again at the first page.
        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).setCurrentItem(position, true)

        // A new strip adapter is made on each call; onPageSelected always works on whichever one
        // is current.
        recyclerAdapter = UploadPreviewAdapter(pendingFiles, this)
        findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).adapter = recyclerAdapter
        recyclerAdapter.listener = this

    }


    /**
     * Moves the strip and the pager to the chosen index, marks it selected and redraws the strip,
     * then pauses the player of the page being left. Fragments are looked up by key, so a page
     * with no stored fragment or no player is skipped.
     */
    override fun onPageSelected(positionClicked: Int) {
        findViewById<RecyclerView>(ViewIds.uploadPreviewRecyclerView).scrollToPosition(
            positionClicked
        )
        recyclerAdapter.selectedPosition = positionClicked
        findViewById<ViewPager>(ViewIds.uploadPreviewerPager).currentItem =
            positionClicked
        recyclerAdapter.notifyDataSetChanged()
        // pause the player of the previously shown page
        pagerAdapter.fragments.apply {
            this[currentPosition]?.player?.playWhenReady = false
        }
        currentPosition = positionClicked
    }


    /**
     * add more media
     */
     fun addMore(view: View) {
        pickMoreFiles()
    }

    fun pickMoreFiles(){
        var maxCount = 10;
        // Counts what is already chosen as the larger of documents plus photos and mReceivedFiles,
        // which also holds shared items. With 2 photos and 3 documents the count is 5, and the
        // picker gets 10 - 5 + 2 = 7, because the photos handed back to it count inside its own
        // limit.
        var selectedFilesCount = maxOf(selectedDocs.size + selectedPhotos.size, mReceivedFiles.size)
        // The count handed to the picker is 10 minus the items already chosen outside the picker's
        // own selection. For example, 3 documents leave 7.
        var remainingImagesCount = maxCount - selectedFilesCount + selectedPhotos.size

        // The picker opens only while the combined count is below 10.
        if (selectedFilesCount>=maxCount){
            Toast.makeText(this, "Cannot select more than 10 items", Toast.LENGTH_SHORT).show();
        }else {

            val intent = Intent(this, FilePickerActivity::class.java)

            val bundle = Bundle()

            // reset the picker state and set the max count
            h.a.d.d.clear()
            h.a.d.c.clear()
            h.a.d.e.clear()
            h.a.d.a = -1
            h.a.d.a = remainingImagesCount
            bundle.putParcelableArrayList(
                "SELECTED_PHOTOS",
                selectedPhotos
            )
            h.a.d.f = R.style.FilePickerTheme
            h.a.d.g_3 = getString(R.string.select_photo_text)
            h.a.d.j = true
            h.a.d.h_3 = false
            h.a.d.l = true
            h.a.d.k = h.a.q.h_2.UNSPECIFIED
            bundle.putInt(
                "EXTRA_PICKER_TYPE",
                17
            )

            // On Android 6 and later without permission to read storage, only the rationale toast
            // is shown; no permission request is made here, so the picker does not open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat
                    .checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(
                    this,
                    resources
                        .getString(droidninja.filepicker.R.string.permission_filepicker_rationale),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Open the Actual File Picker
                h.a.d.m = applicationContext.packageName + ".droidninja.filepicker.provider"
                intent.putExtras(bundle)
                startActivityForResult(intent, 233)
            }
        }
    }

    /**
     * disable previous players, set caption to file
     */
    fun sendBtnClick(view: View?){

        // Every stored page player is released first, since the activity finishes on every path
        // below.
        pagerAdapter.fragments.apply {
            this.forEach { it.value.releasePlayer() }
        }

        // set caption to the last file
        if (pendingFiles.isNotEmpty()) {
            // The trimmed editor text is stored on the last previewable item only; with no
            // previewable items, the text is not attached to anything.
            pendingFiles[pendingFiles.size - 1].t =
                findViewById<EditMessage>(ViewIds.edit_message).text.toString().trim()
        }

        // Launches that were not shares return the whole mReceivedFiles list to the caller under
        // DATA.
        if(!intent.hasExtra("SHARE_FILE_URI")){
            val intent = Intent()
            intent.putExtra("DATA", mReceivedFiles)
            setResult(RESULT_OK, intent)
            finish()
            return
        }


        if (intent.hasExtra(("BUNDLE_CONVERSATION_LIST"))) {
            val conversationList =
                intent.getStringArrayListExtra(("BUNDLE_CONVERSATION_LIST"))!!
            val activityIntent: Intent
            // A single target opens its chat directly with the files. A conversation found with
            // mode 1 opens the group chat, and any other result, including none found, opens the
            // private chat.
            if (conversationList.size == 1) {
                val conversation =
                    mPresenter.messageService.findConversation(conversationList[0])
                if (conversation != null && conversation.mode == 1) {
                    activityIntent = Intent(this, GroupChatActivity::class.java)
                } else {
                    activityIntent = Intent(
                        this,
                        PrivateChatActivity::class.java
                    )
                }
                activityIntent.putExtra("BUNDLE_CONVERSATION", conversationList[0])
                activityIntent.putExtra("DATA",  mReceivedFiles)
            } else {
                // For several targets, the presenter sends the files to all of them and then the
                // main screen opens.
                mPresenter.sendConversations(conversationList, mReceivedFiles)
                activityIntent = Intent(this, MainActivity::class.java)
            }
            startActivity(activityIntent)
        } else if (intent.hasExtra(("BUNDLE_CONVERSATION"))) {
            val conversationList =
                arrayListOf(intent.getStringExtra(("BUNDLE_CONVERSATION"))!!)
            val activityIntent: Intent
            if (conversationList.size == 1) {
                activityIntent = Intent(
                    this,
                    PrivateChatActivity::class.java
                )
                activityIntent.putExtra("BUNDLE_CONVERSATION", conversationList[0])
                activityIntent.putExtra("DATA", mReceivedFiles)
            } else {
                mPresenter.sendConversations(conversationList, mReceivedFiles)
                activityIntent = Intent(this, MainActivity::class.java)
            }
            startActivity(activityIntent)
        }
        // Reached after any share, including one with neither conversation extra, which simply
        // closes the screen.
        finish()

    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home is routed through the back dispatcher; the call to super still follows.
            onBackPressedDispatcher.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Keyboard changes reach this activity only while it is resumed.
        keyboardPopup?.listener = null
    }

    override fun onResume() {
        super.onResume()
        keyboardPopup?.listener = this
    }

    /**
     * Repositions the bottom editor from the layout baselines. When a 300 px keyboard opens with
     * one preview and no earlier negative change, newY is bottomEditorY + recyclerHeight - 300. A
     * change of -300 instead sets scrollingUp and savedScrollDistance to 300, and that same 300
     * then yields bottomEditorY.
     */
    override fun onKeyboardChanged(heightChange: Int, isPortrait: Int) {
        if (isFinishing) return
        var newY = bottomEditorY
        val keyboardHeight = Math.abs(heightChange)
        if (heightChange < 0) {
            scrollingUp = true
            savedScrollDistance = keyboardHeight
        }
        if (keyboardHeight == 0) {
            // With the keyboard closed, the editor moves up by however much the message box has
            // grown since it was measured; a box 40 px taller moves it up 40 px.
            if(findViewById<EditMessage>(ViewIds.edit_message).height != editMessageHeight){
                newY += editMessageHeight - findViewById<EditMessage>(ViewIds.edit_message).height
            }

            val heightPixels = resources.displayMetrics.heightPixels
        } else {
            newY = when {
                // With more than one preview, positions are taken from the strip's y instead of
                // the editor's.
                pendingFiles.size>1 && scrollingUp && keyboardHeight != savedScrollDistance -> (recyclerY - (keyboardHeight + savedScrollDistance))
                pendingFiles.size>1 && scrollingUp  -> bottomEditorY
                pendingFiles.size>1  -> (recyclerY - keyboardHeight)
                scrollingUp && keyboardHeight != savedScrollDistance -> (bottomEditorY - (keyboardHeight + savedScrollDistance))
                scrollingUp  -> bottomEditorY
                else -> bottomEditorY + recyclerHeight - keyboardHeight
            }

            // The same growth adjustment applies while the keyboard is open.
            if(findViewById<EditMessage>(ViewIds.edit_message).height != editMessageHeight){
                newY -= findViewById<EditMessage>(ViewIds.edit_message).height- editMessageHeight
            }


        }

        // A zero result leaves the editor where it is.
        if(newY!=0f) {
            findViewById<RelativeLayout>(ViewIds.bottomEditor).y = newY
            findViewById<RelativeLayout>(ViewIds.bottomEditor)
                .requestLayout()
        }
    }

}
