/*
 * Loads a group's details and participants and passes them to the create-group view, keeping a map
 * from each contact pin to its list position. loadGroupDetail reads the group from the account
 * roster and collects its participants' pins. It then gets the groupable contacts from the message
 * service and builds the pin index before handing everything to the view.
 * SelectedParticipantsAdapter later reads participantIndexMap to tell the view which row to
 * remove, so loadGroupDetail must run before any removal click. Formatted messages from the
 * GroupFormatListener callback go straight to the view.
 */
package app.creategroup.internal;

import android.util.LongSparseArray;

import app.data.MessageRepository;
import app.listener.group.GroupFormatListener;
import app.base.ServiceListenerBinder;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.model.group.GroupParticipant;
import com.gartanex.qtconnect.services.GroupService;
import com.gartanex.qtconnect.services.MessageService;
import com.gartanex.qtconnect.services.QTConnectService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k.a0.a0;
import kotlin.jvm.internal.Intrinsics;

public final class CreateGroupPresenter extends ServiceListenerBinder implements GroupFormatListener {
    /**
     * Set by loadGroupDetail. It stays null until then, or when the roster has no group for the
     * key.
     */
    public GroupDetail groupDetail;
    /**
     * Maps a pin, parsed as a long, to its row index in the groupable-contacts list.
     * buildParticipantIndex fills it and the adapter reads it when a participant is removed.
     */
    public LongSparseArray<Long> participantIndexMap = new LongSparseArray<>();
    public final MessageService messageService;
    public final GroupService groupService;
    public final CreateGroupView view;
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public CreateGroupPresenter(CreateGroupView createGroupView, MessageService messageService, MessageRepository messageRepository, GroupService groupService) {
        super();
        Intrinsics.checkParameterIsNotNull(createGroupView, "mView");
        Intrinsics.checkParameterIsNotNull(messageService, "mMessageService");
        Intrinsics.checkParameterIsNotNull(messageRepository, "databaseHelper");
        Intrinsics.checkParameterIsNotNull(groupService, "groupService");
        this.view = createGroupView;
        this.messageService = messageService;
        this.groupService = groupService;
    }

    @Override
    public void onFormatted(int code, Object[] arguments) {
        this.view.displayMessage(code, arguments);
    }

    /**
     * When the roster returns null for the key, nothing else happens and no view method is called.
     */
    public void loadGroupDetail(String groupIdentityKey) {
        Intrinsics.checkParameterIsNotNull(groupIdentityKey, "identityKey");
        this.groupDetail = Account.Companion.getInstance().roster.getGroupDetail(groupIdentityKey);
        if (this.groupDetail != null) {
            ArrayList selectedPins = new ArrayList();
            // Pins come from the group store by the group's own identity key, in the order the
            // store returns them.
            for (GroupParticipant participant : QTConnectService.instance.groupStore.getParticipantsByGroupKey(this.groupDetail.groupIdentityKey)) {
                selectedPins.add(participant.QTPin);
            }
            List<Contact> groupableContacts = this.messageService.getGroupableContacts();
            if (selectedPins != null) {
                Intrinsics.checkExpressionValueIsNotNull(groupableContacts, "groupableContacts");
                // a0.j5 receives the contacts together with a SelectedFirstComparator over the
                // group's current pins, before the index is built.
                a0.j5(groupableContacts, new SelectedFirstComparator(selectedPins));
                this.view.showSelectedPins(selectedPins);
            }
            Intrinsics.checkExpressionValueIsNotNull(groupableContacts, "groupableContacts");
            // The index is built from the same list object later passed to showGroupableContacts,
            // so its positions follow that list's order at this point.
            buildParticipantIndex(groupableContacts);
            this.view.showGroupDetail(this.groupDetail);
            this.view.showGroupableContacts(groupableContacts);
        }
    }

    // Maps each contact's pin to its position in the given list.
    public final void buildParticipantIndex(List<Contact> groupableContacts) {
        int index = 0;
        for (Contact contact : groupableContacts) {
            int nextIndex = index + 1;
            if (index >= 0) {
                // Long.parseLong throws NumberFormatException for a non-numeric pin. A pin seen
                // twice keeps its last position: pins 10, 20, 10 give 10→2 and 20→1. Entries are
                // never removed, so pins from earlier calls stay in the map.
                this.participantIndexMap.put(Long.parseLong(contact.qtPin), (long) index);
                index = nextIndex;
            } else {
                a0.s5();
                throw null;
            }
        }
    }
}
