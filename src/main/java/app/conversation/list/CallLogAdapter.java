/*
 * Shows call-log entries in a RecyclerView list, with text search and a selection mode. setLogs
 * fills two lists: allLogs, the full set the filter reads, and logs, the rows actually shown.
 * CallLogFilter rebuilds logs from a snapshot of allLogs and refreshes the list. Each
 * CallLogHolder keeps a reference back to this adapter, so row taps, long presses and call-button
 * taps reach onItemClick, onItemLongClick and makeCall with the row's current position. A long
 * press turns on selection mode through the presenter's view. After that, taps toggle rows in
 * selectedLogs until the selection is empty and the action mode is reset.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.CallLog;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.ui.main.MainActivity;

import app.conversation.ConversationPresenter;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.FileIconUtils;
import k.a0.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallLogAdapter extends RecyclerView.Adapter implements Filterable, ConversationFilterListener {

    /**
     * Rows currently shown, in display order. Positions passed to the click handlers index into
     * this list, so it must match what the RecyclerView last bound.
     */
    public final List<CallLog> logs = new ArrayList<>();

    /**
     * Unfiltered copy set by setLogs. It is accessed under its own lock because performFiltering
     * reads it on the Filter's worker thread.
     */
    public final List<CallLog> allLogs = new ArrayList<>();

    /**
     * Entries picked in selection mode, matched by CallLog equality rather than by index. Rows
     * whose entry is in this list are drawn with the selectedRow background.
     */
    public List<CallLog> selectedLogs = new ArrayList<>();

    /**
     * Set by onItemLongClick and cleared by toggleSelection once nothing is selected. While it is
     * true, taps toggle rows instead of opening the contact.
     */
    public boolean selectionMode = false;

    public final ConversationPresenter presenter;

    /**
     * Adds the entry at position if absent, otherwise removes it. Because the selection holds
     * objects rather than indexes, it survives a filter change, but position must still be valid
     * in logs.
     */
    public final void toggleSelection(int position) {
        if (selectedLogs.contains(logs.get(position))) {
            selectedLogs.remove(logs.get(position));
        } else {
            selectedLogs.add(logs.get(position));
        }
        // Rebinds only this row, so its background picks up the new selection state.
        notifyItemRangeChanged(position, 1, null);
        // Removing the last selected entry ends selection mode and resets the presenter's action
        // mode.
        if (selectedLogs.size() == 0) {
            presenter.view.resetActionMode();
            selectionMode = false;
        }
    }

    /**
     * Caches the views of one call-log row and forwards its clicks to the owning adapter.
     */
    public static class CallLogHolder extends RecyclerView.ViewHolder {

        public TextView displayName;

        public TextView callTime;

        public ImageView avatar;
        public ImageView makeCallButton;

        public ImageView callTypeIcon;

        /**
         * Set by onCreateViewHolder right after construction. Every listener casts it to
         * CallLogAdapter, so it must be that type before any click arrives.
         */
        public ConversationFilterListener adapter;

        public CallLogHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            displayName = (TextView) itemView.findViewById(R.id.text_contact_display_name);
            callTime = (TextView) itemView.findViewById(R.id.text_call_time);
            avatar = (ImageView) itemView.findViewById(R.id.image_contact);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.image_call_type);
            makeCallButton = (ImageView) itemView.findViewById(R.id.img_make_call);

            // getAdapterPosition is read at click time, so the handler gets the row's current
            // position, or -1 while the row has no position; the handlers check for -1.
            makeCallButton.setOnClickListener(v -> ((CallLogAdapter) adapter).makeCall(getAdapterPosition()));

            itemView.setOnClickListener(v -> ((CallLogAdapter) adapter).onItemClick(getAdapterPosition()));
            itemView.setOnLongClickListener(view -> {
                ((CallLogAdapter) adapter).onItemLongClick(getAdapterPosition());
                // Returning true consumes the long press, so a normal click does not also fire.
                return true;
            });

        }


    }

    public Context context;
    public CallLogAdapter(ConversationPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override
    public Filter getFilter() {
        return new CallLogFilter(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallLogHolder callHolder = (CallLogHolder) holder;
        CallLog log = logs.get(position);
        String displayName;
        // Falls back to the qtPin text when there is no contact name. For example, an entry with
        // an empty name and pin 12345 shows "12345" with the letter icon for "1".
        if (log.contactName != null && !log.contactName.isEmpty()) displayName = log.contactName;
        else displayName = String.valueOf(log.qtPin);

        e.c.a.a placeholder = FileIconUtils.getLetterIcon(displayName.substring(0, 1));
        // Looks up the roster contact to find a picture. A missing contact or URL is replaced by
        // an empty string, and the letter icon serves as both placeholder and error image.
        Contact contact = Account.Companion.getInstance().roster.findContact(log.qtPin);
        String profileImageUrl;
        if (contact == null || (profileImageUrl = contact.profileImageUrl) == null) {
            profileImageUrl = "";
        }
        // Circle-crops the avatar, skips the memory cache and caches only decoded resources on
        // disk.
        a0.R5(context)
                .asDrawable()
                .load(profileImageUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .into(callHolder.avatar);
        callHolder.displayName.setText(displayName);

        // Starts from the formatted start time. Some statuses append a space and callDuration to
        // it.
        String dateTime = TimeUtilsKt.formatDateTimeFull(context, log.startTime);
        // Direction 1 always shows the call-made icon. The duration is added only when status is
        // 5; otherwise the plain time is kept.
        if (log.callDirection == 1) {
            callHolder.callTypeIcon.setImageResource(R.drawable.ic_call_made_green_24dp);
            if (log.callStatus == 5) {
                dateTime += " " + log.callDuration;
            } else {
                dateTime = TimeUtilsKt.formatDateTimeFull(context, log.startTime);
            }
        } else {
            // For other directions: status 6 shows the missed icon, 5 the received icon plus
            // duration, and 1 the received icon alone. Any other status clears the icon so a
            // recycled row does not keep an old one.
            if (log.callStatus == 6) {
                callHolder.callTypeIcon.setImageResource(R.drawable.ic_call_missed_red_24dp);
            } else if (log.callStatus == 5) {
                callHolder.callTypeIcon.setImageResource(R.drawable.ic_call_received_green_24dp);
                dateTime += " " + log.callDuration;
            } else if (log.callStatus == 1) {
                callHolder.callTypeIcon.setImageResource(R.drawable.ic_call_received_green_24dp);
            } else {
                callHolder.callTypeIcon.setImageDrawable(null);
            }
        }

        callHolder.callTime.setText(dateTime);

        // The call button appears only for entries with a qtPin. Call type 0 shows a phone icon
        // and type 1 a camera icon, both tinted colorPrimaryDark.
        if (log.qtPin != null) {
            if (log.callType == 0) {
                callHolder.makeCallButton.setImageResource(R.drawable.ic_call_white_24dp);
                callHolder.makeCallButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            } else if (log.callType == 1) {
                callHolder.makeCallButton.setImageResource(R.drawable.ic_videocam_black_18dp);
                callHolder.makeCallButton.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimaryDark),
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }
            callHolder.makeCallButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the row layout does not shift.
            callHolder.makeCallButton.setVisibility(View.INVISIBLE);
        }

        // The background is set in both branches because rows are recycled; color 0 is fully
        // transparent.
        if (selectedLogs.contains(log)) {
            callHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selectedRow));
        } else {
            callHolder.itemView.setBackgroundColor(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attach set to false so the RecyclerView can add the view itself. The
        // holder then gets this adapter for its click forwarding.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call_log, parent, false);
        CallLogHolder callLogHolder = new CallLogHolder(v);
        callLogHolder.adapter = this;

        return callLogHolder;
    }

    /**
     * Starts a call for the log at the given position.
     *
     * @param position The position to make the call for
     */
    public void makeCall(int position) {
        // Ignores position -1. Otherwise it runs the audio-permission check on the hosting
        // MainActivity, which requires the context to be one, and stops if the check fails.
        if (logs.size() >= position && position != -1) {
            CallLog log = logs.get(position);
            if (!((MainActivity) context).checkAudioPermission()) {
                return;
            }
            // Gets or creates the conversation for the entry's qtPin, then asks the presenter's
            // view to show that contact's details.
            Conversation conversation = presenter.messageService.getOrCreateConversation(log.qtPin, 0);
            presenter.view.showContactDetails(conversation.loadContact());
        }
    }

    /**
     * performFiltering matches contactName against a snapshot of allLogs on a worker thread.
     * publishResults then swaps the matches into logs on the main thread.
     */
    public class CallLogFilter extends Filter {
        private final CallLogAdapter adapter;

        public CallLogFilter(CallLogAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Checks is a string matches a query.
         */
        public boolean matchesQuery(String string, String query) {
            // A null or empty query matches everything, while a null string matches nothing else.
            if (query == null || query.isEmpty()) {
                return true;
            }
            if (string == null) {
                return false;
            }

            // Lower-casing with Locale.US keeps case folding independent of the device language.
            query = query.toLowerCase(Locale.US).trim();
            String[] parts = query.split("\\s+");
            // Multi-word queries are split on whitespace, and every word must appear, in any
            // order. For example, "ann lee" matches "Lee, Ann" but not "Ann Smith".
            if (parts.length > 1) {
                for (String part : parts) {
                    if (!matchesQuery(string, part)) {
                        return false;
                    }
                }
                return true;
            } else {
                string = string.toLowerCase(Locale.US);
                return string.contains(query);
            }
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            ArrayList<CallLog> results = new ArrayList<>();
            List<CallLog> source;
            // Copies allLogs under its lock so that setLogs cannot change it while this thread
            // iterates.
            synchronized (allLogs) {
                source = new ArrayList<>(allLogs);
            }

            // A null constraint keeps every entry. Otherwise only entries whose contactName
            // contains all the words match, so entries without a name never match a non-empty
            // query.
            if (constraint == null) {
                results.addAll(source);
            } else {
                constraint = constraint.toString().toLowerCase().trim();
                for (CallLog log : source) {
                    if (matchesQuery(log.contactName, constraint.toString())) {
                        results.add(log);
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
            // Replaces the shown rows, restoring the full list when results is null. Selected
            // entries hidden by the filter stay in selectedLogs.
            adapter.logs.clear();
            if (results == null) {
                adapter.logs.addAll(adapter.allLogs);
            } else {
                adapter.logs.addAll((List<CallLog>) results.values);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both lists receive the same entries. allLogs is written under its lock because a running
     * filter may be copying it. The current selection is left unchanged.
     */
    public void setLogs(List<CallLog> logs){
        this.logs.clear();
        this.logs.addAll(logs);
        synchronized (this.allLogs) {
            this.allLogs.clear();
            this.allLogs.addAll(logs);
        }
        this.notifyDataSetChanged();
    }

    public void onItemClick(int position) {
        // Outside selection mode, a tap opens the contact for the entry's qtPin through the
        // presenter. In selection mode, it toggles the row instead.
        if (logs.size() >= position && position != -1) {
            CallLog log = logs.get(position);
            if (!selectionMode) {
                presenter.selectContact(log.qtPin, 0, true, null);
            } else {
                toggleSelection(position);
            }
        }
    }

    public void onItemLongClick(int position) {
        // Only a long press outside selection mode does anything. It asks the view to start
        // selection, selects the row, and then sets the flag. Later long presses are ignored until
        // toggleSelection empties the selection.
        if (!selectionMode && position != -1) {
            presenter.view.startSelection(position);
            toggleSelection(position);
            selectionMode = true;
        }
    }
}
