/*
 * Shows a mixed list of conversations, contacts and plain string section headers for picking
 * recipients, with tap-to-select and text filtering. The caller fills allItems as the full source
 * and conversations as the displayed list. ContactFilter rebuilds conversations from a snapshot of
 * allItems, and binding and clicks always index into conversations. selectedItems holds the item
 * objects, not positions, so a selection survives filtering and rebinding. Each change to it is
 * passed to the presenter through showData.
 */
package app.contact.picker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.conversation.dialogs.ConversationPresenter
import app.ui.widget.FileIconUtils
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.Contact
import com.gartanex.qtconnect.model.Conversation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.util.Locale
import k.a0.a0

class ContactPickerAdapter(private val contactPickerPresenter: ConversationPresenter, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Displayed rows, possibly a filtered subset of allItems; adapter positions, view types and
     * click handling all refer to this list.
     */
    var conversations = ArrayList<Any>()
    var allItems = ArrayList<Any>()
    var selectionMode = false
    /**
     * Compared with contains/remove, so matching relies on the items' equality; its size is
     * checked against the cap of 10 on click.
     */
    var selectedItems = ArrayList<Any>()

    override fun getItemCount(): Int {
        return conversations.size
    }

    override fun getFilter(): Filter {
        return ContactFilter()
    }

    /**
     * Contacts and conversations share row type 0; anything else, in practice the String section
     * headers, gets type 1 and the section layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (this.conversations[position] is Contact) {
            0
        } else if (this.conversations[position] is Conversation){
            0
        } else {
            1
        }
    }



    /**
     * Every holder is a ContactViewHolder, so the cast holds for both view types; the views absent
     * from a given layout are null.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ContactViewHolder

        val item = conversations[position]
        val isConversationItem = item is Conversation

        if (isConversationItem) {
            viewHolder.imageView?.let { imageView ->
                val item = item as Conversation
                imageView.setImageDrawable(FileIconUtils.getLetterIcon(item.getInitials()))
            }
            item as Conversation

            // The status line is bound only when the conversation yields a contact; otherwise the
            // recycled view keeps its previous status text and visibility.
            item.loadContact()?.let {
                bindContactStatus(viewHolder.statusView, it)
            }

            viewHolder.displayNameView?.let { textView ->
                textView.text = item.resolveDisplayName()
            }
        } else
            if (item is Contact) {

                // Requests the profile image cropped to a circle, showing the contact's letter
                // icon while loading and if loading fails.
                viewHolder.imageView?.let { imageView ->
                    a0.R5(context)
                            .load(item.profileImageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .circleCrop()
                            .placeholder(FileIconUtils.getLetterIcon(item.initial))
                            .error(FileIconUtils.getLetterIcon(item.initial))
                            .into(viewHolder.imageView)
                } ?: run {
                    viewHolder.imageView?.setImageDrawable(FileIconUtils.getLetterIcon(item.initial))
                }


                bindContactStatus(viewHolder.statusView, item)

                viewHolder.displayNameView?.let { textView ->
                    textView.text = item.displayName
                }
            } else if (item is String) {
                viewHolder.sectionView!!.text = item
            }

        conversations.let {
            // Recycled rows must be reset, so selected rows turn grey and unselected contact or
            // conversation rows go transparent; section headers keep their layout's background.
            if (selectedItems.contains(item)) {
                viewHolder.itemView.setBackgroundColor(context.resources.getColor(R.color.grey200))
            } else if (isConversationItem || item is Contact) {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            }

        }
    }

    /**
     * The view type from getItemViewType picks the layout, and one holder class serves both
     * because its view lookups are nullable.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(context).inflate(R.layout.section_layout, parent, false)
                return ContactViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.row_contact_picker, parent, false)
                return ContactViewHolder(view)
            }
        }
    }

    fun getPresenter(): ConversationPresenter {
        return this.contactPickerPresenter
    }

    /**
     * Maps status codes to a label: 0 waiting, 1 pending request, 2 pending, 4 delete; 3 and any
     * other value hide the view. The item must be non-null because of the !! check.
     */
    fun bindContactStatus(
            statusView: TextView?,
            item: Contact?
    ) {
        when (item!!.status) {
            0 -> {
                statusView?.visibility = View.VISIBLE
                statusView?.text = context.getString(R.string.contact_waiting)
            }
            1 -> {
                statusView?.visibility = View.VISIBLE
                statusView?.text = context.getString(R.string.contact_pending_request)
            }
            2 -> {
                statusView?.visibility = View.VISIBLE
                statusView?.text = context.getString(R.string.contact_pending)
            }
            4 -> {
                statusView?.visibility = View.VISIBLE
                statusView?.text = context.getString(R.string.contact_delete)
            }
            else -> statusView?.visibility = View.GONE
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById returns null for ids missing from the inflated layout, so header rows have
         * only sectionView, and contact rows lack it.
         */
        val displayNameView: TextView? = itemView.findViewById(R.id.text_contact_display_name)
        val statusView: TextView? = itemView.findViewById(R.id.contact_status)
        val imageView: ImageView? = itemView.findViewById(R.id.image_contact)
        val sectionView: TextView? = itemView.findViewById(R.id.section_text)


        init {
            itemView.setOnClickListener {

                val position = adapterPosition
                // adapterPosition is -1 when the holder is no longer bound, and the list can
                // shrink after filtering, so both bounds are checked before indexing.
                if (position >= 0 && conversations.size > position) {
                    if (!selectedItems.contains(conversations[position])) {

                        if (conversations[position] is Conversation ||
                                conversations[position] is Contact) {

                            // At 10 selected items, a further tap calls finishProgress instead of
                            // adding; when selectionMode is false, showData still receives the
                            // unchanged list of 10.
                            if (selectedItems.size >= 10) {
                                contactPickerPresenter.view.finishProgress()
                            } else {
                                selectedItems.add(conversations[position])
                            }

                            if (!selectionMode) {
                                getPresenter().showData(selectedItems)

                                notifyItemChanged(position)
                            } else {
                                val pos = adapterPosition
                                val mutable = selectedItems.contains(conversations[pos])
                                if (mutable) {
                                    selectedItems.remove(conversations[pos])
                                } else {
                                    selectedItems.add(conversations[pos])
                                }
                                notifyItemChanged(pos)
                                if (selectedItems.size == 0) {
                                    selectionMode = false
                                }
                                selectionMode = true
                            }
                        }
                    } else {
                        // Tapping an already selected row deselects it, whatever selectionMode is,
                        // and reports the smaller list to the presenter.
                        selectedItems.remove(conversations[position])

                        getPresenter().showData(selectedItems)

                        notifyItemChanged(position)
                    }
                }
            }
        }
    }


    /**
     * Filters a list of contacts.
     */
    inner class ContactFilter : Filter() {

        /**
         * Every whitespace-separated word of the filter has to occur in the display name.
         */
        fun matchesFilter(displayName: String, filter: String?): Boolean {
            // A null or empty filter matches everything. A filter of only spaces trims to "", and
            // contains("") is true.
            if (filter != null && filter.isNotEmpty()) {
                val query = filter.lowercase(Locale.US).trim { it <= ' ' }
                // Example: "ann lee" splits into ["ann", "lee"], and each word is checked by a
                // recursive call, so "Lee, Ann" matches. A single word falls through to a plain
                // substring test.
                val words = query.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (words.size > 1) {
                    for (word in words) {
                        if (!matchesFilter(displayName, word)) {
                            return false
                        }
                    }
                    return true
                }
                return displayName.lowercase(Locale.US).contains(query)
            }
            return true
        }

        override fun performFiltering(sequence: CharSequence?): FilterResults {
            val resultList = ArrayList<Any>()
            // performFiltering runs off the UI thread, so it works on a copy taken under the
            // list's lock rather than iterating the shared list.
            val allItems = synchronized(allItems) { ArrayList(allItems) }
            if (sequence == null || sequence.length == 0) {
                resultList.addAll(allItems)
            } else {
                val filter = sequence.toString().lowercase().trim { it <= ' ' }
                // Only conversations and contacts are tested, so String section headers drop out
                // of any non-empty search but stay in the unfiltered list.
                for (item in allItems) {
                    when (item) {
                        is Conversation -> {
                            if (matchesFilter(item.resolveDisplayName() ?: "", filter)) {
                                resultList.add(item)
                            }
                        }

                        is Contact -> {
                            if (matchesFilter(item.displayName, filter)) {
                                resultList.add(item)
                            }
                        }
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = resultList
            filterResults.count = resultList.size

            return filterResults
        }

        /**
         * Runs on the UI thread; null results restore the full list, and the whole data set is
         * reported changed because any row may have moved.
         */
        override fun publishResults(charSequence: CharSequence?, filterResults: Filter.FilterResults?) {
            conversations.clear()

            if (filterResults == null) {
                conversations.addAll(allItems)
            } else {
                conversations.addAll(filterResults.values as List<Any>)
            }
            notifyDataSetChanged()
        }
    }

}
