/*
 * Shows a group's participants in a RecyclerView, marking each row as admin or pending and drawing
 * an avatar from a profile URL or a letter tile. A long press opens a popup whose items depend on
 * who the participant is, whether the current user is admin and whether the group is locked. Menu
 * choices are routed to the presenter's view, the message service or GroupDataService. The filter
 * reads allParticipants and refills participants in place, and participants is the list the
 * adapter renders. isCurrentUserAdmin and isGroupLocked are read only when a long press happens,
 * so they must be set beforehand.
 */
package app.group.details

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat.getColor
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.service.ChannelPassRequestSync
import app.service.GroupCreateEvent
import app.ui.widget.FileIconUtils
import e.a.a.palette.ColorPalette
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Account
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel
import com.gartanex.qtconnect.services.GroupDataService
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Locale
import java.util.regex.Pattern
import k.a0.a0
import timber.log.Timber

class ParticipantsAdapter(groupDetailsPresenter: GroupDetailsPresenter, private val context: Context) : Adapter<ViewHolder>(), Filterable {
    /**
     * Rows currently rendered; the filter clears and refills this same list object rather than
     * replacing it.
     */
    var participants = ArrayList<GroupParticipantsDisplayModel>()
    /**
     * Unfiltered source for the filter; performFiltering snapshots it while holding this list's
     * monitor.
     */
    var allParticipants = ArrayList<GroupParticipantsDisplayModel>()
    /**
     * Read at long-press time to decide which admin and removal items appear; the default false
     * leaves them as the menu declares.
     */
    var isCurrentUserAdmin: Boolean = false
    /**
     * When true, both admin items are hidden for non-admin roster contacts.
     */
    var isGroupLocked: Boolean = false
    var groupDetailsPresenter: GroupDetailsPresenter = groupDetailsPresenter

    override fun getItemCount(): Int {
        return participants.size
    }

    override fun getFilter(): Filter {
        return ParticipantFilter()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val participantViewHolder = holder as ParticipantViewHolder
        val groupParticipantDetails = participants[position]
        // A name equal to the qtPin marks a participant without a separate display name, so the
        // pin becomes the main line and serverName becomes the second line and the avatar letter.
        // For example, name "12345" with qtPin "12345" shows "12345" above the server name.
        if (groupParticipantDetails.name == groupParticipantDetails.qtPin) {
            if (participantViewHolder.displayNameView != null) {
                participantViewHolder.displayNameView!!.text = groupParticipantDetails.qtPin
            }
            if (participantViewHolder.qtPinView != null) {
                participantViewHolder.qtPinView!!.text = groupParticipantDetails.serverName
            }

            loadProfileImage(participantViewHolder.avatarView, groupParticipantDetails.profileUrl, groupParticipantDetails.serverName)
        } else {

            if (participantViewHolder.displayNameView != null) {
                participantViewHolder.displayNameView!!.text = groupParticipantDetails.name
            }
            if (participantViewHolder.qtPinView != null) {
                participantViewHolder.qtPinView!!.text = groupParticipantDetails.qtPin
            }

            loadProfileImage(participantViewHolder.avatarView, groupParticipantDetails.profileUrl, groupParticipantDetails.name)
        }

        // Admin takes precedence over pending. Every branch sets visibility explicitly because a
        // recycled row would otherwise keep the previous row's label.
        if (groupParticipantDetails.admin) {
            participantViewHolder.statusView?.visibility = View.VISIBLE
            participantViewHolder.statusView?.text = context.getString(R.string.group_admin)
            participantViewHolder.statusView?.setTextColor(getColor(context, R.color.colorMessageReceivedTint))
        } else {
            if (groupParticipantDetails.memberPublicKey == null) {
                participantViewHolder.statusView?.visibility = View.VISIBLE
                participantViewHolder.statusView?.text = context.getString(R.string.contact_pending)
                participantViewHolder.statusView?.setTextColor(getColor(context, R.color.colorCallEndPressed))
            } else {
                participantViewHolder.statusView?.visibility = View.GONE;
            }
        }
    }

