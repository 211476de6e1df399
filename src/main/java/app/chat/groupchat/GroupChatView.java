/*
 * Calls the group chat presenter makes on the screen beyond the base ChatView: input state, the
 * lost-chat notice, the participant line and mentions.
 */
package app.chat.groupchat;

import com.gartanex.qtconnect.model.group.GroupMentionsModel;

import app.ui.chat.ChatView;

import java.util.List;

public interface GroupChatView extends ChatView {

    void setInputEnabled(boolean b);

    void showChatLost();

    void showParticipants(String s);

    void showMentions(List<GroupMentionsModel> groupMentionsModels);

    void setMentionsListVisible(boolean visible);
}
