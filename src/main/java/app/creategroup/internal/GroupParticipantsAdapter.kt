/*
 * Backs a RecyclerView list for picking group participants, with search filtering. The caller
 * fills allContacts as the unfiltered source and contacts as the rows on screen; alreadyAddedPins
 * marks contacts that cannot be picked. A row tap changes selectedContacts, passes the whole
 * selection to the presenter's view and rebinds that row. Binding shows the selection marker and
 * one of three status lines. ContactFilter reads a locked copy of allContacts on a worker thread,
 * and publishing the result replaces contacts and rebinds everything.
 */
package app.creategroup.internal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.bitmask.FeatureMask
import e.a.a.palette.ColorPalette
import app.ui.widget.FileIconUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Contact
import java.util.Locale

class GroupParticipantsAdapter(private val createGroupPresenter: CreateGroupPresenter,
                                        private val context: Context,
                                        private val featuresManager: FeatureMask)
    : RecyclerView.Adapter<GroupParticipantsAdapter.ContactViewHolder>(), Filterable {

    /**
     * An inner class, so the click handler can read the adapter's lists and selection state.
     */
    inner class ContactViewHolder internal constructor(itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView? = itemView.findViewById(R.id.image_contact)
        val nameView: TextView? = itemView.findViewById(R.id.text_contact_display_name)
        val errorView: TextView? = itemView.findViewById(R.id.text_group_support_error)
        val closeView: ViewGroup? = itemView.findViewById(R.id.close)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the layout is changing, and a filter may
                // have shrunk contacts since the row was bound, so both bounds are checked before
                // indexing.
                if (position != RecyclerView.NO_POSITION && position < contacts.size) {
                    val contact = contacts[position]
                    // Contacts whose pin is in alreadyAddedPins are drawn greyed out and ignore
                    // taps.
                    if (alreadyAddedPins.contains(contact.qtPin)) return@setOnClickListener
                    // Nor can contacts without group support (the row says so).
                    if (!featuresManager.matchesFeatures(contact.getExtendedAddressBytes(), 2)) return@setOnClickListener
                    // Selection is matched by Contact equality through contains and remove.
                    if (!selectedContacts.contains(contact)) {
                        // At most 10 contacts can be selected
                        if (selectedContacts.size < 10) {
                            selectedContacts.add(contact)
                        }
                        // On this branch the full selection goes to the presenter's view, then
                        // only the tapped row is rebound so that its close marker appears.
                        if (!limitReached) {
                            createGroupPresenter.view.showParticipants(selectedContacts)
                            createGroupPresenter.view.refreshParticipants()
                            notifyItemChanged(position)
                        } else {
                            toggleSelection(adapterPosition)
                            limitReached = true
                        }
                    } else {
                        // Tapping a contact that is already selected removes it and pushes the
                        // shorter list the same way.
                        selectedContacts.remove(contact)
                        createGroupPresenter.view.showParticipants(selectedContacts)
                        createGroupPresenter.view.refreshParticipants()
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Set to false by toggleSelection once the selection is empty.
     */
    private var limitReached = false
    private val selectedContacts = ArrayList<Contact>()
    val contacts = ArrayList<Contact>()
    val allContacts = ArrayList<Contact>()
    /**
     * Compared against Contact.qtPin in both the click handler and the binding code.
     */
    val alreadyAddedPins = ArrayList<String>()

    override fun getFilter(): Filter {
        return ContactFilter()
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contacts[position]
        if (holder.imageView != null) {
            // The letter icon built from the contact's initial is shown while the image loads and
            // also if the URL fails.
            Glide.with(context).load(contact.profileImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .dontAnimate()
                    .placeholder(FileIconUtils.getLetterIcon(contact.initial))
                    .error(FileIconUtils.getLetterIcon(contact.initial))
                    .into(holder.imageView)
        } else {
            val displayName = contact.displayName
            if (displayName != null) {
                // For example, "+44 20" gives "#" and "Anna" gives "A"; an empty display name
                // would make substring throw.
                val initial = if (displayName.contains("+")) {
                    "#"
                } else {
                    displayName.substring(0, 1)
                }
                val color = ColorPalette.defaultPalette.colorFor(initial)
                val letterTileProvider = e.c.a.a.a()
                val drawable = (letterTileProvider as e.c.a.a.b)
                        .a(initial, color)
                holder.imageView?.setImageDrawable(drawable)
            }
        }
        holder.nameView?.text = contact.displayName
        // Because only selected contacts show closeView, rebinding after a tap toggles the marker.
        if (selectedContacts.contains(contact)) {
            holder.closeView?.visibility = View.VISIBLE
        } else {
            holder.closeView?.visibility = View.GONE
        }
        // A row takes one of three states: already added gives a grey name and an already-added
        // message; matching feature 2 gives a normal name with the pin below it; otherwise a grey
        // name and a not-supported message.
        if (alreadyAddedPins.contains(contact.qtPin)) {
            holder.errorView?.visibility = View.VISIBLE
            holder.nameView?.setTextColor(ContextCompat.getColor(context, R.color.grey500))
            holder.errorView?.text = context.getString(R.string.error_already_added_in_group)
        } else {
            val supportsFriendRequest = featuresManager.matchesFeatures(
                    contact.getExtendedAddressBytes(), 2)
            if (supportsFriendRequest) {
                holder.errorView?.visibility = View.VISIBLE
                holder.nameView?.setTextColor(ContextCompat.getColor(context, R.color.black87))
                holder.errorView?.text = contact.qtPin
            } else {
                holder.errorView?.visibility = View.VISIBLE
                holder.nameView?.setTextColor(ContextCompat.getColor(context, R.color.grey500))
                holder.errorView?.text = context.getString(R.string.error_does_not_support)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val inflater = LayoutInflater.from(context)
        return ContactViewHolder(inflater.inflate(R.layout.row_group_participants, parent, false))
    }

    /**
     * Flips the row at position in or out of the selection; a position past the end is logged and
     * ignored.
     */
    fun toggleSelection(position: Int) {
        if (position >= contacts.size) {
            timber.log.Timber.e("Position in grater then index")
            return
        } else if (selectedContacts.contains(contacts[position])) {
            selectedContacts.remove(contacts[position])
        } else {
            selectedContacts.add(contacts[position])
        }
        // Rebinds only the one row, so its close marker updates.
        notifyItemRangeChanged(position, 1)
        if (selectedContacts.size == 0) limitReached = false
    }

    private inner class ContactFilter : Filter() {

        /**
         * A null or empty query matches everything. A query of several words matches only when
         * every word appears somewhere in the input, in any order: "doe jo" matches "John Doe". A
         * single word is a case-insensitive substring test.
         */
        private fun matchesQuery(input: String, query: String?): Boolean {
            if (query == null || query.isEmpty()) return true
            val normalizedQuery = query.lowercase(Locale.US).trim { it <= ' ' }
            val normalizedInputSegs = normalizedQuery.split("\\s+".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            return if (normalizedInputSegs.size > 1) {
                // Recursively match individual word segments to allow out of order matches
                normalizedInputSegs.all { matchesQuery(input, it) }
            } else {
                input.lowercase(Locale.US).contains(normalizedQuery)
            }
        }

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filteredList = ArrayList<Contact>()
            // performFiltering runs off the main thread, so it filters a copy taken under a lock;
            // the local copy shadows the field.
            val allContacts = synchronized(allContacts) { ArrayList(allContacts) }
            // A null constraint keeps all contacts; otherwise the query is trimmed and lowercased
            // before each display name is tested.
            constraint?.let {
                val filterString = constraint.toString().lowercase().trim { it <= ' ' }
                allContacts.filterTo(filteredList) { matchesQuery(it.displayName, filterString) }
            } ?: filteredList.addAll(allContacts)
            val results = FilterResults()
            results.values = filteredList
            results.count = filteredList.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Runs on the main thread; null results restore the full list.
            contacts.clear()
            if (results == null) {
                contacts.addAll(allContacts)
            } else {
                contacts.addAll(results.values as List<Contact>)
            }
            // A full rebind is used because filtering can change any row.
            notifyDataSetChanged()
        }
    }
}
