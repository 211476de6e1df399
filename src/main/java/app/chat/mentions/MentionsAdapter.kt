/*
 * Shows group members that can be mentioned in a RecyclerView and narrows them as the user types.
 * The full list is kept in allModels and the displayed subset in items. MentionsFilter copies
 * allModels off the UI thread and keeps each entry whose name, qtPin or serverName contains every
 * whitespace-separated query token. publishResults then replaces items, tells presenter.view3
 * whether the list should be visible, and redraws. Callers must fill allModels before filtering.
 */
package app.chat.mentions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.groupchat.GroupChatPresenter
import app.ui.widget.FileIconUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gartanex.qtconnect.R
import com.gartanex.qtconnect.model.group.GroupMentionsModel
import java.util.Locale

class MentionsAdapter(private val presenter: GroupChatPresenter, private val context:Context):
    RecyclerView.Adapter<MentionsAdapter.MentionViewHolder>(), Filterable {

    /**
     * Displayed subset; getItemCount and onBindViewHolder read it, and publishResults rewrites it.
     */
    val items:ArrayList<GroupMentionsModel> = arrayListOf()
    /**
     * Unfiltered source list; performFiltering copies it while holding a lock on the list object.
     */
    val allModels:ArrayList<GroupMentionsModel> = arrayListOf()
    override fun getItemCount()= items.size

    override fun getFilter(): Filter {
        // Each call returns a new filter instance.
        return MentionsFilter(this)
    }

    override fun onBindViewHolder(holder: MentionsAdapter.MentionViewHolder, position: Int) {
        val userItem= holder as app.chat.mentions.MentionsAdapter.MentionViewHolder
        val item =items[position]

        // Uses serverName when name is null or empty; the result is still null when both are null.
        val name = if (item.name.isNullOrEmpty()) item.serverName else item.name
        userItem.nameView?.text=name
        userItem.pinView?.text=item.qtPin
        val profileUrl = item.profileImageUrl
        if (name != null) {
            // For example, "Anna" gives "A", while an empty name or one containing "+" gives "#".
            val letter = if (!name.contains("+") && name.isNotEmpty()) name.substring(0, 1) else "#"

            val icon = FileIconUtils.getLetterIcon(letter)

            // RESOURCE caches only the transformed image on disk; the letter icon shows while
            // loading and when profileUrl is null.
            Glide.with(context)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .placeholder(icon)
                .fallback(icon)
                .load(profileUrl)
                .into(userItem.avatarView!!)
        } else {
            // Without a name, any pending Glide request is cleared so a recycled row does not keep
            // an earlier avatar.
            userItem.avatarView?.let {
                Glide.with(context).clear(it)
                it.setImageDrawable(null)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): MentionViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.row_chat_mentions, viewGroup, false)
        return  MentionViewHolder(itemView)
    }

    inner class MentionsFilter(private val adapter: MentionsAdapter):Filter(){


        private fun matchesQuery(
                text: String,
                query: String?
            ): Boolean {
                if (query.isNullOrEmpty()) {
                    return true
                }

                // Trim drops every character up to and including space, so control characters go
                // as well.
                val normalizedQuery = query.lowercase(Locale.US).trim { it <= ' ' }
                // For "an ma" the tokens are "an" and "ma", each tested by recursion, so "anna
                // maria" matches in either order.
                val tokens = normalizedQuery.split("\\s+".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()

                if (tokens.size > 1) {
                    // If the query has more than one token, check if all tokens match
                    return tokens.all{matchesQuery(text, it)  }
                }

                // Check if the text contains the query
                val normalizedText = text.lowercase(Locale.US)
                return normalizedText.contains(normalizedQuery)
            }

            override fun performFiltering(sequence: CharSequence?): FilterResults {
                val result = FilterResults()
                val list = arrayListOf<GroupMentionsModel>()
                // Filtering iterates this copy, so later changes to allModels do not affect the
                // running loop.
                val allModels = synchronized(adapter.allModels) { ArrayList(adapter.allModels) }
                if (sequence != null) {
                    // A query that is blank after trimming reaches matchesQuery as empty, which
                    // accepts every entry that has at least one non-null field.
                    val filterString = sequence.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
                    for (item in allModels) {
                        // A null field never matches.
                        val nameMatch = item.name?.let { matchesQuery(it,filterString) } ?: false
                        val qtPinMatch = item.qtPin?.let { matchesQuery(it,filterString) } ?: false
                        val serverNameMatch = item.serverName?.let { matchesQuery(it,filterString) } ?: false
                        if (nameMatch || qtPinMatch ||serverNameMatch) {
                            list.add(item)
                        }
                    }
                } else {
                    list.addAll(allModels)
                }
                result.values = list
                result.count = list.size
                return result
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                adapter.items.clear()
                // Null results restore the full list and leave the list's visibility unchanged.
                if (filterResults == null) {
                    adapter.items.addAll(adapter.allModels)
                } else {
                    val result = filterResults.values as List<GroupMentionsModel>?
                    result?.let {
                        adapter.items.addAll(it)
                        if(it.isEmpty()){
                            // No matches hides the mention list, and any match shows it.
                            adapter.presenter.view3.setMentionsListVisible(false)
                        }else{
                            adapter.presenter.view3.setMentionsListVisible(true)
                        }
                    }
                }
                // Redraws every row rather than animating individual changes.
                adapter.notifyDataSetChanged()
            }

    }

    class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView : TextView? = itemView.findViewById(R.id.text_contact_display_name)
        val avatarView : ImageView? = itemView.findViewById(R.id.image_contact)
        val pinView : TextView? = itemView.findViewById(R.id.text_contact_qt_pin)
    }

}
