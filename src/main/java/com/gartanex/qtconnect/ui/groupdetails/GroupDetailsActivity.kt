/*
 * Shows one group's details and lets the user act on its members. onCreate wires a
 * GroupDetailsPresenter, onStart loads the metadata by the BUNDLE_CONVERSATION extra, and the
 * GroupDetailsView callbacks draw the result. Member actions (make admin, remove, cancel invite,
 * exit, delete) post a GroupCreateEvent on GroupDataService.eventBus and then show a progress or
 * countdown dialog. Result codes arrive in showStringResource, which closes those dialogs, cancels
 * the timer and either reloads or shows an error. Shared state is progressDialog, alertDialog,
 * countDownTimer and isCountingDown, plus tags on the exit views that ExitUpgradeClickListener
 * reads.
 */
package com.gartanex.qtconnect.ui.groupdetails

import android.app.Activity
import android.app.ProgressDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel
import com.gartanex.qtconnect.services.GroupDataService
import com.gartanex.qtconnect.services.QTConnectService
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity

import app.eventbus.AppUtils
import app.eventbus.AppConfig
import app.eventbus.EventBus
import app.eventbus.formatRelativeDate
import app.ui.widget.FileIconUtils
import app.group.details.CloneGroupCapture
import app.group.details.CloneGroupDialogAction
import app.group.details.DismissDialogAction
import app.group.details.GroupDetailsPresenter
import app.group.details.GroupDetailsView
import app.group.details.MediaGalleryActivity
import app.group.details.NegativeButtonAction
import app.group.details.ParticipantsAdapter
import app.group.details.ProcessTimer
import app.group.details.QrCodeCallback
import app.service.CancelInviteTask
import app.service.GroupMetaUpdateRunnable
import app.service.GroupDetailLoader
import app.service.GroupCreateEvent
import app.service.AdminPromotion
import app.service.GroupKeyUpdateTask
import app.service.GroupDetailSyncTask
import w.b.a.a

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.toast

class GroupDetailsActivity : MediaGalleryActivity(), GroupDetailsView {

    /**
     * Created in onCreate before any listener or adapter that reads it. onResume and onPause
     * attach and detach it as the group service listener.
     */
    lateinit var mPresenter: GroupDetailsPresenter

    /**
     * Holds participants, the shown list, and allParticipants. showGroupDetail and
     * onActivityResult build the participant count label from the current size of participants.
     */
    lateinit var mParticipantsAdapter: ParticipantsAdapter
    /**
     * Progress dialog of the latest remove, exit or delete request. showStringResource dismisses
     * it when a result for this group arrives.
     */
    @JvmField var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    @JvmField var groupDetail: GroupDetail? = null
    /**
     * Holds the timer of whichever request started last, either the 60 second make-admin countdown
     * or a ProcessTimer. Only that timer can be cancelled through this field.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * True while the make-admin countdown ticks and false once it finishes; showStringResource
     * cancels countDownTimer only when this is true. Volatile so that a write is seen by the next
     * read on any thread.
     */
    @Volatile
    @JvmField var isCountingDown = false
    /**
     * Tag put on tvGroupExitText when the user is the only admin. ExitUpgradeClickListener
     * compares against it to pick the delete dialog over the exit dialog.
     */
    val deleteTag = "Admin_delete"
    /**
     * Request codes given to CloneGroupCapture through showConfirmDialog: 1 recovers the group, 2
     * clones it. They differ from 100 and 101, which onActivityResult handles.
     */
    private val recoverGroupRequestCode = 1
    @JvmField val cloneGroupRequestCode = 2

    /**
     * Flag 0 opens a private chat and every other value opens a group chat. Both pass uuid under
     * BUNDLE_CONVERSATION and a call time of 0.
     */
    override fun showMessage(uuid: String, flag: Int) {
        if (flag == 0) { /* private chat */
            startActivity(Intent(this, PrivateChatActivity::class.java).putExtra("BUNDLE_CONVERSATION", uuid).putExtra("BUNDLE_CALL_TIME", 0L))
        } else { /* group chat */
            startActivity(Intent(this, GroupChatActivity::class.java).putExtra("BUNDLE_CONVERSATION", uuid).putExtra("BUNDLE_CALL_TIME", 0L))
        }
    }

