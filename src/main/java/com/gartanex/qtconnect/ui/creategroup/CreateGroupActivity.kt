/*
 * Runs one screen with three flows, chosen by the intent action: creating a group (no action, or
 * any unmatched one), adding participants to an existing group, and editing a group's name and
 * description. onCreate wires the presenter and services by hand and fills the contact lists.
 * onFabClicked then starts the background request for the current flow, shows a non-cancelable
 * progress dialog and starts a 40-second timeout timer. Results come back through displayMessage
 * as numeric codes, which close the dialog, cancel the timer, and either move from creation on to
 * adding participants or finish the activity. After a successful creation the intent action is
 * rewritten to "add_participants", so the next button press takes the participant branch.
 */
package com.gartanex.qtconnect.ui.creategroup

import android.app.ProgressDialog
import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.group.GroupDetail
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel
import com.gartanex.qtconnect.services.GroupDataService
import app.base.BaseActivity
import app.bitmask.FeatureMask
import app.di.AppComponent
import app.creategroup.internal.CreateGroupView
import app.creategroup.internal.CreateGroupModule
import app.creategroup.internal.CreateGroupViewProvider
import app.creategroup.internal.CreateGroupPresenter
import app.creategroup.internal.CreateGroupPresenterProvider
import app.creategroup.internal.DatabaseHelperProvider
import app.creategroup.internal.GroupServiceProvider
import app.creategroup.internal.MessageServiceProvider
import app.creategroup.internal.GroupParticipantsAdapter
import app.creategroup.internal.SelectedParticipantsAdapter
import app.creategroup.internal.NameCounterWatcher
import app.creategroup.internal.DescriptionCounterWatcher
import app.creategroup.internal.GroupUpdateTask
import app.service.ChannelPassRequestSaver
import app.service.GroupCreateEvent
import app.eventbus.AppUtils.fromHtml
import app.ui.widget.DividerItemDecoration
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import javax.inject.Provider
import kotlinx.android.synthetic.main.activity_create_group.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.okButton
import timber.log.Timber

class CreateGroupActivity : BaseActivity(), CreateGroupView {

    /**
     * Obtained once in onCreate through a DoubleCheck provider; holds the current groupDetail, the
     * executor and the services that the rest of the activity uses.
     */
    lateinit var mPresenter: CreateGroupPresenter
    lateinit var mFeaturesManager: FeatureMask
    lateinit var mAdapter: GroupParticipantsAdapter
    /**
     * Created in onFabClicked and dismissed and nulled by result codes in displayMessage; when the
     * timer runs out it is dismissed but not nulled.
     */
    var progressDialog: ProgressDialog? = null
    lateinit var mSelectedGroupParticipantsAdapter: SelectedParticipantsAdapter

    var timeoutTimer: CountDownTimer? = null

    /**
     * Set true on every tick and false on finish; result handlers cancel the timer only while this
     * is true.
     */
    @Volatile
    var isTimerTicking: Boolean = false

    /**
     * In add mode the count is the selected contacts plus the group's existing members, e.g. 3
     * selected and memberCount 10 gives 13; in other modes 3 selected gives 3. A count of 0 clears
     * the subtitle.
     */
    override fun refreshParticipants() {

        val memberCount = if (intent.action == "add_participants") {
            mSelectedGroupParticipantsAdapter.contacts.size + (mPresenter.groupDetail?.memberCount ?: 0)
        } else {
            mSelectedGroupParticipantsAdapter.contacts.size
        }

        val subTitle = if (memberCount == 0) ""
        else fromHtml("<small>${getString(R.string.subtitle_str, memberCount, 56)}<small>")

        supportActionBar?.subtitle = subTitle
    }

    /**
     * Replaces, rather than merges, the adapter's set of pins already in the group.
     */
    override fun showSelectedPins(qtPins: List<String>) {
        mAdapter.alreadyAddedPins.clear()
        mAdapter.alreadyAddedPins.addAll(qtPins)
    }

