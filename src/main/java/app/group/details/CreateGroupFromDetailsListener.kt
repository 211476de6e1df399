/*
 * Handles a dialog button press by reading the trimmed group name from the dialog's EditText and
 * starting CreateGroupActivity. The name, the current group's description and its participant list
 * go along as extras.
 */
package app.group.details

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.common.ViewIds
import com.gartanex.qtconnect.ui.creategroup.CreateGroupActivity
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity

class CreateGroupFromDetailsListener(val activity: GroupDetailsActivity, val view: View) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        val edtGrpName = view.findViewById(ViewIds.edtGroupName) as EditText
        val groupName = edtGrpName.text.toString().trim()

        val createGroupIntent = Intent(activity, CreateGroupActivity::class.java)
        createGroupIntent.putExtra("bundle_name", groupName)
        // groupDetail must already be loaded, because the !! throws when it is null.
        createGroupIntent.putExtra("bundle_description", activity.groupDetail!!.description)
        // This passes the adapter's displayed list, so while a participant filter is active only
        // the matching participants are carried over.
        createGroupIntent.putExtra("bundle_participants", activity.mParticipantsAdapter.participants)
        activity.startActivity(createGroupIntent)
    }
}
