/*
 * Lists the user's deleted contacts in a vertical RecyclerView and lets each one be restored or
 * removed for good. The injected presenter is built with this activity as its DeletedContactView,
 * so loading, deleting and re-adding all go through it. Row buttons reach the activity through two
 * RecycleItemListener callbacks set on the adapter.
 */
package com.gartanex.qtconnect.ui.detetedcontact

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.gartanex.qtconnect.QTConnectApp
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.databinding.ActivityDeletedContactBinding
import com.gartanex.qtconnect.model.Contact

import adapters.DeletedContactAdapter

import base.BaseActivity

import decoration.ListItemDecoration

import deletedcontact.DeletedContactModule
import deletedcontact.DeletedContactPresenter
import deletedcontact.DeletedContactView

import util.MessageFormatter

import javax.inject.Inject

class DeletedContactActivity : BaseActivity(), DeletedContactView {

    companion object {
        const val DEFAULT_STATE = 0
    }



    @Inject
    lateinit var mPresenter: DeletedContactPresenter
    lateinit var binding: ActivityDeletedContactBinding
    lateinit var adapter: DeletedContactAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeletedContactBinding.inflate(layoutInflater)
        // Injection comes next so mPresenter exists before getListDeletedContact below, and
        // DeletedContactModule gets this activity as the view the presenter reports to.
        setContentView(binding.root)
        (application as QTConnectApp).application
            .deletedcontact(DeletedContactModule(this))
            .inject(this)
        // The Up arrow and title are set only when the theme supplies an action bar.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.title = getString(R.string.title_activity_deleted_contact)
        }
        adapter = DeletedContactAdapter(this)
        binding.rvDeletedContact.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvDeletedContact.addItemDecoration(ListItemDecoration(this))
        binding.rvDeletedContact.adapter = adapter
        mPresenter.getListDeletedContact()

        adapter.onAddAgainClick = object : RecycleItemListener{
            override fun onItemClick(item: Contact) {
                showAddAgainDialog(item)
            }
        }

        // Deleting happens at once from the username alone, with no confirmation step as add-again
        // has.
        adapter.onDeleteClick = object : RecycleItemListener{
            override fun onItemClick(item: Contact) {
                mPresenter.deleteContact(item.username)
            }
        }
    }

    /**
     * Runs each time the screen becomes visible, so a first launch asks for the list twice: once
     * from onCreate and once here.
     */
    override fun onStart() {
        super.onStart()
        mPresenter.getListDeletedContact()
    }



    override fun hideProgress() {

    }

    /**
     * Makes the action bar's Up arrow act like Back.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return onNavigateUp()
    }

    fun showAddAgainDialog(contact: Contact){
        val builder = AlertDialog.Builder(this)
        builder.setMessage(MessageFormatter.format(getString(R.string.msg_add_contact_again, contact.username)))
        // Only YES re-adds the contact, and the presenter gets a listener whose onCopy sends the
        // call, its address as a string, its type and the channel ID to
        // messageService.sendMessage.
        builder.setPositiveButton("YES") { dialog, which ->
            mPresenter.addContactAgain(contact,object : ListenerCopyCopyServiceCall {
                override fun onCopy(call: ServiceCall, channelID: String) {
                    messageService!!.sendMessage(call, call.address.toString(), call.type,channelID)
                }
            })
        }
        // NO adds nothing, since pressing a button closes the dialog.
        builder.setNegativeButton("NO") { dialog, which ->

        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}