    /**
     * Opens AddContactActivity with qtPin under add_contact_qt_pin.
     */
    override fun showError(qtPin: String) {
        startActivity(Intent(this, AddContactActivity::class.java).apply {
            putExtra("add_contact_qt_pin", qtPin)
        })
    }

    /**
     * Make-admin flow: posts AdminPromotion for this participant, then shows a dialog that back or
     * an outside touch cannot dismiss, while a 60 second countdown runs on its neutral button. A
     * matching result under showStringResource code 2 closes it and cancels the timer; if time
     * runs out, onFinish reports an error. qtPin must be numeric and the group must be loaded, or
     * the toLong and !! calls throw. When offline, only a toast is shown.
     */
    override fun showParticipant(groupParticipant: GroupParticipantsDisplayModel) {
        if (Account.instance.status == Account.State.ONLINE) {
            val eventBus = GroupDataService.eventBus
            val qtPin = groupParticipant.qtPin!!.toLong()
            val detail = mPresenter.groupDetail!!
            val groupIdentityKey = detail.groupIdentityKey
            val runnable = GroupCreateEvent(groupIdentityKey, AdminPromotion(groupIdentityKey, qtPin))
            // At every post in this file, ensureStarted runs before handler is read.
            eventBus.ensureStarted()
            eventBus.handler.post(runnable)

            val builder = AlertDialog.Builder(this)
            builder.setTitle("Make admin").setMessage("Contact should be online to make group admin\n\nProcessing...").setCancelable(false)
                    .setNeutralButton(R.string.cancel) { _, _ ->
                        mPresenter.ensureGroupService()
                        countDownTimer?.cancel()
                    }
            alertDialog = builder.create()
            alertDialog!!.setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog: DialogInterface) {
                    val defaultButton: Button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL)
                    // Original label, captured once so that each tick formats from it and not from
                    // the previous tick's text.
                    val c = defaultButton.text

                    val timeoutMillis: Long = 60000
                    // Ticks every 100 ms, so the label is rewritten ten times a second even though
                    // its number changes once a second.
                    countDownTimer = object : CountDownTimer(timeoutMillis, 100) {
                        override fun onTick(millisUntilFinished: Long) {
                            isCountingDown = true
                            // Adds 1 to the whole seconds left. 59950 ms gives 59 + 1 and shows
                            // label (60); 900 ms gives 0 + 1 and shows (1), so the label never
                            // reads 0 while time remains.
                            defaultButton.text = String.format(
                                    Locale.getDefault(), "%s (%d)",
                                    c,
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1)
                        }

                        // Time ran out with no result: re-ensures the group service, shows an
                        // error, and dismisses the countdown dialog only when the activity is not
                        // finishing and the dialog is still showing.
                        override fun onFinish() {
                            isCountingDown = false
                            mPresenter.ensureGroupService()
                            showErrorDialog(this@GroupDetailsActivity, "Error in making member as admin")
                            if (!this@GroupDetailsActivity.isFinishing && dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }
                    }.start()
                }
            })
            alertDialog?.show()
        } else {
            showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
        }
    }

    /**
     * Runs on the UI thread, so the presenter may call it from any thread. A null group is shown
     * as one the user can only delete locally. Otherwise p sets the header, mute switch,
     * participant count, avatar, description, admin controls and the exit or delete action.
     */
    override fun showGroupDetail(p: GroupDetail?) {
        runOnUiThread {
            findViewById<View>(R.id.groupDetailsContent).visibility = View.VISIBLE
            findViewById<ContentLoadingProgressBar>(R.id.smallProgress).visibility = View.GONE
            if (p != null) {

                // The identity key is URL-safe Base64 and its bytes are hex-encoded. The hex is
                // passed with QrCodeCallback(this) to a started job, and its first 8 characters,
                // which are 4 bytes, label tvIdentityHex.
                val identityKeyHex = AppUtils.bytesToHex(AppUtils.decodeUrlSafeBase64(p.groupIdentityKey))
                e.j.c.a.b(e.j.c.a.a.b().apply {
                    a = identityKeyHex
                    d = 1f
                    b = 250
                }, QrCodeCallback(this)).start()
                findViewById<TextView>(R.id.tvIdentityHex).text = identityKeyHex.take(8)
                // Stored for the mute listener, the options menu and the clone action, which all
                // read this field rather than the presenter's copy.
                groupDetail = p

                val conversation =  QTConnectService.getInstance().messageService.findConversation(p.groupIdentityKey)

                // On the first call no listener is attached yet, so setting the stored mute state
                // saves nothing.
                findViewById<Switch>(R.id.switchMuteNotification).isChecked = conversation?.isMute == true
                // Looks the conversation up again by the group key that is current at toggle time,
                // saves the new mute flag and refreshes the chat list; only muting shows a toast.
                // With no loaded group or stored conversation, the toggle saves nothing.
                findViewById<Switch>(R.id.switchMuteNotification).setOnCheckedChangeListener { _, isMute ->
                    groupDetail?.let { detail ->
                        val conversation =  QTConnectService.getInstance()
                                .messageService
                                .findConversation(detail.groupIdentityKey)
                        conversation?.apply {
                            this.isMute = isMute
                            save()
                            QTConnectService.getInstance().messageService.refreshChats()
                            if (this.isMute) {
                                toast("Conversation is muted")
                            }
                        }
                    }
                }

                // The count comes from the adapter, so it reads 0 if showParticipants has not
                // filled it yet. The plural resource picks the word form by the locale's quantity
                // rules.
                val strPar: String = mParticipantsAdapter.participants.size.toString() +
                        " " + resources.getQuantityText(R.plurals.group_participants, mParticipantsAdapter.participants.size)
                findViewById<TextView>(R.id.tvGroupParticipantsCount).text = strPar

                // A null name leaves the toolbar title and the avatar as they were.
                p.name?.let { name ->
                    findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = name
                    if (name.isNotEmpty()) {
                        // Avatar letters: all whitespace is removed and the first two characters
                        // are kept. 'My Team' becomes 'MyTeam' and then 'My', while 'A' stays 'A'.
                        val pattern = Pattern.compile("\\s+")
                        // Remove all white spaces
                        val matcher = pattern.matcher(name)

                        var nName = matcher.replaceAll("")

                        nName = if (nName.length >= 2) {
                            nName.substring(0, 2)
                        } else {
                            nName.substring(0, 1)
                        }

                        val letterDrawable = FileIconUtils.getLetterIcon(nName)
                        findViewById<ImageView>(R.id.imgProfile).setImageDrawable(letterDrawable)
                    } else {
                        val letterDrawable = FileIconUtils.getLetterIcon("")
                        findViewById<ImageView>(R.id.imgProfile).setImageDrawable(letterDrawable)
                    }
                }

                val isAdmin = p.isOwnAdmin

                // A description is shown with its header. Without one, admins see only the add
                // prompt and other members see none of the three views.
                if (!p.description.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tvAddGroupDescription).visibility = View.GONE
                    findViewById<TextView>(R.id.tvGroupDescription).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGroupDescriptionHeader).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvGroupDescription).text = p.description
                } else {
                    if (isAdmin) {
                        findViewById<TextView>(R.id.tvAddGroupDescription).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvGroupDescription).visibility = View.GONE
                        findViewById<TextView>(R.id.tvGroupDescriptionHeader).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.tvGroupDescription).visibility = View.GONE
                        findViewById<TextView>(R.id.tvGroupDescriptionHeader).visibility = View.GONE
                        findViewById<TextView>(R.id.tvAddGroupDescription).visibility = View.GONE
                    }
                }

                findViewById<TextView>(R.id.tvGroupInfo).text =
                        String.format("Created at ${formatRelativeDate(this, p.creationTime, true)}")
                // Adding participants needs admin rights and a status other than -4; otherwise the
                // add row and the edit-description button are hidden.
                if (isAdmin && p.status != -4) {
                    findViewById<ConstraintLayout>(R.id.groupAddParticipants).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.groupAddParticipants).visibility = View.GONE
                    findViewById<ImageButton>(R.id.ivEditGroupDescription).visibility = View.GONE
                }
                mParticipantsAdapter.isCurrentUserAdmin = isAdmin
                val adminCount = p.admins.size
                // Locked only when the group has exactly 5 admins. The adapter gets this together
                // with isCurrentUserAdmin.
                mParticipantsAdapter.isGroupLocked = adminCount == 5

                // A negative status hides exit, add and description editing. The edit button is
                // then shown again for an own admin, since the last visibility write wins.
                if (p.status >= 0) {
                    findViewById<ConstraintLayout>(R.id.groupExit).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.groupExit).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.groupAddParticipants).visibility = View.GONE
                    findViewById<ImageButton>(R.id.ivEditGroupDescription).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAddGroupDescription).visibility = View.GONE
                    if (p.isOwnAdmin)
                        findViewById<ImageButton>(R.id.ivEditGroupDescription).visibility = View.VISIBLE
                }

                // Exit state for a member still in the group: a sole admin gets delete with
                // deleteTag, a non-admin gets exit with no tag, and an admin among several admins
                // gets no exit row. For example, 1 admin who is the user gives delete, while 3
                // admins including the user hide the row. An exited user, or a missing own
                // participant, gets the local delete tagged -4.
                if (!p.isExited && p.ownParticipant != null) {
                    if ((adminCount == 1) || !isAdmin) {
                        findViewById<TextView>(R.id.tvGroupExitMessage).visibility = View.GONE
                        findViewById<ImageButton>(R.id.ivExitGroup).setImageResource(R.drawable.ic_exit_to_app_black_24dp)

                        if (isAdmin) {
                            findViewById<TextView>(R.id.tvGroupExitText).setText(R.string.delete_group)
                            findViewById<TextView>(R.id.tvGroupExitText).tag = deleteTag
                            findViewById<ConstraintLayout>(R.id.groupExit).tag = ""
                        } else {
                            // Replaces any -4 or delete tag from an earlier call, so a click opens
                            // the exit dialog instead of deleting.
                            findViewById<ConstraintLayout>(R.id.groupExit).tag = ""
                            findViewById<TextView>(R.id.tvGroupExitText).setText(R.string.exit_group)
                            findViewById<TextView>(R.id.tvGroupExitText).tag = null
                        }
                    } else {
                        // Runs after the status check above, so it hides the exit row even if that
                        // check made it visible.
                        findViewById<TextView>(R.id.tvGroupExitMessage).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.groupExit).visibility = View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.tvGroupExitMessage).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.groupExit).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.groupExit).tag = -4
                    findViewById<ImageButton>(R.id.ivExitGroup).setImageResource(R.drawable.ic_delete)
                    findViewById<TextView>(R.id.tvGroupExitText).setText(R.string.delete_group)
                }

                // The upgrade button is hidden whenever a group is shown; the null path below
                // leaves it untouched.
                val upgradeButton = findViewById<Button>(R.id.btnGroupUpgrade)
                upgradeButton.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvGroupExitMessage).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.groupExit).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.groupExit).tag = -4
                findViewById<ImageButton>(R.id.ivExitGroup).setImageResource(R.drawable.ic_delete)
                findViewById<TextView>(R.id.tvGroupExitText).setText(R.string.delete_group)
            }
        }
    }

    /**
     * Removal request from a participant row: shows a progress dialog that cannot be cancelled,
     * starts a 40 second ProcessTimer ticking each second, then posts GroupDetailSyncTask for the
     * participant's pin. The matching result code in showStringResource closes the dialog. When
     * offline, only a toast is shown.
     */
    override fun showParticipantUpdate(groupParticipant: GroupParticipantsDisplayModel) {
        if (Account.instance.status == Account.State.ONLINE) {
            progressDialog = indeterminateProgressDialog("Removing...")
            progressDialog!!.setCancelable(false)
            progressDialog?.show()
            countDownTimer = ProcessTimer(this, 40000, 1000).start()

            val eventBus = GroupDataService.eventBus
            val qtPin = groupParticipant.qtPin!!.toLong()
            val detail = mPresenter.groupDetail!!
            val groupIdentityKey = detail.groupIdentityKey
            val runnable = GroupCreateEvent(groupIdentityKey, GroupDetailSyncTask(qtPin, detail))
            eventBus.ensureStarted()
            eventBus.handler.post(runnable)
        } else {
            showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
        }
    }

    /**
     * One confirm dialog serves both menu actions. The handler given with the android yes label
     * runs CloneGroupDialogAction on a CloneGroupCapture of requestCode and this activity, so
     * recover (1) and clone (2) share it. The handler given with the no label runs
     * DismissDialogAction.
     */
    fun showConfirmDialog(message: String, requestCode: Int) {
        alert(message) {
            val builder: a<DialogInterface> = this
            builder.d(builder.c.getString(android.R.string.yes)) {
                CloneGroupDialogAction(CloneGroupCapture(requestCode, this@GroupDetailsActivity)).invoke(it)
            }
            builder.b(builder.c.getString(android.R.string.no)) { DismissDialogAction.INSTANCE.invoke(it) }
        }.show()
    }

    /**
     * Does not switch to the UI thread, so callers must already be on it. An empty list hides the
     * participants section and leaves the adapter's lists as they were.
     */
    override fun showParticipants(participants: MutableList<GroupParticipantsDisplayModel>) {
        if (participants.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.groupParticipants).visibility = View.VISIBLE
            mParticipantsAdapter.participants.clear()
            // allParticipants is replaced while holding its own monitor, so code that synchronizes
            // on it never sees it half-filled.
            synchronized(mParticipantsAdapter.allParticipants) {
                mParticipantsAdapter.allParticipants.clear()
                mParticipantsAdapter.allParticipants.addAll(participants)
            }
            mParticipantsAdapter.participants.addAll(participants)
            mParticipantsAdapter.notifyDataSetChanged()
        } else {
            findViewById<ConstraintLayout>(R.id.groupParticipants).visibility = View.GONE
        }
    }

    /**
     * Result codes from the group work. Code 2 and codes 400, 200, 300 and 600 act only when
     * arguments[0], which must be a String, equals this group's key. They close the dialogs,
     * cancel a running countdown and reload metadata; code 2 also re-ensures the group service,
     * and the others also clear progressDialog. Codes 1, -600, -400 and -700 need no arguments and
     * end in an error dialog. Any other code, or a result for another group key, is ignored.
     */
    override fun showStringResource(code: Int, arguments: Array<out Any>?) {
        runOnUiThread {
            when (code) {
                2 -> {
                    if (arguments != null) {
                        val groupId: String = arguments[0] as String
                        val group = mPresenter.groupDetail
                        if (group != null && group.groupIdentityKey == groupId) {
                            mPresenter.ensureGroupService()
                            progressDialog?.dismiss()
                            alertDialog?.dismiss()
                            // Cancelled only while the make-admin countdown is ticking; a
                            // ProcessTimer is cancelled here only if isCountingDown is true.
                            if(isCountingDown) {
                                countDownTimer?.cancel()
                            }
                            mPresenter.loadGroupMetaData(groupId)
                        }
                    }
                }

                400, 200, 300, 600 -> {
                    if (arguments != null) {
                        val groupId: String = arguments[0] as String
                        val group = mPresenter.groupDetail
                        if (group != null && group.groupIdentityKey == groupId){
                            progressDialog?.dismiss()
                            alertDialog?.dismiss()
                            progressDialog = null
                            if (isCountingDown) {
                                countDownTimer?.cancel()
                            }

                            mPresenter.loadGroupMetaData(groupId)
                        }
                    }
                }

                1, -600, -400, -700 -> {
                    progressDialog?.dismiss()
                    alertDialog?.dismiss()
                    if (isCountingDown) {
                        countDownTimer?.cancel()
                    }
                    // ErrorDialogLambda configures the alert's builder.
                    alert(R.string.error_group_meta_processing, null, ErrorDialogLambda).show()
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Code 100 updates only the count label, as the adapter size plus
     * the added count: 4 shown plus 2 added gives '6' with its plural word, and the adapter list
     * stays unchanged. Code 101 sets the new description text without changing which description
     * views are visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                if (data != null && data.hasExtra("new_grp_participants_count")) {
                    val participantsCount = data.getIntExtra("new_grp_participants_count", 0)
                    val newCount = mParticipantsAdapter.participants.size + participantsCount
                    val strPar: String = newCount.toString() +
                            " " + resources.getQuantityText(R.plurals.group_participants, newCount)
                    findViewById<TextView>(R.id.tvGroupParticipantsCount).text = strPar
                }
            } else if (requestCode == 101) {
                if (data != null && data.hasExtra("grp_desc")) {
                    findViewById<TextView>(R.id.tvGroupDescription).text = data.getStringExtra("grp_desc")
                }
            }
        }
    }

    /**
     * Order matters: the presenter and its services are set before the click listeners and the
     * adapter, which read mPresenter. messageService, callManager and settings are inherited
     * fields filled from the same app component, and a null appComponent throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_details)

        // Inject dependencies of this screen and its presenter
        val appComponent = (application as QTConnectApp).appComponent!!
        messageService = appComponent.messageService()
        callManager = appComponent.chatState()
        settings = appComponent.preferenceStore()
        val presenter = GroupDetailsPresenter(this)
        presenter.databaseHelper = appComponent.settingsStore()
        presenter.messageService = appComponent.messageService()
        presenter.groupService = appComponent.groupService()
        mPresenter = presenter

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            // The title stays empty here; showGroupDetail puts the group name on the collapsing
            // toolbar.
            it.title = ""
        }

        // Mode 0 handles the exit or delete row, mode 1 the upgrade button.
        findViewById<ConstraintLayout>(R.id.groupExit).setOnClickListener(ExitUpgradeClickListener(0, this))
        findViewById<Button>(R.id.btnGroupUpgrade).setOnClickListener(ExitUpgradeClickListener(1, this))

        findViewById<RecyclerView>(R.id.mediaRecycler).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.mediaRecycler).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.rvGroupParticipants).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvGroupParticipants).setHasFixedSize(true)

        mParticipantsAdapter = ParticipantsAdapter(mPresenter, this)
        findViewById<RecyclerView>(R.id.rvGroupParticipants).adapter = mParticipantsAdapter
        findViewById<RecyclerView>(R.id.rvGroupParticipants).isNestedScrollingEnabled = false
    }

    /**
     * The recover item is shown only when a loaded group has an identitySecret and the current
     * time is not after AppConfig.resetDate, parsed as dd/MM/yyyy at local midnight. Before the
     * group loads, groupDetail is null and the item keeps its menu default. Search filters the
     * participants adapter on every text change and on submit.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.activity_group_details, menu)
        val itemSearch = menu.findItem(R.id.menu_search)
        val menuItemRecoverGroup = menu.findItem(R.id.menu_recover_group)

        // Recovering the group is offered only until the admin promotion feature date
        groupDetail?.let {
            if (it.identitySecret != null) {
                val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(AppConfig.resetDate)
                if (Date().after(date)) {
                    // Leaves only the let block, so the item stays hidden and the rest of the menu
                    // setup still runs.
                    return@let
                }
                menuItemRecoverGroup.isVisible = true
            }
        }

        val searchManager: SearchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView: SearchView = menu.findItem(R.id.menu_search).actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        val listener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(query: String): Boolean {
                mParticipantsAdapter.filter.filter(query)
                // Returning false lets the SearchView also perform its default handling.
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                mParticipantsAdapter.filter.filter(query)
                return false
            }
        }

        // Expanding collapses the app bar and hides description and media. Collapsing shows the
        // description again, and the media only when hasMedia is set, so an empty media row stays
        // hidden.
        itemSearch.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                val descriptionGroup = findViewById<ConstraintLayout>(R.id.groupDescription)
                descriptionGroup.visibility = View.VISIBLE

                if (this@GroupDetailsActivity.hasMedia) {
                    val mediaGroup = findViewById<ConstraintLayout>(R.id.rlMedia)
                    mediaGroup.visibility = View.VISIBLE
                }
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false)
                val descriptionGroup = findViewById<ConstraintLayout>(R.id.groupDescription)
                descriptionGroup.visibility = View.GONE

                val mediaGroup = findViewById<ConstraintLayout>(R.id.rlMedia)
                mediaGroup.visibility = View.GONE
                return true
            }
        })

        searchView.setOnQueryTextListener(listener)
        return true
    }

    /**
     * Clone needs a loaded group and own admin rights; recover is not checked here. Either way,
     * the result of super is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menu_clone_group -> {
                // Does nothing if the group has not loaded yet.
                groupDetail?.also {
                    if (it.isOwnAdmin) {
                        showConfirmDialog("Clone group create a new group with only group member those are in your contact list", cloneGroupRequestCode)
                    } else {
                        runOnUiThread {
                            showTextToast("Only admin can clone the group", Toast.LENGTH_LONG)
                        }
                    }
                }
            }

            R.id.menu_recover_group -> {
                showConfirmDialog("This feature will remove the admin privileges of other users of this group, do you want to continue?", recoverGroupRequestCode)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The presenter gets group service callbacks only between onResume and onPause; while paused,
     * this screen gets none.
     */
    override fun onPause() {
        super.onPause()
        mPresenter.groupService.listener = null
    }

    override fun onResume() {
        super.onResume()
        mPresenter.groupService.listener = mPresenter
    }

    /**
     * Runs on every start, including a return from CreateGroupActivity. A missing
     * BUNDLE_CONVERSATION extra throws at the !!, which is logged and finishes the activity. The
     * media load is posted to this thread's looper so it runs after onStart returns, and that
     * block is outside this try.
     */
    override fun onStart() {
        super.onStart()

        try {
            mPresenter.loadGroupMetaData(intent.getStringExtra("BUNDLE_CONVERSATION")!!)

            Handler().post {
                val presenter = mPresenter
                val conversationUUID = intent.getStringExtra("BUNDLE_CONVERSATION")!!
                // Media is looked up by the conversation found for the same id, kept in
                // presenter.messages and handed to the view.
                presenter.conversation = presenter.messageService.findConversation(conversationUUID)
                presenter.messages = ArrayList()
                val mediaFiles = presenter.databaseHelper.getMediaFiles(presenter.conversation)
                presenter.messages = mediaFiles
                presenter.view.showMedia(mediaFiles)
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e.toString())
            finish()
        }
    }

    /**
     * Both editor launches pass the group key, which is null before the group loads, and pass the
     * request code both as an extra and to startActivityForResult. onActivityResult handles 101
     * for the description and 100 for participants.
     */
    fun openAddGroupDescription(view: View) {
        if (Account.instance.status == Account.State.ONLINE) {
            val showContactIntent = Intent(this, CreateGroupActivity::class.java)
            showContactIntent.action = "modify_description"
            showContactIntent.putExtra("grp_id_key", mPresenter.groupDetail?.groupIdentityKey)
            showContactIntent.putExtra("request_code", 101)
            startActivityForResult(showContactIntent, 101)
        } else {
            showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
        }
    }

    fun openAddParticipants(view: View) {
        if (Account.instance.status == Account.State.ONLINE) {
            val showContactIntent = Intent(this, CreateGroupActivity::class.java)
            showContactIntent.action = "add_participants"
            showContactIntent.putExtra("grp_id_key", mPresenter.groupDetail?.groupIdentityKey)
            showContactIntent.putExtra("request_code", 100)
            startActivityForResult(showContactIntent, 100)
        } else {
            showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
        }
    }

    fun openGallery(view: View) {
        super.openGridView(view)
    }

    /**
     * Message choice: an exit dialog with isDeleteGroup gives the delete text, and without it the
     * exit text; otherwise the remove text uses the participant's name, so participant may be null
     * only for exit dialogs. On yes while online, a 40 second ProcessTimer starts and one task is
     * posted. An own admin exiting posts GroupMetaUpdateRunnable, other exits post
     * GroupDetailLoader, a pending invitee gets CancelInviteTask and a member gets
     * GroupKeyUpdateTask. isDeleteGroup changes only the texts.
     */
    override fun showParticipantDialog(participant: GroupParticipantsDisplayModel?,
                                       groupName: String,
                                       isGroupExitDialog: Boolean,
                                       isDeleteGroup: Boolean) {
        val content: String = if (isGroupExitDialog) {
            if (isDeleteGroup) {
                getString(R.string.dialogue_delete_the_grp, groupName)
            } else {
                getString(R.string.dialogue_exit_from_grp, groupName)
            }
        } else {
            getString(R.string.dialogue_remove_from_grp, participant!!.name)
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage(content).setPositiveButton(getString(R.string.yes)
        ) { dialog, _ ->
            if (Account.instance.status == Account.State.ONLINE) {

                val status: String = if (isGroupExitDialog) {
                    if (isDeleteGroup) {
                        "Deleting..."
                    } else {
                        "Exiting..."
                    }
                } else {
                    "Removing..."
                }

                progressDialog = indeterminateProgressDialog(status)
                progressDialog?.setCancelable(false)
                progressDialog?.show()
                val milliInFuture: Long = 40000
                val countDownInterval: Long = 1000
                countDownTimer = ProcessTimer(this, milliInFuture, countDownInterval).start()

                if (isGroupExitDialog) {
                    val presenter = mPresenter
                    if (presenter.groupDetail!!.isOwnAdmin) {
                        val eventBus = GroupDataService.eventBus
                        val detail = presenter.groupDetail!!
                        val groupIdentityKey = detail.groupIdentityKey
                        val runnable = GroupCreateEvent(groupIdentityKey, GroupMetaUpdateRunnable(detail))
                        eventBus.ensureStarted()
                        eventBus.handler.post(runnable)
                    } else {
                        val eventBus = GroupDataService.eventBus
                        val groupIdentityKey = presenter.groupDetail!!.groupIdentityKey
                        val runnable = GroupCreateEvent(groupIdentityKey, GroupDetailLoader(groupIdentityKey))
                        eventBus.ensureStarted()
                        eventBus.handler.post(runnable)
                    }
                } else {
                    val presenter = mPresenter
                    val model = participant!!
                    if (model.hasPending) {
                        val eventBus = GroupDataService.eventBus
                        val qtPin = model.qtPin!!.toLong()
                        val detail = presenter.groupDetail!!
                        val groupIdentityKey = detail.groupIdentityKey
                        val runnable = GroupCreateEvent(groupIdentityKey, CancelInviteTask(detail, qtPin))
                        eventBus.ensureStarted()
                        eventBus.handler.post(runnable)
                    } else {
                        val eventBus = GroupDataService.eventBus
                        val qtPin = model.qtPin!!.toLong()
                        val detail = presenter.groupDetail!!
                        val groupIdentityKey = detail.groupIdentityKey
                        val runnable = GroupCreateEvent(groupIdentityKey, GroupKeyUpdateTask(detail, qtPin))
                        eventBus.ensureStarted()
                        eventBus.handler.post(runnable)
                    }
                }
            } else {
                showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
            }

            // Closes the confirmation whether or not the request was sent.
            dialog.dismiss()
        }.setNegativeButton(getString(R.string.no), DismissClickListener)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Shows message in an alert on the given activity unless that activity is finishing. Any
     * exception while building or showing it is recorded to Crashlytics instead of being thrown.
     * The make-admin countdown's onFinish calls it when time runs out.
     */
    fun showErrorDialog(activity: Activity, message: String){
        try {
            timber.log.Timber.d(message)
            if (!activity.isFinishing) {
                activity.alert(message) { NegativeButtonAction.INSTANCE.invoke(this) }.show()
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
