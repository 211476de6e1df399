/*
 * Callbacks for pushing group detail, participant lists, single-participant changes, formatted
 * string resources, errors and messages to the group details screen. Media display is inherited
 * from MediaView.
 */
package app.group.details;

import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipantsDisplayModel;

import java.util.List;

public interface GroupDetailsView extends MediaView {

  void showGroupDetail(GroupDetail groupDetail);

  void showParticipants(List<GroupParticipantsDisplayModel> participants);

  void showParticipantUpdate(GroupParticipantsDisplayModel participant);

  void showStringResource(int resId, Object[] formatArgs);

  void showParticipant(GroupParticipantsDisplayModel participant);

  void showParticipantDialog(GroupParticipantsDisplayModel participant, String message, boolean firstFlag,
      boolean secondFlag);

  void showError(String message);

  void showMessage(String message, int type);
}
