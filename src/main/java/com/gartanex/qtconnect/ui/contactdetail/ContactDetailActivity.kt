/*
 * Shows the details of the contact behind the conversation whose uuid arrives in the intent extra
 * "BUNDLE_CONVERSATION". onCreate injects the presenter through Dagger and sets up the toolbar and
 * the horizontal media strip. onStart then looks up the conversation and its media, stores both on
 * the presenter and passes them back through the ContactDetailView callbacks. The share, delete,
 * call and chat handlers read the contact and conversation the presenter holds, so they rely on
 * that state having been filled in first. Every callback that touches views hops to the UI thread
 * first.
 */
package com.gartanex.qtconnect.ui.contactdetail

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.services.QTConnectService
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity

import de.hdodenhof.circleimageview.CircleImageView

import app.contact.detail.ContactDetailModule
import app.contact.detail.ContactDetailPresenter
import app.contact.detail.ContactDetailView
import app.contact.detail.DaggerContactDetailComponent
import app.contact.detail.DismissClickListener
import app.contact.detail.LoadProfileCoroutine
import app.contact.detail.ShareContactListener
import app.group.details.MediaGalleryActivity
import app.eventbus.AppUtils
import app.ui.widget.FileIconUtils

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.toast

/**
 * Inherits the gallery grid from MediaGalleryActivity and implements ContactDetailView so the
 * presenter can call back into this screen.
 */
class ContactDetailActivity : MediaGalleryActivity(), ContactDetailView {

    /**
     * Starts null and is set from conversation.loadContact() in showConversation; the edit button
     * sends whatever value it holds at click time.
     */
    var contact: Contact? = null

