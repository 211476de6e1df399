/*
 * Single callback delivering the loaded list of group mention models.
 */
package app.listener.group;

import com.gartanex.qtconnect.model.group.GroupMentionsModel;

import java.util.List;

public interface GroupMentionsListener {
    void onMentionsLoaded(List<GroupMentionsModel> participants);
}
