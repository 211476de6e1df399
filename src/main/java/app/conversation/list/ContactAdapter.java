/*
 * Shows the contact roster in a RecyclerView with text search and single-contact selection.
 * setContacts fills allContacts, the source that ContactFilter searches, and contacts, the visible
 * rows; filter results replace contacts on the main thread. Each ContactHolder forwards row taps,
 * long presses and avatar taps back to this adapter using the row's current position. A long press
 * starts selection mode through the presenter's view. While the mode is on, taps move the single
 * selection, and tapping the selected row again clears it and ends the mode.
 */
package app.conversation.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;

import app.conversation.ConversationPresenter;
import app.ui.widget.FileIconUtils;
import k.a0.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactAdapter extends RecyclerView.Adapter implements Filterable, ConversationSource {

    /**
     * Visible rows. The positions the holders pass in index into this list.
     */
    public List<Contact> contacts = new ArrayList<>();

    /**
     * Full unfiltered roster. It is read under its lock on the filter's worker thread.
     */
    public final List<Contact> allContacts = new ArrayList<>();

    public boolean selectionMode = false;

    /**
     * Holds at most one contact, because toggleSelection clears it before adding.
     */
    public List<Contact> selectedContacts = new ArrayList<>();

    public final Context context;

    public final ConversationPresenter presenter;

    public ContactAdapter(ConversationPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public Filter getFilter() {
        return new ContactFilter(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactHolder holder = (ContactHolder) viewHolder;
        holder.itemView.setLongClickable(true);
        Contact contact = contacts.get(position);
        String name = contact.getDisplayName();

        // When the display name is just the qtPin, the phone line is hidden so the same value is
        // not shown twice. Otherwise the phone line shows the full pin. INVISIBLE keeps the row
        // height the same.
        if (name.equals(contact.qtPin)) {
            holder.displayName.setText(name);
            holder.phone.setVisibility(View.INVISIBLE);
        } else {
            holder.phone.setVisibility(View.VISIBLE);
            holder.displayName.setText(name);
            holder.phone.setText(contact.getFullQtPin());
        }

        holder.displayName.setText(name);

        // Loads a circle-cropped profile picture, with the contact's initial icon as both
        // placeholder and error image. Unlike the call log, this request does not skip the memory
        // cache.
        e.c.a.a placeholder = FileIconUtils.getLetterIcon(contact.getInitial());
        a0.R5(context)
                .load(contact.profileImageUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .into(holder.avatar);

        TextView status = holder.statusView;
        // Statuses 0 to 4 each get a labelled badge. Statuses 2 and 3 share the pending border,
        // and 1 and 4 share the pending-request border. Any other value hides the badge with GONE,
        // which also removes its space.
        switch (contact.status) {
            case 0:
                status.setVisibility(View.VISIBLE);
                status.setBackground(context.getDrawable(R.drawable.contact_border_waiting));
                status.setText(context.getString(R.string.contact_waiting));
                break;
            case 2:
                status.setVisibility(View.VISIBLE);
                status.setBackground(context.getDrawable(R.drawable.contact_border_pending));
                status.setText(context.getString(R.string.contact_pending));
                break;
            case 1:
                status.setVisibility(View.VISIBLE);
                status.setBackground(context.getDrawable(R.drawable.contact_border_pending_request));
                status.setText(context.getString(R.string.contact_pending_request));
                break;
            case 3:
                status.setVisibility(View.VISIBLE);
                status.setBackground(context.getDrawable(R.drawable.contact_border_pending));
                status.setText(context.getString(R.string.contact_verifying));
                break;
            case 4:
                status.setVisibility(View.VISIBLE);
                status.setBackground(context.getDrawable(R.drawable.contact_border_pending_request));
                status.setText(context.getString(R.string.contact_delete));
                break;
            default:
                status.setVisibility(View.GONE);
        }

        // The background is set in both branches because rows are recycled; color 0 is
        // transparent.
        if (selectedContacts.contains(contact)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selectedRow));
        } else {
            holder.itemView.setBackgroundColor(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, then links the holder back to this adapter for its click
        // forwarding.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_contact_item, parent, false);
        ContactHolder contactHolder = new ContactHolder(v);
        contactHolder.adapter = this;

        return contactHolder;
    }

    /**
     * performFiltering runs on the Filter's worker thread, and publishResults runs on the main
     * thread.
     */
    public class ContactFilter extends Filter {
        private final ContactAdapter adapter;

        public ContactFilter(ContactAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Checks is a contact matches a query.
         */
        public boolean matchesQuery(Contact contact, String query) {
            // A null or empty query matches every contact.
            if (query == null || query.isEmpty()) {
                return true;
            }

            query = query.toLowerCase(Locale.US).trim();
            String[] parts = query.split("\\s+");
            // Each whitespace-separated word must match on its own. For example, "jo 55" matches a
            // contact named "John" whose pin contains "55".
            if (parts.length > 1) {
                for (String part : parts) {
                    if (!matchesQuery(contact, part)) {
                        return false;
                    }
                }
            } else {
                // A single word matches if it appears in the qtPin, compared as stored, or in the
                // lower-cased display name.
                return contact.qtPin.contains(query) ||
                        contact.getDisplayName().toLowerCase(Locale.US).contains(query);
            }
            return true;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            ArrayList<Contact> results = new ArrayList<>();

            // Scans allContacts while holding its lock, so setContacts waits until the scan
            // finishes.
            synchronized (allContacts) {
                if (constraint == null) {
                    results.addAll(allContacts);
                } else {
                    constraint = constraint.toString().toLowerCase().trim();
                    for (Contact contact : allContacts) {
                        if (matchesQuery(contact, constraint.toString())) {
                            results.add(contact);
                        }
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = results;
            filterResults.count = results.size();
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            adapter.contacts.clear();
            // A missing result or a missing value list falls back to the full roster.
            if (results == null || results.values == null) {
                adapter.contacts.addAll(allContacts);
            } else {
                adapter.contacts.addAll((List<Contact>) results.values);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of one contact row and forwards its clicks to the owning adapter.
     */
    public static class ContactHolder extends RecyclerView.ViewHolder {

        public TextView displayName;

        public TextView phone;

        public ImageView avatar;

        public TextView statusView;

        /**
         * Set by onCreateViewHolder. Every listener casts it to ContactAdapter.
         */
        public ConversationSource adapter;

        public ContactHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            displayName = (TextView) itemView.findViewById(R.id.text_contact_display_name);
            phone = (TextView) itemView.findViewById(R.id.text_contact_phone);
            avatar = (ImageView) itemView.findViewById(R.id.image_contact);
            statusView = (TextView) itemView.findViewById(R.id.text_status);

            itemView.setOnClickListener(view -> ((ContactAdapter) adapter).onItemClick(getAdapterPosition()));
            itemView.setOnLongClickListener(view -> {
                ((ContactAdapter) adapter).onItemLongClick(getAdapterPosition());
                return true;
            });

            // Tapping the picture opens the contact's conversation
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactAdapter contactAdapter = (ContactAdapter) adapter;
                    int position = getAdapterPosition();
                    // -1 means the row currently has no adapter position. This handler opens the
                    // conversation even in selection mode.
                    if (position != -1) {
                        Contact contact = contactAdapter.contacts.get(position);
                        if (contact != null) {
                            ConversationPresenter presenter = contactAdapter.presenter;
                            Conversation conversation = presenter.messageService.getOrCreateConversationFor(contact);
                            presenter.view.openConversation(conversation);
                        }
                    }
                }
            });
        }
    }

    /**
     * allContacts is replaced under its lock. contacts is cleared before and refilled after, then
     * every row is redrawn. selectedContacts is left as it is.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts.clear();
        synchronized (this.allContacts) {
            this.allContacts.clear();
            this.allContacts.addAll(contacts);
        }
        this.contacts.addAll(contacts);
        this.notifyDataSetChanged();
    }

    public void onItemClick(int position) {
        // Outside selection mode, a tap opens the contact by qtPin through the presenter; in
        // selection mode, it moves the selection.
        if (position == -1) return;
        if (!selectionMode) {
            presenter.selectContact(contacts.get(position).qtPin, 0, false, null);
        } else {
            toggleSelection(position);
        }
    }

    public void onItemLongClick(int position) {
        if (position == -1) return;
        // Only a long press outside selection mode acts. It asks the view to start selection,
        // selects the row, and then sets the flag.
        if (!selectionMode) {
            presenter.view.startSelection(position);
            toggleSelection(position);
            selectionMode = true;
        }
    }

    /**
     * Selects a contact for a position according to the selection mode.
     *
     * @param position The position to toggle selection for
     */
    public final void toggleSelection(int position) {
        // Tapping the selected row deselects it, and tapping another row replaces the selection.
        // For example, with A selected, tapping B leaves only B.
        if (selectedContacts.contains(contacts.get(position))) {
            selectedContacts.remove(contacts.get(position));
        } else {
            selectedContacts.clear();
            selectedContacts.add(contacts.get(position));
        }
        // Redraws every row, because the previously selected row may be anywhere and must lose its
        // highlight.
        this.notifyDataSetChanged();
        // An empty selection ends selection mode and resets the presenter's action mode.
        if (selectedContacts.size() == 0) {
            this.presenter.view.resetActionMode();
            selectionMode = false;
        }
    }
}
