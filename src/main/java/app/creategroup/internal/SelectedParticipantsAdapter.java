/*
 * Shows the selected participants as removable rows with an avatar and a name, backed by the
 * contacts list. Tapping a row plays the shared shrink-fade animation and removes the contact from
 * the list. It then asks the presenter's view to remove the matching groupable row, at the
 * position stored in participantIndexMap, and to refresh. When the last contact is removed, the
 * empty view is hidden. The presenter must have built its pin index first, because the click path
 * depends on it.
 */
package app.creategroup.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.R;
import com.gartanex.qtconnect.model.Contact;

import java.util.ArrayList;

import e.a.a.palette.ColorPalette;
import app.ui.widget.FileIconUtils;
import k.a0.a0;
import kotlin.jvm.internal.Intrinsics;

public final class SelectedParticipantsAdapter extends RecyclerView.Adapter {
    /**
     * Row data: getItemCount and onBindViewHolder read it by position, and clicks remove from it.
     */
    public ArrayList<Contact> contacts = new ArrayList<>();
    public Context context;
    /**
     * A single animation object, loaded in the constructor and started on each removed row's view.
     */
    public Animation itemRemovedAnimation;
    public CreateGroupPresenter presenter;

    public final class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarView;
        public final TextView nameView;

        public ParticipantViewHolder(View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            this.nameView = (TextView) view.findViewById(com.gartanex.qtconnect.R.id.tvName);
            this.avatarView = (ImageView) view.findViewById(com.gartanex.qtconnect.R.id.imgAvatar);
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    int adapterPosition = ParticipantViewHolder.this.getAdapterPosition();
                    // getAdapterPosition can return -1 (RecyclerView.NO_POSITION) while layout is
                    // pending. This range check ignores such clicks and any stale position past
                    // the end of the list.
                    if (adapterPosition >= 0 && SelectedParticipantsAdapter.this.contacts.size() > adapterPosition) {
                        Animation itemRemovedAnimation = SelectedParticipantsAdapter.this.itemRemovedAnimation;
                        if (itemRemovedAnimation != null) {
                            view.startAnimation(itemRemovedAnimation);
                            // The pin is read before the removal, because afterwards this position
                            // no longer points to the tapped contact.
                            String qtPin = SelectedParticipantsAdapter.this.contacts.get(adapterPosition).qtPin;
                            SelectedParticipantsAdapter.this.contacts.remove(adapterPosition);
                            CreateGroupPresenter presenter = SelectedParticipantsAdapter.this.presenter;
                            if (presenter != null) {
                                long parseLong = Long.parseLong(qtPin);
                                // The pin must already be in participantIndexMap. For an unknown
                                // pin, get returns null and the unboxing on the next line throws
                                // NullPointerException. Long.parseLong also throws for a
                                // non-numeric pin.
                                Long index = presenter.participantIndexMap.get(parseLong);
                                presenter.view.removeParticipantAt((int) index.longValue());
                                presenter.view.refreshParticipants();
                                if (SelectedParticipantsAdapter.this.contacts.isEmpty()) {
                                    CreateGroupPresenter currentPresenter = SelectedParticipantsAdapter.this.presenter;
                                    if (currentPresenter != null) {
                                        // This runs only when this tap emptied the list; 8 is
                                        // View.GONE.
                                        currentPresenter.view.setEmptyViewVisibility(8);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("mCreateGroupPresenter");
                                        throw null;
                                    }
                                }
                                // The adapter is notified after the list change, so the item count
                                // RecyclerView expects (one less) matches getItemCount.
                                SelectedParticipantsAdapter.this.notifyItemRangeRemoved(adapterPosition, 1);
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("mCreateGroupPresenter");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("itemRemovedAnimation");
                        throw null;
                    }
                }
            });
        }
    }

    public SelectedParticipantsAdapter(CreateGroupPresenter createGroupPresenter, Context context) {
        Intrinsics.checkParameterIsNotNull(createGroupPresenter, "createGroupPresenter");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(context, "mContext");
        this.context = context;
        this.presenter = createGroupPresenter;
        this.context = context;
        // Loaded once here and shared by every row's click handler.
        Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_shrink_fade_out_from_bottom);
        Intrinsics.checkExpressionValueIsNotNull(loadAnimation, "AnimationUtils.loadAnima…ink_fade_out_from_bottom)");
        this.itemRemovedAnimation = loadAnimation;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout parameters.
        View inflate = LayoutInflater.from(this.context).inflate(com.gartanex.qtconnect.R.layout.row_selected_group_participant, viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(mCon…rticipant, parent, false)");
        return new ParticipantViewHolder(inflate);
    }

    public int getItemCount() {
        return this.contacts.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String initial;
        ParticipantViewHolder holder = (ParticipantViewHolder) viewHolder;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The position comes from RecyclerView and must be below contacts.size().
        Object item = this.contacts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "mContacts[position]");
        Contact contact = (Contact) item;
        ImageView imageView = holder.avatarView;
        if (imageView != null) {
            // The request from a0.R5(context) loads profileImageUrl with Glide's RESOURCE disk
            // caching and a circle crop. It shows the letter icon for the contact's initial while
            // loading and on failure.
            Object target = a0.R5(this.context).load(contact.profileImageUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).circleCrop().placeholder(FileIconUtils.getLetterIcon(contact.getInitial())).error(FileIconUtils.getLetterIcon(contact.getInitial())).into(holder.avatarView);
            Intrinsics.checkExpressionValueIsNotNull(target, "GlideApp.with(mContext)\n…     .into(holder.mImage)");
        } else {
            String displayName = contact.getDisplayName();
            if (displayName != null) {
                // A name containing '+' maps to '#'; otherwise the initial is the first character,
                // so "Ana" gives "A". An empty name makes substring(0, 1) throw.
                if (displayName.contains("+")) {
                    initial = "#";
                } else {
                    initial = displayName.substring(0, 1);
                    Intrinsics.checkExpressionValueIsNotNull(initial, "(this as java.lang.Strin…ing(startIndex, endIndex)");
                }
                // The default palette picks the color from the initial, so equal initials get the
                // same color.
                int colorFor = ColorPalette.defaultPalette.colorFor(initial);
                e.c.a.a letterDrawable = ((e.c.a.a.b) e.c.a.a.a()).a(initial, colorFor);
                if (imageView != null) {
                    imageView.setImageDrawable(letterDrawable);
                }
            }
        }
        // The display name is set on every bind, whichever avatar branch ran.
        TextView textView = holder.nameView;
        if (textView != null) {
            textView.setText(contact.getDisplayName());
        }
    }
}