    /**
     * UI-side copy of the shown conversation; the mute switch uses only its uuid to fetch a fresh
     * record.
     */
    private var conversation: Conversation? = null
    /**
     * Filled by inject() in onCreate; any use before that throws because it is lateinit.
     */
    @Inject
    lateinit var mPresenter: ContactDetailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_detail)
        val appComponent = (application as QTConnectApp).appComponent
        // This must run before anything reads mPresenter, which includes onStart and every click
        // handler below.
        DaggerContactDetailComponent.builder()
                .appComponent(appComponent)
                .contactDetailModule(ContactDetailModule(this, this))
                .build()
                .inject(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeButtonEnabled(true)
        }

        // Media thumbnails scroll horizontally, and fixed size skips relayout of the list itself
        // when its items change.
        findViewById<RecyclerView>(R.id.mediaRecycler).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.mediaRecycler).setHasFixedSize(true)
        ///disable collapsing state in CollapsingToolbarLayout for this activity
        val params = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                .layoutParams as AppBarLayout.LayoutParams /*cast the layoutParams as AppBarLayout.LayoutParams*/
        params.scrollFlags = 0 /*clear the scroll flags: AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL*/
        // Assigning the params back to the view applies the cleared flags; only changing the
        // params object does not request a new layout.
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).layoutParams = params
        // The edit button is made visible in showConversation only when a contact loaded, so here
        // contact is normally non-null.
        findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
            val intent = Intent(this@ContactDetailActivity, AddContactActivity::class.java)
            intent.action = "edit_contact"
            intent.putExtra("data", contact)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        if (!isDestroyed) {
            com.bumptech.glide.Glide.with(this).pauseRequests()
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the conversation and its media are
        // reloaded on every return; nothing loads without the extra.
        if (intent.hasExtra("BUNDLE_CONVERSATION")) {
            // Handler() binds to the current (main) looper, so this posted work runs after onStart
            // returns but still on the main thread, including the lookups.
            Handler().post({
                // load the conversation and its media files, then refresh the contact in the background
                val presenter = mPresenter
                // This throws if the extra is present but holds null.
                val conversationUUID = intent.getStringExtra("BUNDLE_CONVERSATION")!!
                val conversation = presenter.messageService.findConversationByUuid(conversationUUID)
                presenter.conversation = conversation
                presenter.view.showConversation(conversation)
                presenter.messages = ArrayList()
                val mediaList = presenter.conversationRepository.getMediaFiles(presenter.conversation)
                presenter.messages = mediaList
                presenter.view.showMedia(mediaList)
                // Only the profile refresh moves to an IO coroutine, and only when the presenter
                // already has a contact.
                presenter.contact?.also { c ->
                    CoroutineScope(Dispatchers.IO).launch { LoadProfileCoroutine(presenter, c, null).invokeSuspend(Unit) }
                }
            })
        }
    }

    /**
     * Takes a View so it can be used as a click handler, and delegates to the gallery grid from
     * the superclass.
     */
    fun openGallery(view: View) {
        super.openGridView(view)
    }

    /**
     * Does nothing if the presenter has no contact or if the share intent comes back null;
     * otherwise startIntent wraps the intent in a chooser.
     */
    fun performShare(view: View) {
        mPresenter.contact?.also { c ->
            AppUtils.buildContactShareIntent(c.qtPin, c.displayName)?.also { intent ->
                mPresenter.view.startIntent(intent)
            }
        }
    }

    /**
     * All work runs on the UI thread, so the presenter may call this from any thread.
     */
    override fun showConversation(conversation: Conversation) {
        runOnUiThread({
            this.conversation = conversation
            // The checked state is set before this call's listener is attached, so showing the
            // stored value does not save it again.
            findViewById<Switch>(R.id.switchMuteNotification).isChecked =
                    conversation.isMute
            findViewById<Switch>(R.id.switchMuteNotification).setOnCheckedChangeListener(
                    { _, isChecked ->
                        if (this.conversation != null) {
                            // The mute flag is written to a record fetched fresh by uuid, not to
                            // the held copy, then refreshChats lets the chat lists pick up the new
                            // state; a toast appears only when muting.
                            val conversation = QTConnectService.getInstance().messageService.findConversationByUuid(this.conversation!!.uuid)
                            if (conversation != null) {
                                conversation.isMute = isChecked
                                conversation.save()
                                QTConnectService.getInstance().messageService.refreshChats()
                                if (conversation.isMute) {
                                    toast("Conversation is muted")
                                }
                            }
                        }
                    })
            val displayName: String? = conversation.resolveDisplayName()
            findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = displayName
            contact = conversation.loadContact()
            if (contact != null) {
                findViewById<ImageView>(R.id.btnEdit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNumber).text = contact!!.getFullQtPin()
                // With a peerName P and an organizationName O the label reads "P \nO" on two
                // lines; with an empty organization it shows just P.
                findViewById<TextView>(R.id.tvActualName).text = if (contact!!.organizationName.isNotEmpty())
                    "${contact!!.peerName} \n${contact!!.organizationName}" else contact!!.peerName

                // The delete row is hidden both for a contact already marked deleted and when no
                // contact loaded.
                if (contact!!.isDeleted) {
                    findViewById<RelativeLayout>(R.id.rlDelete).visibility = View.GONE
                }
                loadProfileImage(this, contact!!)
            } else {
                findViewById<RelativeLayout>(R.id.rlDelete).visibility = View.GONE
            }
        })
    }

    override fun showErrorMessage(resId: Int) {
        runOnUiThread({ showResourceToast(resId, Toast.LENGTH_SHORT) })
    }

    override fun openContactProfile(contact: Contact) {
        runOnUiThread({
            loadProfileImage(this, contact)
        })
    }

    /**
     * Shows a confirmation with the contact's name rendered from HTML; YES goes to
     * ShareContactListener and NO only dismisses. No dialog appears when the presenter has no
     * contact.
     */
    fun deleteContact(view: View) {
        mPresenter.contact?.also { contact ->

            val dialogBuilder = AlertDialog.Builder(this)

            dialogBuilder.setMessage(AppUtils.fromHtml(getString(R.string.main_contact_delete_msg, contact.displayName)))
                    .setPositiveButton("YES", ShareContactListener(this))
                    .setNegativeButton("NO", DismissClickListener.INSTANCE)
            val alert = dialogBuilder.create()
            alert.show()
        }
    }

    override fun startIntent(mShareIntent: Intent) {
        startActivity(Intent.createChooser(mShareIntent,
                resources.getString(R.string.share_using)))
    }

    override fun onCallServiceReady() {
    }












    /**
     * Returns silently when checkAudioPermission() is false.
     */
    fun moveToCall(v: View) {
        if (!checkAudioPermission()) return
        val presenter = mPresenter
        // only a contact that can be reached is called, any failure is reported as a call error
        try {
            // A contact that loads and is in the roster goes to showContactDetails and the method
            // returns. A missing or off-roster contact falls through to the not-found error, and
            // any Exception from the lookups becomes error_unable_to_call.
            if (presenter.conversation.loadContact() != null) {
                val contact = presenter.conversation.loadContact()!!
                if (contact.isInRoster) {
                    presenter.view.showContactDetails(presenter.conversation.loadContact()!!)
                    return
                }
            }
            presenter.view.showErrorMessage(R.string.main_error_contact_not_found)
        } catch (e: Exception) {
            presenter.view.showErrorMessage(R.string.error_unable_to_call)
        }
    }

    /**
     * Opens the private chat for the same conversation uuid with call time 0 and an empty
     * "qtconnect_call", then finishes so Back does not return here.
     */
    fun moveToChat(v: View) {
        val intent = Intent(this, PrivateChatActivity::class.java)
        intent.putExtra("BUNDLE_CONVERSATION", getIntent().getStringExtra("BUNDLE_CONVERSATION"))
        intent.putExtra("BUNDLE_CALL_TIME", 0L)
        intent.putExtra("qtconnect_call", "")
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * Static helper so callbacks can pass the activity in. The memory cache is skipped so a
         * changed picture is fetched again, and the contact's letter icon serves as both
         * placeholder and error image.
         */
        fun loadProfileImage(activity: ContactDetailActivity, contact: Contact) {
            com.bumptech.glide.Glide.with(activity)
                    .load(contact.profileImageUrl)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .placeholder(FileIconUtils.getLetterIcon(contact.initial))
                    .error(FileIconUtils.getLetterIcon(contact.initial))
                    .into(activity.findViewById<CircleImageView>(R.id.imgProfile))
        }
    }


}
