/*
 * Shows a SearchResult as one flat RecyclerView list with sticky headers. setSearchResult
 * concatenates chats, contacts and messages into items. Binding picks each row's title, detail
 * text, target and mode from the item's runtime type, and getHeaderId groups rows by that same
 * type. A click on a row calls the Listener with the target uuid or pin and the mode. Headers come
 * out right only while items stay ordered as chats, then contacts, then messages, because the
 * sticky-header library starts a new header wherever the id of neighbouring rows changes.
 */
package app.messenger.core.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.search.MessageResult;
import com.gartanex.qtconnect.model.search.SearchResult;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats tab while a search is shown: matching chats, then contacts, then messages, each group
 * under a sticky header. A tap opens the chat of the row.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.RowHolder>
        implements StickyRecyclerHeadersAdapter<SearchAdapter.HeaderHolder> {

    /** Opens a chat by conversation uuid or pin: private for mode 0, group otherwise. */
    public interface Listener {
        void onRecipientsTextChanged(String conversationUUID, int mode);
    }

    public final Listener listener;
    /** Rows in order: Conversation, Contact or MessageResult. */
    public final List<Object> items = new ArrayList<>();

    public SearchAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every row, so an empty result leaves zero rows and no headers. notifyDataSetChanged
     * redraws the whole list because no per-row difference is worked out.
     */
    public void setSearchResult(SearchResult result) {
        items.clear();
        items.addAll(result.getConversations());
        items.addAll(result.getContacts());
        items.addAll(result.getMessages());
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three row kinds share one layout, so viewType is ignored.
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_conversation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof Conversation) {
            Conversation conversation = (Conversation) item;
            // A chat row shows no detail text and opens by the chat's own uuid and mode.
            holder.bind(conversation.resolveDisplayName(), "", conversation.uuid, conversation.mode);
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            // A contact opens by its pin in mode 0, and the pin also fills the detail line.
            holder.bind(contact.getDisplayName(), contact.qtPin, contact.qtPin, 0);
        } else {
            // Anything that is neither a Conversation nor a Contact is cast to MessageResult, so
            // any other item type throws here.
            MessageResult message = (MessageResult) item;
            Conversation conversation = message.getConversation();
            // If a message's conversation is missing, the row shows an empty title and opens in
            // mode 0, still using the message's conversation uuid.
            holder.bind(conversation == null ? "" : conversation.resolveDisplayName(), message.getBody(),
                    message.getConversationUuid(), conversation == null ? 0 : conversation.mode);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 0 chats, 1 contacts, 2 messages. */
    @Override
    public long getHeaderId(int position) {
        Object item = items.get(position);
        // Example: rows [chat, chat, contact, message] get ids 0, 0, 1, 2, which gives three
        // headers.
        return item instanceof Conversation ? 0 : item instanceof Contact ? 1 : 2;
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_layout, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        long id = getHeaderId(position);
        // Maps the id back to a title, so header ids and these titles must change together.
        holder.title.setText(id == 0 ? R.string.main_tab_chat : id == 1 ? R.string.main_tab_contact : R.string.search_messages);
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView detail;

        public RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_conversation_name);
            detail = itemView.findViewById(R.id.text_conversation_last_msg);
        }

        public void bind(String title, String text, String conversation, int mode) {
            name.setText(title);
            detail.setText(text);
            // The click listener is set on every bind, so a recycled holder drops the target of
            // its previous item.
            itemView.setOnClickListener(v -> listener.onRecipientsTextChanged(conversation, mode));
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.section_text);
        }
    }
}