    /**
     * Only one row layout is used, so viewType is ignored; each new holder attaches its long-click
     * listener once in its init block.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.row_contact_details_group_participants, parent, false)
        return ParticipantViewHolder(itemView)
    }

    /**
     * With both a view and a non-empty URL, the request loads the image as a bitmap and shows the
     * name's letter icon while loading and on failure. Otherwise a letter tile is built directly.
     */
    private fun loadProfileImage(avatarView: ImageView?, profileUrl: String, name: String?) {
        if (avatarView != null && profileUrl.isNotEmpty()) {
            run {
                a0.R5(context)
                        .asBitmap()
                        .load(profileUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                        .placeholder(FileIconUtils.getLetterIcon(name))
                        .error(FileIconUtils.getLetterIcon(name))
                        .into(avatarView)
            }
        } else {
            // Fall back to a letter tile built from the first character of the name
            try {
                // A null or empty name, or one containing '+', gets "#", and any other name gets
                // its first character; for example "Maria" gives "M" and "+123" gives "#". The
                // palette then picks the tile colour for that character.
                val c = if (name.isNullOrEmpty() || name.contains("+"))
                    "#"
                else
                    name.substring(0, 1)
                var color = ColorPalette.defaultPalette.colorFor(c)

                val tileProvider = e.c.a.a.a() as e.c.a.a.b
                val drawable = tileProvider.a(c, color)
                // This branch is also reached when avatarView is null, and then the safe call sets
                // nothing. Any exception while building the tile is only logged.
                avatarView?.setImageDrawable(drawable)
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }

    /**
     * Views are looked up once per holder. The nullable casts let a layout lacking one of these
     * ids still bind, which is why onBindViewHolder null-checks each view.
     */
    inner class ParticipantViewHolder(itemView: View) : ViewHolder(itemView) {
        val qtPinView: TextView?
        val statusView: TextView?
        val displayNameView: TextView?
        val avatarView: ImageView?

        init {
            displayNameView = itemView.findViewById<View>(R.id.text_contact_display_name) as TextView?
            avatarView = itemView.findViewById<View>(R.id.image_contact) as ImageView?
            statusView = itemView.findViewById<View>(R.id.tvStatus) as TextView?
            qtPinView = itemView.findViewById<View>(R.id.text_contact_qt_pin) as TextView?

            itemView.setOnLongClickListener(ParticipantLongClickListener(this))
        }
    }

    private inner class ParticipantLongClickListener(private val viewHolder: ParticipantViewHolder) : View.OnLongClickListener {

        /**
         * Always returns true, so the long press is consumed even when no popup appears.
         */
        override fun onLongClick(view: View): Boolean {
            // A holder with no adapter position, such as one for a removed item or one waiting on
            // a layout pass, has no participant to act on.
            if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
                return true
            }

            // A negative group status suppresses the menu entirely; groupDetail must be loaded for
            // this check.
            if (groupDetailsPresenter.groupDetail!!.status < 0) {
                return true
            } else {
                val popup = PopupMenu(context, view)
                popup.inflate(R.menu.group_participants_menu)

                // Menu items not changed in the branches below keep the visibility declared in
                // group_participants_menu.
                val participantDetails = participants[viewHolder.adapterPosition]
                val menuAdmin = popup.menu.findItem(R.id.menu_make_admin)
                val menuRemoveAdmin = popup.menu.findItem(R.id.menu_remove_admin)
                val menuAddContactFromGrp = popup.menu.findItem(R.id.menu_add_to_contact_from_grp)
                val menuRemoveFromGrp = popup.menu.findItem(R.id.menu_remove_from_group)
                val menuRetryAdd = popup.menu.findItem(R.id.menu_retry_add_in_grp)
                val menuSendPrivateMsg = popup.menu.findItem(R.id.menu_send_private_msg)
                // Long-pressing the current user's own row shows no popup.
                if (participantDetails.qtPin != Account.instance.qtPin) { //Other participants are shown
                    // For a non-roster participant, add-to-contacts is offered. The admin items
                    // change only when the participant is already an admin, and remove-admin then
                    // appears only if the current user is an admin.
                    if (participantDetails.name == participantDetails.qtPin) { //non roster contact
                        menuAddContactFromGrp.isVisible = true
                        if (participantDetails.admin) { //If participant is admin
                            if (isCurrentUserAdmin) { //Current user is admin hence allowed to remove admin
                                menuAdmin.isVisible = false
                                menuRemoveAdmin.isVisible = true
                            } else {
                                menuAdmin.isVisible = false
                                menuRemoveAdmin.isVisible = false
                            }
                        }
                    } else {    //on roster contact
                        // Roster contacts can always be messaged privately.
                        menuSendPrivateMsg.isVisible = true

                        if (participantDetails.admin) { //If participant is admin
                            menuAdmin.isVisible = false
                            if (isCurrentUserAdmin) { //Current user is admin hence allowed to remove admin
                                menuRemoveAdmin.isVisible = true
                            }
                        } else {
                            // For a non-admin roster contact, a locked group hides both admin
                            // items. Otherwise make-admin needs both a known public key and an
                            // admin current user.
                            if (isGroupLocked) {    //Group locked, No admin changes allowed
                                menuAdmin.isVisible = false
                                menuRemoveAdmin.isVisible = false
                            } else {
                                //Admin can only be granted by an admin to a member whose public key is known
                                if (participantDetails.memberPublicKey != null) {
                                    if (isCurrentUserAdmin) {
                                        menuAdmin.isVisible = true
                                        menuRemoveAdmin.isVisible = false
                                    }
                                } else {
                                    menuAdmin.isVisible = false
                                }
                            }
                        }
                    }

                    //Common options for both roster and non-roster contact:
                    //only admins can remove non-admin participants
                    if (!participantDetails.admin && isCurrentUserAdmin)
                        menuRemoveFromGrp.isVisible = true
                    // Retry-add appears for any participant without a public key, whatever their
                    // admin status, because such members show as pending in their row.
                    if (participantDetails.memberPublicKey == null) {
                        menuRetryAdd.isVisible = true
                    }

                    // The menu click listener is attached only when the popup is actually shown.
                    popup.setOnMenuItemClickListener(ParticipantMenuClickListener(viewHolder, this, view))
                    popup.show()
                }
            }

            return true
        }
    }

    private inner class ParticipantMenuClickListener(private val viewHolder: ParticipantViewHolder, private val longClickListener: ParticipantLongClickListener, view: View) : PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            // The position is checked again because rows can move or vanish between the long press
            // and the selection, for example when a filter result is published.
            if (viewHolder.adapterPosition == RecyclerView.NO_POSITION)
                return false

            // Each item looks up the participant at the holder's current position, so it acts on
            // whatever row sits there at selection time.
            when (item.itemId) {
                R.id.menu_make_admin -> {
                    groupDetailsPresenter.view.showParticipant(participants[viewHolder.adapterPosition])
                    return true
                }
                R.id.menu_remove_admin -> {
                    groupDetailsPresenter.view.showParticipantUpdate(participants[viewHolder.adapterPosition])
                    return true
                }
                R.id.menu_add_to_contact_from_grp -> {
                    groupDetailsPresenter.view.showError(participants[viewHolder.adapterPosition].qtPin!!)
                    return true
                }
                R.id.menu_remove_from_group -> {
                    groupDetailsPresenter.view.showParticipantDialog(participants[viewHolder.adapterPosition], "", false, false)
                    return true
                }
                R.id.menu_retry_add_in_grp -> {
                    val participant = participants[viewHolder.adapterPosition]
                    val qtPin = participant.qtPin!!
                    // groupDetail must be loaded here, since the !! throws otherwise.
                    val groupIdentityKey = groupDetailsPresenter.groupDetail!!.groupIdentityKey
                    val passRequest = ChannelPassRequestSync(groupIdentityKey, qtPin)
                    val groupCreateEvent = GroupCreateEvent(groupIdentityKey, passRequest)
                    // The service is started before the retry event is posted to its handler.
                    GroupDataService.instance.let {
                        it.ensureStarted()
                        it.handler.post(groupCreateEvent)
                    }
                    return true
                }
                R.id.menu_send_private_msg -> {
                    // A null qtPin is searched as an empty string. If no roster contact matches,
                    // nothing opens but the click is still consumed.
                    val entity = Account.instance.roster.findContact(participants[viewHolder.adapterPosition].qtPin
                            ?: "")

                    entity?.let {
                        val conversation = groupDetailsPresenter.messageService.getOrCreateConversationFor(it)
                        groupDetailsPresenter.view.showMessage(conversation.uuid, 0)
                    }
                    return true
                }
                else -> return false
            }
        }
    }

