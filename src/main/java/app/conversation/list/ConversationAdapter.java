package app.conversation.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.GlideException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.Transferable;

import app.conversation.ConversationPresenter;
import app.eventbus.AppUtils;
import app.eventbus.TimeUtilsKt;
import app.ui.widget.ComposeState;
import app.ui.widget.FileIconUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import k.a0.a0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the conversation list. allConversations holds everything given to setConversations.
 * visibleConversations holds the filtered subset actually shown, and every row position received
 * here indexes into visibleConversations.
 */
public class ConversationAdapter extends RecyclerView.Adapter implements Filterable,ConversationItemListener {

  public final List<Conversation> visibleConversations = new ArrayList<>();
  public final List<Conversation> allConversations = new ArrayList<>();
  public List<Conversation> selectedConversations = new ArrayList<>();
  public boolean selectionMode = false;
  public final Context context;
  public final ConversationPresenter presenter;


  public ConversationAdapter(ConversationPresenter presenter, Context context){
    this.presenter = presenter;
    this.context = context;
  }

  /**
   * Entry point from a long press. It does nothing while selection mode is already on, and only
   * items with mode 0 can start it. The view is told before the toggle, so the pressed item
   * becomes the first selection.
   */
  public void startSelection(int position){
    if(selectionMode == false && position != -1) {
      Conversation item = visibleConversations.get(position);
      if(item != null && item.mode == 0) {
        presenter.view.startSelection(position);
        toggleSelection(position);
        selectionMode = true;
      }
    }
  }

  /**
   * Toggling never leaves more than one conversation selected. Tapping an unselected row replaces
   * the current selection rather than adding to it, and tapping the selected row empties the list.
   */
  public void toggleSelection(int position){
    if(visibleConversations.size() < position || position < 0) return;
    if(selectedConversations.contains(visibleConversations.get(position))){
      selectedConversations.remove(visibleConversations.get(position));
    }else {
      selectedConversations.clear();
      selectedConversations.add(visibleConversations.get(position));
    }
    notifyDataSetChanged();
    // An empty selection switches selection mode off and notifies the view, so a later long press
    // can start selection again.
    if(selectedConversations.size()==0){
      presenter.view.resetActionMode();
      selectionMode=false;
    }
  }
  @Override
  public int getItemCount() {
    return visibleConversations.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence chars) {
        ArrayList<Conversation> result = new ArrayList<Conversation>();
        List<Conversation> source;
        synchronized (allConversations) {
          source = new ArrayList<>(allConversations);
        }
        if (chars == null) {
          result.addAll(source);
        } else {
          chars = chars.toString().toLowerCase().trim();
          String query = chars.toString();
          for (Conversation item: source) {
            String firstLastName = item.resolveDisplayName();
            if (matchesQuery(firstLastName,query)) result.add(item);
          }
        }
        FilterResults results = new FilterResults();
        results.values = result;
        results.count = result.size();
        return results;
      }

      // Whitespace-separated tokens must all occur in the name as substrings, in any order,
      // ignoring case. For example, "ann sm" matches "Smith, Anna" because both "ann" and "sm"
      // occur in "smith, anna". Lowercasing with Locale.US keeps the result independent of the
      // device locale.
      private boolean matchesQuery(String name, String query) {
        if (query == null || query.isEmpty()) return true;

        // normalize
        String nameLower = name.toLowerCase(Locale.US);
        queryTrim:
        {
          query = query.toLowerCase(Locale.US).trim();
        }

        String[] tokens = query.split("\\s+");
        if (tokens.length > 1) {
          // AND tokens (every token must appear somewhere in the full name)
          for (String t : tokens) {
            // Tokens contain no whitespace, so this call takes the single-token path and the
            // recursion stops after one level.
            if (!matchesQuery(name, t)) return false;
          }
          return true;
        }

        // single token matching
        return nameLower.contains(query);
      }

