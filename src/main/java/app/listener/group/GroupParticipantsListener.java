/*
 * Single callback delivering the loaded list of group participant display models to show.
 */
package app.listener.group;

import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel;

import java.util.List;

public interface GroupParticipantsListener {
    void onParticipantsLoaded(List<GroupParticipantsDisplayModel> participants);
}
