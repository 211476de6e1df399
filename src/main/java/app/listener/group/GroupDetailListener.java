/*
 * Single callback with group details and the number of participants.
 */
package app.listener.group;

import com.gartanex.qtconnect.model.group.GroupDetail;

public interface GroupDetailListener {
    void onGroupDetail(GroupDetail groupDetail, int participantsSize);
}