      @Override
      protected void publishResults(CharSequence chars, FilterResults fr) {
        visibleConversations.clear();
        if (fr != null && fr.values != null) {
          visibleConversations.addAll(((List<Conversation>)fr.values));
        }
        else {
          visibleConversations.addAll(allConversations);
        }
        notifyDataSetChanged();
      }
    };
  }

  @SuppressLint("SwitchIntDef")
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
    bindConversation((ViewHolder) viewHolder,visibleConversations.get(position));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payload) {
    ViewHolder holder = (ViewHolder) viewHolder;
    if (payload.isEmpty()) {
      onBindViewHolder(holder, position);
    } else {
      bindConversation(holder, visibleConversations.get(position));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
    final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_conversation_item,parent,false);
    ViewHolder vh = new ViewHolder(v);
    vh.listener = this;
    return vh;
  }


  /**
   * Every view in the row is set on each bind. Holders are reused, so any field left unset would
   * keep the previous row's value.
   */
  public final void bindConversation(ViewHolder holder, Conversation item){
    Message lastMessage = item.getLastDisplayableMessage();
    holder.nameText.setText(item.resolveDisplayName());
    if (item.isMute) {
      holder.muteIcon.setVisibility(View.VISIBLE);
    } else {
      holder.muteIcon.setVisibility(View.GONE);
    }
    final e.c.a.a letterTileDrawable = FileIconUtils.getLetterIcon(item.getInitials());
    com.bumptech.glide.RequestManager requestManager = a0.R5(context);
    String url = "";
    // A profile image is looked up only for mode 0 conversations, through the roster contact
    // matching phoneNo. In every other case url stays empty.
    if(item.mode == 0){
      Account account = Account.Companion.getInstance();
      Contact contact = account.roster.findContact(item.phoneNo);
      if(contact != null && contact.profileImageUrl != null){
        url = contact.profileImageUrl;
      }
    }
    requestManager.asDrawable().load(url)
      .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
      .circleCrop()
      .placeholder(letterTileDrawable)
      .error(letterTileDrawable)
      .listener(new RequestListener(){

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
          return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
          Drawable drawable = (Drawable) resource;
          // The loaded image is kept on the conversation as a bitmap, but only on API 23 (M) and
          // above.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            item.imageIcon = FileIconUtils.drawableToBitmap(drawable);
          }
          return false;
        }


      })
      .into(holder.avatarView);
    holder.timeText.setText(TimeUtilsKt.formatChatTimestamp(context,lastMessage.timeCreation));
    // Pin and mode are stored as tags, so they can be read back from the row view alone.
    holder.rowView.setTag(R.id.QTPin, item.phoneNo);
    holder.rowView.setTag(R.id.Mode, item.mode);
    // pair.first is the preview text. pair.second marks it as a status line rather than message
    // text.
    Pair<String, Boolean> pair;
    final Context context = this.context;
    Transferable transfer = lastMessage.transferable;
    if (transfer != null) {
      // When a transfer exists, its progress code decides the preview. Codes not listed give an
      // empty, non-status preview.
      switch (transfer.getProgress()) {
        case 517:
          pair = new Pair<String, Boolean>(context.getString(R.string.file_deleted), true);
          break;
        case 516:
          if (lastMessage.isReceived()) {
            try {
              pair = new Pair<String, Boolean>(context.getString(R.string.main_receiving_x_file,
                FileIconUtils.getFileTypeName(context, lastMessage), transfer.getStatus()), true);
            } catch (Exception e) {
              timber.log.Timber.e(e);
              try {
                String exceptionMessage = "";
                if (lastMessage.getConversation() != null) {
                  if (lastMessage.getConversation().mode == 1) {
                    exceptionMessage = "Incoming message in not file message from " + lastMessage.remoteQTPin + " to group" + ((lastMessage.getConversation().getGroupDetail() == null) ? "" : lastMessage.getConversation().getGroupDetail().groupIdentityKey);
                    FirebaseCrashlytics.getInstance().log(exceptionMessage);
                  }
                  else {
                    exceptionMessage = "Incoming message in not file message from " + lastMessage.getConversation().loadContact();
                    FirebaseCrashlytics.getInstance().log(exceptionMessage);
                  }
                }
              } catch (Exception e2) {
                timber.log.Timber.e(e);
                FirebaseCrashlytics.getInstance().recordException(e);
              }
              pair = new Pair<String, Boolean>("", false);
            }
          }
          else {
            pair = new Pair<String, Boolean>(context.getString(R.string.sending_x_file,
              FileIconUtils.getFileTypeName(context, lastMessage)), true);
          }
          break;
        case 514:
          pair = new Pair<String, Boolean>(context.getString(R.string.error_file_transmission_failed), true);
          break;
        default:
          pair = new Pair<String, Boolean>("", false);
      }
    }
    else if (lastMessage.isFile()) {
      if (lastMessage.status == 2) {
        pair = new Pair<String, Boolean>(context.getString(R.string.received_x_file, FileIconUtils.getFileTypeName(context, lastMessage)), true);
      }
      else {
        pair = new Pair<String, Boolean>(FileIconUtils.getFileTypeName(context, lastMessage), true);
      }
    }
    else if (lastMessage.isName() || lastMessage.isError() || lastMessage.isGroupControl()) {
      pair = new Pair<String, Boolean>("", true);
    }
    else if(lastMessage.getConversation() != null && lastMessage.getConversation().mode == 1){
      pair = new Pair<String, Boolean>(lastMessage.mBodyToDisplay.trim(), false);
    }
    else {
      pair = new Pair<String, Boolean>((lastMessage.body != null ? lastMessage.body.trim() : ""), false);
    }
    if (pair.second) {
      if (item.isUpToDate()) {
        holder.lastMessageText.setTypeface(null, Typeface.ITALIC);
      } else {
        holder.lastMessageText.setTypeface(null, Typeface.BOLD_ITALIC);
      }
    } else {
      if (item.isUpToDate()) {
        holder.lastMessageText.setTypeface(null, Typeface.NORMAL);
      } else {
        holder.lastMessageText.setTypeface(null, Typeface.BOLD);
      }
    }
    int unreadMessageCount = item.unreadCount;
    // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift when
    // the count drops to zero.
    if (unreadMessageCount > 0) {
      holder.unreadBadge.setVisibility(View.VISIBLE);
      holder.unreadBadge.setText(String.format("%d", unreadMessageCount));
    } else {
      holder.unreadBadge.setVisibility(View.INVISIBLE);
    }
    if (!item.isUpToDate()) {
      holder.lastMessageText.setTypeface(null, Typeface.BOLD);
    } else {
      holder.lastMessageText.setTypeface(null, Typeface.NORMAL);
    }
    if (lastMessage.isFile()) {
      holder.fileTypeIcon.setVisibility(View.VISIBLE);
      // Conversations with mode 1 prefix the sender's display name to the file preview.
      holder.lastMessageText.setText(item.mode == 1 ? (lastMessage.displayName + ": "  +  pair.first) :  pair.first);

      if(lastMessage.isFile()) {
        // Types other than 0, 1 and 2 keep the generic file icon.
        int icon = R.drawable.ic_insert_drive_file_black_24dp;
        switch (lastMessage.getFileType()) {
          case 0:
            icon = R.drawable.ic_image_black_24dp;
            break;
          case 1:
            icon = R.drawable.ic_videocam_black_24dp;
            break;
          case 2:
            icon = R.drawable.ic_mic_black_24dp;
            break;
          default:
        }
        holder.fileTypeIcon.setImageResource(icon);
      }
    }else if(lastMessage.isGroupControl()) {
      holder.fileTypeIcon.setVisibility(View.GONE);
      holder.lastMessageText.setTypeface(null, Typeface.ITALIC);
      if(lastMessage.isGroupCreated()){
        final String groupName = lastMessage.getConversation() == null ? "" : lastMessage.getConversation().groupName;
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_created,groupName ));
      }else if(lastMessage.isGroupAddRequest()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_add_request,presenter.resolveName(lastMessage.body)));
      }else if(lastMessage.isGroupAddMember()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_added,presenter.messageService.getAddedMemberNames(lastMessage.body)));
      }else if(lastMessage.isGroupMemberRemove()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_removed,presenter.resolveName(lastMessage.remoteQTPin),presenter.messageService.getMemberNames(lastMessage.body)));
      }else if(lastMessage.isGroupNameChanged()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_name_changed,presenter.resolveName(lastMessage.remoteQTPin),presenter.resolveName(lastMessage.body)));
      }else if(lastMessage.isGroupDescriptionChanged()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_desc_changed,presenter.resolveName(lastMessage.remoteQTPin)));
      }else if(lastMessage.isGroupMemberExit()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_left,presenter.messageService.getLeftMemberName(lastMessage.remoteQTPin)));
      }else if(lastMessage.isGroupMessageLost()){
        // "You have" for the own account, otherwise the contact name or the pin
        String remoteQTPin = lastMessage.remoteQTPin;
        String who = "";
        // The own pin is checked first. An empty pin leaves who empty, and a contact without a
        // display name falls back to the pin itself.
        if (remoteQTPin.equals(Account.instance.qtPin)) {
          who = "You have";
        } else if (!remoteQTPin.isEmpty()) {
          Contact memberContact = Account.instance.roster.findContact(remoteQTPin);
          if (memberContact != null && !memberContact.getDisplayName().isEmpty()) {
            who = memberContact.getDisplayName() + " has";
          } else {
            who = remoteQTPin + " has";
          }
        }
        holder.lastMessageText.setText(this.context.getString(R.string.mgs_grp_member_message_lost, who,lastMessage.body));
      }else if(lastMessage.isGroupName()){
        holder.lastMessageText.setText("");
      }else if(lastMessage.isGroupAdmin()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_now_admin,presenter.messageService.getAdminName(lastMessage.remoteQTPin)));
      }else if(lastMessage.isGroupDismissAdmin()){
        holder.lastMessageText.setText(this.context.getString(R.string.msg_grp_member_dismiss_admin,presenter.messageService.getAdminName(lastMessage.remoteQTPin)));
      }
    } else {
      holder.fileTypeIcon.setVisibility(View.GONE);
      // While the other side is composing, the typing notice replaces the last message text.
      if (item.mIncomingChatState == ComposeState.COMPOSING) {
        final String state = new StringBuilder().append("<i>").append(this.context.getResources().getString(R.string.chat_typing)).append("</i>").toString();
        holder.lastMessageText.setText(Html.fromHtml(state));
      } else {
        // The sender name is cut to 10 characters with an ellipsis. The prefix is skipped when the
        // preview is empty, so no lone ": " is shown.
        holder.lastMessageText.setText(item.mode == 1 && !pair.first.isEmpty() ? (AppUtils.truncateWithEllipsis(lastMessage.displayName,10) + ": " + pair.first) : pair.first);
      }
    }
    ImageView statusIcon = holder.statusIcon;
    // The status icon is hidden for status 2, for name, error, retracted and group-control
    // messages, and for any status not listed in the switch.
    if (!((lastMessage.status == 2) || lastMessage.isName() || lastMessage.isError() || lastMessage.isRetracted() || lastMessage.isGroupControl())) {
      statusIcon.setVisibility(View.VISIBLE);
      switch(lastMessage.status){
        case 6:
          statusIcon.setImageResource(R.drawable.ic_wait_black_24dp);
          break;
        case 0:
        case 1:
        case 5:
          statusIcon.setImageResource(R.drawable.ic_info_outline_24dp);
          break;
        case 10:
          statusIcon.setImageResource(R.drawable.ic_done_black_24dp);
          break;
        case 8:
          statusIcon.setImageResource(R.drawable.ic_done_all_24dp);
          break;
        case 9:
          statusIcon.setImageResource(R.drawable.ic_done_all_blue_24dp);
          break;
        default:
          statusIcon.setVisibility(View.GONE);
          break;
      }
    } else {
      statusIcon.setVisibility(View.GONE);
    }
    // The background is set on every bind, so a recycled holder does not keep the selected colour.
    if (selectedConversations.contains(item)) {
      holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selectedRow));
    } else {
      holder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }
  }

  /**
   * Both lists are replaced with the same contents, so any active filter no longer applies until
   * it runs again.
   */
  public void setConversations(List<Conversation> conversations) {
    synchronized (allConversations) {
      allConversations.clear();
      allConversations.addAll(conversations);
    }
    visibleConversations.clear();
    visibleConversations.addAll(conversations);
    notifyDataSetChanged();
  }

  public void onAvatarClicked(int position){
    // Clicks can arrive for a row that no longer has an adapter position. Those clicks are
    // ignored.
    if(position == RecyclerView.NO_POSITION) return;
    Conversation item = visibleConversations.get(position);
    if(item != null) {
      presenter.view.openConversation(item);
    }
  }

  public void onRowClicked(int position){
    if(position == RecyclerView.NO_POSITION) return;
    // In selection mode a tap only toggles selection and does not open the conversation.
    if(selectionMode){
      toggleSelection(position);
      return;
    }
    Conversation item = visibleConversations.get(position);
    presenter.selectContact(null,item.mode,true,item);
    //open chat
  }

  /**
   * The adapter sets listener after construction. The click handlers cast it to
   * ConversationAdapter and read the row position at click time, not at bind time.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    public View rowView;
    public TextView nameText;
    public TextView timeText;
    public ImageView avatarView;
    public ImageView fileTypeIcon;
    public ImageView statusIcon;
    public AppCompatTextView lastMessageText;
    public ImageView muteIcon;
    public TextView unreadBadge;
    public ConversationItemListener listener;
    public ViewHolder(View view){
      super(view);
      nameText = view.findViewById(R.id.text_conversation_name);
      rowView = view.findViewById(R.id.main_relative_conversation);
      avatarView = view.findViewById(R.id.image_contact);
      fileTypeIcon = view.findViewById(R.id.image_file_type);
      statusIcon = view.findViewById(R.id.image_send_status);
      lastMessageText = view.findViewById(R.id.text_conversation_last_msg);
      muteIcon = view.findViewById(R.id.image_mute_indicator);
      unreadBadge = view.findViewById(R.id.text_unread_messages_count);
      timeText = view.findViewById(R.id.text_conversation_last_update);
      view.setOnClickListener((v)-> {
        ((ConversationAdapter) this.listener).onRowClicked(getAdapterPosition());
      });
      avatarView.setOnClickListener((v) -> {
        ((ConversationAdapter) this.listener).onAvatarClicked(getAdapterPosition());
      });
      view.setOnLongClickListener(v -> {
        ((ConversationAdapter) listener).startSelection(getAdapterPosition());
        return true;
      });
    }
  }

}