    override fun onAddParticipantError() {
        showShortResourceToastOnUiThread(R.string.error_adding_participant)
        finish()
    }

    /**
     * A non-empty list shows the selected row, replaces its contents and scrolls to the last item;
     * size - 1 is at least 0 here. An empty or null list hides the row and clears it.
     */
    override fun showParticipants(contacts: ArrayList<Contact>) {

        if (!contacts.isNullOrEmpty()) {
            setEmptyViewVisibility(View.VISIBLE)

            mSelectedGroupParticipantsAdapter.contacts.clear()
            mSelectedGroupParticipantsAdapter.contacts.addAll(contacts)
            mSelectedGroupParticipantsAdapter.notifyDataSetChanged()

            rvSelectedParticipant.smoothScrollToPosition(contacts.size - 1)

        } else {
            setEmptyViewVisibility(View.GONE)

            mSelectedGroupParticipantsAdapter.contacts.clear()
            mSelectedGroupParticipantsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A null detail changes nothing. The cursor is moved to the end of each field, and a null
     * description leaves the description field as it was.
     */
    override fun showGroupDetail(groupDetail: GroupDetail?) {
        runOnUiThread {

            groupDetail?.run {
                fabNext.setBackgroundResource(R.drawable.ic_check_black_24dp)
                supportActionBar?.title = name.toString()
                editGroupName.setText(name.toString())

                editGroupName.setSelection(editGroupName.length())

                description?.let {
                    etGroupDescription.setText(description.toString())

                    etGroupDescription.setSelection(etGroupDescription.length())
                }
            }

        }
    }


    /**
     * Counts down 40000 ms in 1000 ms ticks. If no result code cancels it first, it shows an error
     * alert, and it dismisses the dialog only if one exists, the activity is not finishing and the
     * dialog is still showing. Each call starts a new timer and overwrites the reference.
     */
    private fun startTimeoutTimer() {
        timeoutTimer = object : CountDownTimer(40000, 1000) {
            override fun onFinish() {
                isTimerTicking = false
                val that = this@CreateGroupActivity
                try {
                    Timber.d("Error in process...")
                    that.alert("Error in process...") { okButton { } }.show()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }

                if (progressDialog != null && !isFinishing && progressDialog?.isShowing == true)
                    progressDialog?.dismiss()

            }

            override fun onTick(millisUntilFinished: Long) {
                isTimerTicking = true
            }
        }.start()
    }


    /**
     * Codes 100, 800 and 200 do nothing when data is null, and they read data[0] as the group
     * identity key; a non-String first element throws a ClassCastException.
     */
    override fun displayMessage(action: Int, data: Array<Any>?) {
        runOnUiThread {
            when (action) {

                // group created
                100 -> {
                    data?.let {
                        val groupIdentityKey = data[0] as String
                        this@CreateGroupActivity.progressDialog?.dismiss()
                        this@CreateGroupActivity.progressDialog = null

                        if (isTimerTicking) timeoutTimer?.cancel()
                        // Switching the action here makes the next onFabClicked call take the
                        // add-participants branch for the newly loaded group.
                        mPresenter.loadGroupDetail(groupIdentityKey)
                        intent.action = "add_participants"

                        groupParticipant.visibility = View.VISIBLE
                        groupInfoContstraint.visibility = View.GONE

                        // Started with prefilled group data: go on to adding the participants
                        if (intent.hasExtra("bundle_name")) {
                            // For a prefilled start, the fab is pressed again one second later so
                            // that the preselected participants are submitted without user input.
                            setEmptyViewVisibility(View.VISIBLE)
                            Handler().postDelayed({
                                fabNext.performClick()
                            }, 1000)
                        }

                    }
                }

                // participants modified
                800 -> {
                    data?.let {

                        val groupIdentityKey = data[0] as String
                        // Results for other groups are ignored. Because the key from data[0] is
                        // non-null, this equality also proves that groupDetail is non-null, which
                        // the !! below relies on.
                        if (mPresenter.groupDetail?.groupIdentityKey == groupIdentityKey) {
                            this@CreateGroupActivity.progressDialog?.dismiss()
                            this@CreateGroupActivity.progressDialog = null

                            if (isTimerTicking) timeoutTimer?.cancel()
                            // Only the toast text depends on the action; in both cases the
                            // activity finishes afterwards.
                            when (intent.action) {

                                "add_participants" -> {
                                    runOnUiThread {
                                        showTextToast("Update member participant is in process", Toast.LENGTH_SHORT)
                                    }
                                }
                                "create_group" -> {
                                    showTextToastOnUiThread("New group ${mPresenter.groupDetail!!.name} created", Toast.LENGTH_SHORT)
                                }
                            }
                            finish()
                        }
                    }
                }

                // group name or description updated
                200 -> {
                    data?.let {

                        val groupIdentityKey = data[0] as String
                        // Applies only in the edit flow, so a code 200 that arrives while creating
                        // or adding is ignored.
                        if (mPresenter.groupDetail?.groupIdentityKey == groupIdentityKey
                                && intent.action == "modify_description") {

                            this@CreateGroupActivity.progressDialog?.dismiss()
                            this@CreateGroupActivity.progressDialog = null
                            if (isTimerTicking) timeoutTimer?.cancel()

                            runOnUiThread {
                                showTextToast("Group detail updated", Toast.LENGTH_SHORT)
                            }
                            finish()
                        }
                    }
                }

                // group meta processing failed
                -100, -500 -> {
                    this@CreateGroupActivity.progressDialog?.dismiss()
                    this@CreateGroupActivity.progressDialog = null

                    if (isTimerTicking) timeoutTimer?.cancel()

                    alert(R.string.error_group_meta_processing) {
                        onCancelled { finish() }
                    }.show()
                }
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_group)

        // checkNotNull throws if the application has no component yet, before anything is wired.
        val appComponent = Preconditions.checkNotNull((application as QTConnectApp).appComponent)
        val createGroupModule = CreateGroupModule(this, this)
        Preconditions.checkBuilderRequirement(createGroupModule, CreateGroupModule::class.java)
        Preconditions.checkBuilderRequirement(appComponent, AppComponent::class.java)
        val viewProvider = CreateGroupViewProvider(createGroupModule)
        val messageServiceProvider = MessageServiceProvider(appComponent)
        val databaseHelperProvider = DatabaseHelperProvider(appComponent)
        val groupServiceProvider = GroupServiceProvider(appComponent)
        // DoubleCheck caches the first instance, so repeated get() calls return the same
        // presenter.
        val presenterProvider: Provider<CreateGroupPresenter> = DoubleCheck.provider(
                CreateGroupPresenterProvider(viewProvider, messageServiceProvider, databaseHelperProvider, groupServiceProvider))
        messageService = Preconditions.checkNotNull(appComponent.messageService(),
                "Cannot return null from a non-@Nullable component method")
        callManager = Preconditions.checkNotNull(appComponent.chatState(),
                "Cannot return null from a non-@Nullable component method")
        settings = Preconditions.checkNotNull(appComponent.preferenceStore(),
                "Cannot return null from a non-@Nullable component method")
        mPresenter = presenterProvider.get()
        mFeaturesManager = Preconditions.checkNotNull(appComponent.accountStore(),
                "Cannot return null from a non-@Nullable component method")

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(true)
            setDisplayUseLogoEnabled(true)
            title = getString(R.string.title_activity_create_group)
        }

        mAdapter = GroupParticipantsAdapter(mPresenter, this, mFeaturesManager)

        rvAllParticipant.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvAllParticipant.addItemDecoration(DividerItemDecoration(this, 1))
        rvAllParticipant.setHasFixedSize(true)
        rvAllParticipant.adapter = mAdapter


        mSelectedGroupParticipantsAdapter = SelectedParticipantsAdapter(mPresenter, this)
        rvSelectedParticipant.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rvSelectedParticipant.setHasFixedSize(true)
        rvSelectedParticipant.adapter = mSelectedGroupParticipantsAdapter

        editGroupName.addTextChangedListener(NameCounterWatcher(this))
        etGroupDescription.addTextChangedListener(DescriptionCounterWatcher(this))


        when (intent.action) {
            "add_participants" -> {

                groupInfoContstraint.visibility = View.GONE
                groupParticipant.visibility = View.VISIBLE

                // The !! throws if the caller did not supply the group key extra.
                val groupIdentityKey = intent.getStringExtra("grp_id_key")!!
                mPresenter.loadGroupDetail(groupIdentityKey)
            }

            "modify_description" -> {

                // The edit flow hides both participant lists and allows up to 9 description lines.
                view.visibility = View.GONE
                rvAllParticipant.visibility = View.GONE
                rvSelectedParticipant.visibility = View.GONE
                etGroupDescription.maxLines = 9
                etGroupDescription.requestFocus()

                val groupIdentityKey = intent.getStringExtra("grp_id_key")!!


                // The detail comes from the local roster. If it is missing the fields stay empty,
                // and a later fab press reports a meta processing error.
                val groupDetail = Account.instance.roster.getGroupDetail(groupIdentityKey)
                mPresenter.groupDetail = groupDetail
                if (groupDetail != null) {
                    mPresenter.view.showGroupDetail(groupDetail)
                }
            }
            else -> {
                // The create flow builds the presenter's participant index before showing the
                // contacts.
                val contacts = mPresenter.messageService.getGroupableContacts()
                mPresenter.buildParticipantIndex(contacts)
                mPresenter.view.showGroupableContacts(contacts)
            }
        }

        // The default is applied only after the branch above, so a null action already took the
        // create branch; later checks compare against "create_group".
        if (intent.action == null) intent.action = "create_group"

        // Prefilled extras fill the fields and press the fab after 500 ms. In create mode that
        // submits the creation if the trimmed name has at least 2 characters, and code 100 later
        // presses the fab again to add participants.
        if (intent.hasExtra("bundle_name")) {
            editGroupName.setText(intent.getStringExtra("bundle_name"))
            etGroupDescription.setText(intent.getStringExtra("bundle_description"))

            val participants = intent.getParcelableArrayListExtra<GroupParticipantsDisplayModel>("bundle_participants")

            //auto click
            Handler().postDelayed({
                fabNext.performClick()
            }, 500)


            val contacts = arrayListOf<Contact>()

            participants?.forEach {
                // Each participant's pin is looked up in the roster, with a null pin looked up as
                // ""; pins with no matching contact are dropped.
                val contact = Account.instance.roster.findContact(it.qtPin ?: "")
                if (contact != null) {
                    contacts.add(contact)
                }
            }

            mSelectedGroupParticipantsAdapter.contacts.clear()
            mSelectedGroupParticipantsAdapter.contacts.addAll(contacts)
            mSelectedGroupParticipantsAdapter.notifyDataSetChanged()

            if (contacts.isNotEmpty()) rvSelectedParticipant.smoothScrollToPosition(contacts.size - 1)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Returning true without inflating shows no search menu in the edit flow.
        if (intent.action == "modify_description") return true


        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_contact_picker, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchItem = menu.findItem(R.id.menu_search)
        val searchView = searchItem.actionView as SearchView

        // Assumes current activity is the searchable activity
        searchView.run {
            setSearchableInfo(searchManager.getSearchableInfo(componentName))
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Filtering runs both on submit and on every change. Returning false leaves
                    // the SearchView's default handling in place.
                    mAdapter.filter.filter(query)
                    return false
                }

                override fun onQueryTextChange(query: String): Boolean {
                    // this is your adapter that will be filtered
                    mAdapter.filter.filter(query)
                    return false
                }
            })
        }
        return true
    }

