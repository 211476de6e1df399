/*
 * Handles clicks on the group-details exit and upgrade controls, with mode choosing the action: 0
 * for the exit row, 1 for the upgrade button. It chooses what to do from view tags that
 * GroupDetailsActivity.showGroupDetail sets, and acts through the activity's presenter.
 */
package com.gartanex.qtconnect.ui.groupdetails

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.Conversation
import com.gartanex.qtconnect.ui.main.MainActivity

import app.group.details.GroupDetailsRefreshTask

import android.content.Intent

/* Listener for Exit and Upgrade button */
class ExitUpgradeClickListener(val mode: Int, private val activity: GroupDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // Tag -4 marks a group the user has left, or one that failed to load; a click then
                // deletes locally without asking. The boxed tag is compared with equals, so an Int
                // -4 matches.
                if (activity.findViewById<ConstraintLayout>(R.id.groupExit).tag != -4) {
                    if (Account.instance.status == Account.State.ONLINE) {
                        // deleteTag means the user is the only admin, so the dialog offers
                        // deletion instead of exit.
                        if (activity.findViewById<TextView>(R.id.tvGroupExitText).tag == activity.deleteTag) {
                            activity.mPresenter.view.showParticipantDialog(null, activity.mPresenter.groupDetail!!.name!!, true, true)
                        } else {
                            activity.mPresenter.view.showParticipantDialog(null,
                                    activity.mPresenter.groupDetail!!.name!!, true, false)
                        }
                    } else {
                        activity.showShortResourceToastOnUiThread(R.string.error_check_internet_connectivity)
                    }
                } else {
                    val presenter = activity.mPresenter
                    val conversations = ArrayList<Conversation>()
                    conversations.add(presenter.conversation)
                    presenter.messageService.deleteConversations(conversations)
                    presenter.groupDetail?.delete()
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
            }

            1 -> {
                // Only a button tagged recover_group runs the refresh task on the presenter's
                // executor; any other tag makes the click do nothing.
                if (activity.findViewById<Button>(R.id.btnGroupUpgrade).tag == "recover_group") {
                    activity.mPresenter.executor.execute(GroupDetailsRefreshTask(activity.mPresenter))
                }
            }
        }
    }
}
