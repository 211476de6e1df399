/*
 * Declares the screen callbacks that the presenter and the participant adapter drive, plus toast
 * display inherited from ToastDisplay.
 */
package app.creategroup.internal;

import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupDetail;

import java.util.ArrayList;
import java.util.List;

import app.base.ToastDisplay;

public interface CreateGroupView extends ToastDisplay {
    void displayMessage(int messageId, Object[] formatArgs);

    void onAddParticipantError();

    void refreshParticipants();

    /**
     * Receives a row index taken from the presenter's participantIndexMap.
     */
    void removeParticipantAt(int position);

    /**
     * Takes an Android View visibility constant; the adapter passes 8 (View.GONE) once no selected
     * contacts remain.
     */
    void setEmptyViewVisibility(int visibility);

    void showGroupDetail(GroupDetail groupDetail);

    void showGroupableContacts(List<Contact> contacts);

    void showParticipants(ArrayList<Contact> participants);

    void showSelectedPins(List<String> pins);
}