    private inner class ParticipantFilter : Filter() {

        /**
         * Returns true for a null or empty query. Otherwise it splits the query on runs of
         * whitespace and requires every word to appear as a case-insensitive substring of the
         * name. For example, "an  ma" against "Anna Maria" yields ["an", "ma"], both found, so it
         * matches; "an zz" fails on "zz".
         */
        private fun matchesQuery(displayName: String, query: String?): Boolean {
            if (query == null || query.isEmpty()) {
                return true
            }

            val formattedQuery = query.trim { it <= ' ' }.lowercase(Locale.US)

            var pattern = Pattern.compile("\\s+")
            val matcher = pattern.matcher(formattedQuery)
            val queryWords: List<String>
            if (!matcher.find()) {
                queryWords = listOf(formattedQuery)
            } else {
                var processedChars = 0
                val words = ArrayList<String>(10)
                do {
                    // Each word ends where a whitespace run starts, and the next word begins where
                    // that run ends.
                    words.add(formattedQuery.subSequence(processedChars, matcher.start()).toString())
                    processedChars = matcher.end()
                } while (matcher.find())

                words.add(formattedQuery.subSequence(processedChars, formattedQuery.length).toString())
                queryWords = words
            }

            // Only trailing empty words are dropped; because the query was trimmed first, a
            // one-word query goes straight to the substring check below.
            val filteredQueryWords = queryWords.dropLastWhile { it.isEmpty() }.toTypedArray()
            if (filteredQueryWords.size > 1) {
                for (queryWord in filteredQueryWords) {
                    // Each recursive call receives a word with no whitespace, so it always ends in
                    // the single-word branch.
                    if (!matchesQuery(displayName, queryWord)) {
                        return false
                    }
                }
                return true
            }

            val formattedDisplayName = displayName.lowercase(Locale.US)
            return formattedDisplayName.contains(formattedQuery)
        }

        /**
         * Filter runs this on a worker thread. The locals shadow the fields, so the rendered list
         * is not touched here.
         */
        override fun performFiltering(query: CharSequence?): FilterResults {
            val participants = ArrayList<GroupParticipantsDisplayModel>()
            // Takes a copy under the source list's monitor so the loop below iterates a stable
            // snapshot.
            val allParticipants = synchronized(allParticipants) { ArrayList(allParticipants) }

            if (query != null) {
                val queryString = query.toString().trim { it <= ' ' }.lowercase()
                for (p in allParticipants) {
                    // Every participant needs a non-null name here, since the !! throws on null.
                    if (matchesQuery(p.name!!, queryString)) {
                        participants.add(p)
                    }
                }
            } else {
                participants.addAll(allParticipants)
            }

            val filterResults = FilterResults()
            filterResults.values = participants
            filterResults.count = participants.size
            return filterResults
        }

        /**
         * Filter calls this on the main thread; a null result restores the full list. The rendered
         * list is refilled in place and the whole view is rebound.
         */
        override fun publishResults(query: CharSequence?, filterResults: FilterResults?) {
            participants.clear()
            if (filterResults == null) {
                participants.addAll(allParticipants)
            } else {
                participants.addAll(filterResults.values as List<GroupParticipantsDisplayModel>)
            }
            notifyDataSetChanged()
        }
    }
}