    /**
     * The flow is chosen by the intent action, and the final else branch covers creation. Both
     * fields are trimmed before any comparison or length check.
     */
    fun onFabClicked(view: View) {
        val groupName = editGroupName.text.toString().trim()
        val groupDescription = etGroupDescription.text.toString().trim()

        if (intent.action == "modify_description") {
            // Example: an unchanged name with an edited description gives false and true, so the
            // update goes ahead. If both are unchanged, the activity just closes without sending a
            // request.
            val isModifyName = groupName != mPresenter.groupDetail?.name
            val isModifyDescription = groupDescription != mPresenter.groupDetail?.description

            if (!isModifyName && !isModifyDescription) {
                finish()
                return
            }
            // An empty name is rejected only after an actual change was detected.
            if (groupName.isEmpty()) {
                showShortResourceToastOnUiThread(R.string.error_group_name_invalid)
                return
            }
            val currentDetail = mPresenter.groupDetail
            if (currentDetail == null) {
                showShortResourceToastOnUiThread(R.string.error_group_meta_processing)
                return
            }

            progressDialog = indeterminateProgressDialog("Updating...")
            progressDialog?.setCancelable(false)
            progressDialog?.show()
            startTimeoutTimer()
            // The matching success is code 200 in displayMessage.
            GroupDataService.instance.postGroupTask(groupName, groupDescription, currentDetail)

        } else if (intent.action == "add_participants") {
            // The dialog and timer start before the group check, so the null branch below has to
            // undo both.
            progressDialog = indeterminateProgressDialog("Updating...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            startTimeoutTimer()

            val list = mSelectedGroupParticipantsAdapter.contacts
            val groupDetail = mPresenter.groupDetail

            if (groupDetail != null) {
                val groupDataService = GroupDataService.instance
                val groupIdentityKey = groupDetail.groupIdentityKey
                val requestSaver = ChannelPassRequestSaver(list, groupIdentityKey)
                val event = GroupCreateEvent(groupIdentityKey, requestSaver)
                // ensureStarted is called before the service's handler is used to post the event
                // carrying the selected contacts.
                groupDataService.ensureStarted()
                groupDataService.handler.post(event)
            } else {
                progressDialog?.dismiss()
                progressDialog = null
                timeoutTimer?.cancel()
                mPresenter.view.onAddParticipantError()
            }

        } else if (groupName.length >= 2) {
            progressDialog = indeterminateProgressDialog("Creating...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            startTimeoutTimer()

            mPresenter.executor.execute(GroupUpdateTask(groupName, groupDescription))

        } else showShortResourceToastOnUiThread(R.string.error_group_name_invalid)


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // The home arrow behaves the same as the back button.
                onBackPressedDispatcher.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Group service callbacks reach the presenter only between onResume and onPause.
        mPresenter.groupService.listener = null
    }

    override fun onResume() {
        super.onResume()
        mPresenter.groupService.listener = mPresenter
    }

    /**
     * Only the selected-participants row is toggled; the all-contacts list is not affected.
     */
    override fun setEmptyViewVisibility(visibility: Int) {
        rvSelectedParticipant.visibility = visibility
    }

    override fun showGroupableContacts(contacts: MutableList<Contact>) {
        runOnUiThread {

            // With no contacts a group cannot be created here: the list is replaced by the error
            // text, the fab is hidden and the name field is disabled.
            if (contacts.isEmpty()) {

                rvAllParticipant.visibility = View.GONE
                tvError.visibility = View.VISIBLE
                fabNext.visibility = View.INVISIBLE
                editGroupName.isEnabled = false
            } else {
                mAdapter.contacts.clear()
                // allContacts is replaced inside a block synchronized on itself, while the
                // displayed contacts list is refilled outside that lock.
                synchronized(mAdapter.allContacts) {
                    mAdapter.allContacts.clear()
                    mAdapter.allContacts.addAll(contacts)
                }

                mAdapter.contacts.addAll(contacts)

                mAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun removeParticipantAt(position: Int) {
        // Toggles the selection at that position in the all-contacts adapter.
        mAdapter.toggleSelection(position)
    }

    /**
     * No work is needed when the call service becomes ready.
     */
    override fun onCallServiceReady() {}
}
