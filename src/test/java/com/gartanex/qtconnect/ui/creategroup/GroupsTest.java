/*
 * Drives group chats end to end under Robolectric against the backend held by a class rule: device
 * A runs in this JVM, and devices B and C are peers that each test starts. Public static methods
 * that take a String[] are steps a peer runs by class and method name through Peer.run, and A can
 * also call them directly. Each step polls with Device.waitFor until the expected state has
 * arrived, then returns a short string that the test compares. Package-private helpers drive A's
 * screens. createTeam walks the create screen through its two presses, openChat and details open
 * screens from a group name, and memberAction picks an item from a participant row's popup. Every
 * test opens its peers in try-with-resources, so they are closed even when an assertion fails.
 */
package com.gartanex.qtconnect.ui.creategroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.model.group.GroupDetail;
import com.gartanex.qtconnect.services.GroupDataService;
import com.gartanex.qtconnect.ui.addcontact.AddContactActivity;
import com.gartanex.qtconnect.ui.addcontact.ContactsTest;
import com.gartanex.qtconnect.ui.chat.groupchat.GroupChatActivity;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;
import com.gartanex.qtconnect.ui.groupdetails.GroupDetailsActivity;
import com.gartanex.qtconnect.ui.main.MainActivity;
import com.gartanex.qtconnect.ui.messageinfo.MessageInfoActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.eventbus.AppUtils;
import backend.BackendRule;
import tools.Device;
import tools.Peer;

/** Groups across three devices: A creates "Team" with B and C; messages, receipts, admin actions, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class GroupsTest {
    /**
     * Static, so JUnit applies the rule once around the whole class. The tests also read its
     * backend's group map to check state on the server side.
     */
    @ClassRule
    public static final BackendRule RULE = new BackendRule();

    // ---- steps on a device (this JVM, or a peer through Peer.run) ----

    /** Waits until this device is an active member of the group named args[0]; returns its chat's name and member count. */
    public static String groupShown(String[] args) {
        // Three conditions must all hold: the group is listed with active status, its conversation
        // exists, and that conversation already carries the group's name. The chat is checked
        // because the lines after it read the chat. group() is evaluated again on every poll
        // because the roster list changes while the step waits.
        Device.waitFor("group " + args[0] + " active", () -> group(args[0]) != null && group(args[0]).status == GroupDetail.GROUP_STATUS_ACTIVE
                && Device.service().messageService.findConversation(group(args[0]).groupIdentityKey) != null
                && args[0].equals(Device.service().messageService.findConversation(group(args[0]).groupIdentityKey).groupName));
        GroupDetail group = group(args[0]);
        Conversation chat = Device.service().messageService.findConversation(group.groupIdentityKey);
        // For example, a creator plus two invited members gives "Team 3".
        return chat.groupName + " " + group.memberCount;
    }

    /**
     * Scans the roster's group list in order and returns the first group whose name equals the
     * argument, or null when none does. If two groups share a name, the earlier entry wins.
     * Callers that need the group to exist wait for a non-null result first.
     */
    static GroupDetail group(String name) {
        for (GroupDetail group : Account.instance.roster.groupDetailList) {
            if (name.equals(group.name)) return group;
        }
        return null;
    }

    // ---- A's steps ----

    static void click(RecyclerView list, String name) {
        // A RecyclerView has no child rows until a layout pass has run, so the list is measured
        // and laid out at a fixed 1080 by 1920 size. Only rows that fit in that height are
        // searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches on the exact display name text. The cast assumes every row carries that
            // TextView, whereas memberAction skips rows that lack it.
            if (name.equals(((TextView) row.findViewById(R.id.text_contact_display_name)).getText().toString())) {
                row.performClick();
                Device.pump();
                return;
            }
        }
        // Reached when no laid-out row shows the name, which includes a row that would sit below
        // the 1920-pixel layout.
        throw new AssertionError(name + " not listed");
    }

    /** A creates "Team" with B and C from the main screen's menu; returns the group once B and C are in it. */
    static GroupDetail createTeam(MainActivity main, Peer b, Peer c) {
        // The peers are not used here. The fixed names "Bob" and "Cat" are the ones
        // loginWithContacts gives B and C on A.
        return createTeam(main, "Bob", "Cat");
    }

    /** A creates "Team" with the contacts named from the main screen's menu; returns the group once they are in it. */
    static GroupDetail createTeam(MainActivity main, String... members) {
        // The options-menu item opens the create screen, and Device.next returns the activity that
        // was started from main.
        shadowOf(main).clickMenuItem(R.id.menu_create_group);
        CreateGroupActivity create = Device.next(main);
        assertNotNull(create);
        RecyclerView list = create.findViewById(R.id.rvAllParticipant);
        // Each click selects one member row by display name, in the order given.
        for (String member : members) click(list, member);
        ((EditText) create.findViewById(R.id.editGroupName)).setText("Team");
        ((EditText) create.findViewById(R.id.etGroupDescription)).setText("The team");
        create.findViewById(R.id.fabNext).performClick();
        // The first press creates the group. The screen then switches its intent action to
        // "add_participants", which is the signal polled for here.
        Device.waitFor("the group is created", () -> "add_participants".equals(create.getIntent().getAction()));
        // The second press invites the selected members, and the screen finishes once that is
        // done.
        create.findViewById(R.id.fabNext).performClick();
        Device.waitFor("the members are invited", create::isFinishing);
        // The count includes A itself, so two named members means waiting for 3. The group is
        // returned only after every invitee has joined.
        Device.waitFor("the members join", () -> group("Team") != null && group("Team").memberCount == members.length + 1);
        return group("Team");
    }

    /** A logs in and becomes contacts with B (as Bob) and C (as Cat). */
    static MainActivity loginWithContacts(String a, Peer b, Peer c) {
        // On A the peers are named "Bob" and "Cat", and on each peer A is named "Ann". The row and
        // menu helpers look up these names.
        MainActivity main = Device.login(RULE, a);
        ContactsTest.becomeContacts(b, "Bob", "Ann");
        ContactsTest.becomeContacts(c, "Cat", "Ann");
        return main;
    }

    @Test
    public void aCreatesTeamWithBAndCAndItAppearsOnAllThree() throws Exception {
        // Each test uses its own account ids for A, B and C, and both peers are closed when the
        // block ends.
        try (Peer b = Peer.start(RULE, "3000000312"); Peer c = Peer.start(RULE, "3000000313")) {
            MainActivity main = loginWithContacts("3000000311", b, c);
            GroupDetail team = createTeam(main, b, c);
            assertEquals("The team", team.description);
            // The backend keys its groups by the hex form of the identity key. That key is decoded
            // from URL-safe Base64 first.
            String hex = AppUtils.bytesToHex(AppUtils.decodeUrlSafeBase64(team.groupIdentityKey));
            assertTrue(RULE.backend.groups.groups.containsKey(hex));
            // In the local group store, A as the creator is an admin.
            assertTrue(GroupDataService.groupStore.getGroupParticipant("3000000311", team.groupIdentityKey).isAdmin);
            assertEquals("Team 3", groupShown(new String[]{"Team"}));
            // The same step runs on each peer, with its arguments passed as strings. Each device
            // must report the name together with three members.
            assertEquals("Team 3", b.run(GroupsTest.class, "groupShown", "Team"));
            assertEquals("Team 3", c.run(GroupsTest.class, "groupShown", "Team"));
        }
    }

    // ---- more steps on a device ----

    /** Opens the group's chat as the chat list does. */
    static GroupChatActivity openChat(String name) {
        // group(name) must already be non-null here, so callers wait for the group first.
        Conversation chat = Device.service().messageService.findConversation(group(name).groupIdentityKey);
        Intent intent = new Intent(Device.service(), GroupChatActivity.class).putExtra("BUNDLE_CONVERSATION", chat.uuid);
        // setup() takes the activity through create, start and resume, the way the chat list's
        // launch would. The conversation is passed by its uuid.
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class, intent).setup().get();
        // Runs the work the new screen has posted.
        Device.pump();
        return activity;
    }

    /** Waits for a message starting with args[1] in the group args[0], opens the chat (all stored messages drawn at once), reads it; returns its text as shown and its mention spans. */
    public static String readMessage(String[] args) {
        // The conversation is looked up once, after the group exists, and the lambda below keeps
        // using that captured reference.
        Device.waitFor("group " + args[0], () -> group(args[0]) != null);
        Conversation chat = Device.service().messageService.findConversation(group(args[0]).groupIdentityKey);
        // Matching is by prefix because the stored body holds the raw mention form. For example,
        // "Ridge walk @" matches "Ridge walk @3000000322 and ...".
        Device.waitFor("a message " + args[1], () -> chat != null && chat.getMessages().stream().anyMatch(m -> m.body != null && m.body.startsWith(args[1])));
        Message message = chat.getMessages().stream().filter(m -> m.body != null && m.body.startsWith(args[1])).findFirst().get();
        GroupChatActivity opened = openChat(args[0]);
        // All stored messages must be in the screen's list right after opening, not loaded page by
        // page. Entry 0 must be the row that shows the group's name.
        assertTrue("the stored messages drawn at once", opened.mMessageList.containsAll(chat.getMessages()));
        assertTrue("the group's name row first", opened.mMessageList.get(0).isGroupName());
        // Opening the chat is what marks the message read, so the wait only passes after openChat.
        Device.waitFor("read", () -> message.read == 1);
        // Returns the body as displayed plus the number of mention spans. For example, "Ridge walk
        // @You and @3000000323 bring water 2".
        return message.mBodyToDisplay + " " + message.spanIndexs.size();
    }

    /** Waits until this device is an admin of the group args[0] (its details screen says so). */
    public static String becomesAdmin(String[] args) {
        // isOwnAdmin is polled on the roster's group detail, which is updated when the admin
        // change arrives.
        Device.waitFor("admin of " + args[0], () -> group(args[0]) != null && group(args[0]).isOwnAdmin());
        return "admin";
    }

    /** Waits until this device was removed from the group args[0]; returns what its chat shows in place of the composer. */
    public static String removed(String[] args) {
        // Waits for the removed status first, then opens the chat and waits for the send button to
        // be hidden. It returns the text shown in place of the composer, which tests compare with
        // error_group_not_participant.
        Device.waitFor("removed from " + args[0], () -> group(args[0]) != null && group(args[0]).status == GroupDetail.GROUP_STATUS_REMOVED);
        GroupChatActivity chat = openChat(args[0]);
        Device.waitFor("the composer goes", () -> chat.mBtnSend.getVisibility() == View.GONE);
        return ((TextView) chat.findViewById(R.id.tv_chat_error)).getText().toString();
    }

    /** Waits until the group known by its identity key args[0] is named args[1] here; returns its chat's name. */
    public static String renamed(String[] args) {
        // The group is found by its identity key rather than by name, because the name is what
        // this step waits to change.
        Device.waitFor("renamed to " + args[1], () -> args[1].equals(Account.instance.roster.getGroupDetail(args[0]).name));
        return Device.service().messageService.findConversation(args[0]).groupName;
    }

    /** Exits the group args[0] from its details screen; returns the group's status here once done. */
    public static String exit(String[] args) {
        GroupChatActivity chat = openChat(args[0]);
        shadowOf(chat).clickMenuItem(R.id.menu_group_details);
        GroupDetailsActivity details = Device.next(chat);
        // The exit row appears only once the details have loaded, so it is polled before the
        // click.
        Device.waitFor("the exit action", () -> details.findViewById(R.id.groupExit).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.groupExit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once the local group detail reaches the exit status.
        Device.waitFor("exited", () -> group(args[0]).status == GroupDetail.GROUP_STATUS_EXIT);
        return "exited";
    }

    /** Waits until this device is no longer an admin of the group args[0]. */
    public static String notAdmin(String[] args) {
        // The inverse of becomesAdmin: it polls until isOwnAdmin turns false.
        Device.waitFor("no admin of " + args[0], () -> group(args[0]) != null && !group(args[0]).isOwnAdmin());
        return "member";
    }

    /** Waits until the group args[0] has the description args[1]; returns what its details screen shows. */
    public static String described(String[] args) {
        // Waits for the description on the group detail, then returns what the details screen
        // renders, so both the data and the view are covered.
        Device.waitFor("described " + args[1], () -> group(args[0]) != null && args[1].equals(group(args[0]).description));
        GroupDetailsActivity details = details(openChat(args[0]));
        return ((TextView) details.findViewById(R.id.tvGroupDescription)).getText().toString();
    }

    /** From the group args[0]'s details, adds its member args[1] (not a contact here) to the contacts under the name args[2]. */
    public static String addToContacts(String[] args) {
        GroupDetailsActivity details = details(openChat(args[0]));
        // Opens the add-contact screen through the member's popup item on the details screen.
        memberAction(details, args[1], R.id.menu_add_to_contact_from_grp);
        AddContactActivity add = Device.next(details);
        // Captured before the name is typed. It reports the prefilled contact id and whether that
        // field can still be edited, so "3000000352 false" means the id was filled in and locked.
        String shown = add.editContactId.getText() + " " + add.editContactId.isEnabled();
        add.editContactName.setText(args[2]);
        // The press sends the contact request. The test then has the other device accept it.
        add.btnAddContact.performClick();
        return shown;
    }

    /** Deletes the group args[0], which this device is no longer in, from its details screen; returns the chats listed after (args[1]: one to wait for). */
    public static String deleteLocally(String[] args) {
        GroupDetailsActivity details = details(openChat(args[0]));
        // Polls until the exit row's tag equals -4 before clicking it. On a group this device is
        // no longer in, the click leads back to the main screen.
        Device.waitFor("the delete action", () -> Integer.valueOf(-4).equals(details.findViewById(R.id.groupExit).getTag()));
        details.findViewById(R.id.groupExit).performClick();
        MainActivity main = Device.next(details);
        RecyclerView chats = main.chatsFragment.recyclerView;
        // Lays the chat list out again on every poll, because rows for newly listed chats exist
        // only after a layout pass.
        Device.waitFor("the chats", () -> {
            chats.measure(0, 0);
            chats.layout(0, 0, 1080, 1920);
            // Waiting for args[1] to be listed shows that the chat list has been drawn after the
            // delete.
            return texts(chats).contains(args[1]);
        });
        // Returns "false" when the deleted group's name no longer appears anywhere in the chat
        // list's texts.
        return String.valueOf(texts(chats).contains(args[0]));
    }

    /**
     * Opens the details screen from the chat's menu. It returns only after the content view is
     * visible, because the screen fills in its data after it opens.
     */
    static GroupDetailsActivity details(GroupChatActivity chat) {
        shadowOf(chat).clickMenuItem(R.id.menu_group_details);
        GroupDetailsActivity details = Device.next(chat);
        assertNotNull(details);
        Device.waitFor("the details", () -> details.findViewById(R.id.groupDetailsContent).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Long-presses the member's row in the details screen and picks the menu item. */
    static void memberAction(GroupDetailsActivity details, String name, int item) {
        // Lays the participant list out so that its rows exist, then searches for the row by the
        // member's shown name.
        RecyclerView list = details.findViewById(R.id.rvGroupParticipants);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nameView = row.findViewById(R.id.text_contact_display_name);
            // Rows without a display-name view are skipped instead of failing the cast.
            if (nameView != null && name.equals(nameView.getText().toString())) {
                row.performLongClick();
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                // The item must be visible in this member's popup. A menu option that is not
                // offered for the member therefore fails here rather than being clicked silently.
                assertTrue(popup.getMenu().findItem(item).isVisible());
                // Calls the popup's own click listener with the item, as a tap on it would, then
                // pumps the resulting work.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
                Device.pump();
                return;
            }
        }
        // Fails when no laid-out participant row shows the name.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aMentionsBAndCInTeamBothReceiveItLinkedAndAsMessageInfoListsTheirReceipts() throws Exception {
        try (Peer b = Peer.start(RULE, "3000000322"); Peer c = Peer.start(RULE, "3000000323")) {
            MainActivity main = loginWithContacts("3000000321", b, c);
            GroupDetail team = createTeam(main, b, c);
            b.run(GroupsTest.class, "groupShown", "Team");
            c.run(GroupsTest.class, "groupShown", "Team");

            // B and C have already confirmed they show the group, so the message reaches members
            // who are all in it.
            GroupChatActivity chat = openChat("Team");
            // Each "@" typed at the end opens the member list. mention then replaces it with the
            // picked member's name.
            chat.mEditMessage.setText("Ridge walk @");
            mention(chat, "Bob");
            chat.mEditMessage.getText().append("and @");
            mention(chat, "Cat");
            chat.mEditMessage.getText().append("bring water");
            // The composer shows members by their names on A.
            assertEquals("Ridge walk Bob and Cat bring water", chat.mEditMessage.getText().toString());
            chat.mBtnSend.performClick();
            Conversation conversation = Device.service().messageService.findConversation(team.groupIdentityKey);
            // Waits until the message is stored with a status of at least 8 before its body is
            // read.
            Device.waitFor("sent", () -> conversation.getMessages().stream().anyMatch(m -> m.body != null && m.body.startsWith("Ridge walk @") && m.getStatus() >= 8));
            Message sent = conversation.getMessages().stream().filter(m -> m.body != null && m.body.startsWith("Ridge walk @")).findFirst().get();
            // The stored body carries "@" plus each member's account id in place of the names
            // shown in the composer.
            assertEquals("Ridge walk @3000000322 and @3000000323 bring water", sent.body);

            // the mention is linked on both (B is shown itself as "You"; to C, who has no contact B, by its id)
            assertEquals("Ridge walk @You and @3000000323 bring water 2", b.run(GroupsTest.class, "readMessage", "Team", "Ridge walk @"));
            assertEquals("Ridge walk @3000000322 and @You bring water 2", c.run(GroupsTest.class, "readMessage", "Team", "Ridge walk @"));

            // Counts receipts with a positive read time, one each from B and C. Both have read the
            // message inside readMessage.
            Device.waitFor("both read receipts", () -> GroupDataService.groupStore.getReceipts(conversation.uuid, sent.uuid).stream()
                    .filter(r -> r.timeRead != null && r.timeRead > 0).count() == 2);
            // Opens the message info screen the way the chat would, with the conversation and
            // message uuids as extras.
            Intent info = new Intent(chat, MessageInfoActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)
                    .putExtra("BUNDLE_MESSAGE", sent.uuid);
            MessageInfoActivity screen = Robolectric.buildActivity(MessageInfoActivity.class, info).setup().get();
            Device.pump();
            // Gathers every text on the screen's content view and requires both member names among
            // them.
            List<String> shown = texts(screen.findViewById(android.R.id.content));
            assertTrue(shown.toString(), shown.contains("Bob") && shown.contains("Cat"));
        }
    }

    /** With the cursor at the end of the composer, picks the member named in the list that its last "@" opened. */
    static void mention(GroupChatActivity chat, String name) {
        // Moves the cursor to the end, so the "@" just appended is the token the mention list
        // answers.
        chat.mEditMessage.setSelection(chat.mEditMessage.getText().length());
        Device.pump();
        RecyclerView mentions = chat.findViewById(R.id.mentions_list);
        Device.waitFor("the members to mention", () -> mentions.getVisibility() == View.VISIBLE);
        mentions.measure(0, 0);
        mentions.layout(0, 0, 1080, 1920);
        View row = null;
        // Searches every row of the laid-out list. If several rows contain the name, the last of
        // them is kept.
        for (int i = 0; i < mentions.getChildCount(); i++) {
            if (texts(mentions.getChildAt(i)).contains(name)) row = mentions.getChildAt(i);
        }
        assertNotNull(texts(mentions).toString(), row);
        // Aims one pixel inside the row's top-left corner, in the list's coordinates.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long now = android.os.SystemClock.uptimeMillis();
        // Taps by dispatching a down event and then an up event 10 ms later to the list itself,
        // rather than calling performClick on the row.
        mentions.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mentions.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aMakesBAdminRemovesCAndRenamesTeam() throws Exception {
        try (Peer b = Peer.start(RULE, "3000000332"); Peer c = Peer.start(RULE, "3000000333")) {
            MainActivity main = loginWithContacts("3000000331", b, c);
            GroupDetail team = createTeam(main, b, c);
            b.run(GroupsTest.class, "groupShown", "Team");
            c.run(GroupsTest.class, "groupShown", "Team");
            // One details screen stays open for all three admin actions below.
            GroupDetailsActivity details = details(openChat("Team"));

            memberAction(details, "Bob", R.id.menu_make_admin);
            assertEquals("admin", b.run(GroupsTest.class, "becomesAdmin", "Team"));
            // B must also be shown as an admin in A's own group store, not only on B's device.
            Device.waitFor("B an admin here", () -> GroupDataService.groupStore.getGroupParticipant("3000000332", team.groupIdentityKey).isAdmin);

            memberAction(details, "Cat", R.id.menu_remove_from_group);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Two members are left: A and B.
            Device.waitFor("C removed", () -> group("Team").memberCount == 2);
            assertEquals(QTConnectAppString(R.string.error_group_not_participant), c.run(GroupsTest.class, "removed", "Team"));

            // The edit button reopens the create screen to edit the existing group.
            details.findViewById(R.id.ivEditGroupDescription).performClick();
            CreateGroupActivity edit = Device.next(details);
            ((EditText) edit.findViewById(R.id.editGroupName)).setText("");
            // An empty name is refused with a toast, and the screen stays open.
            edit.findViewById(R.id.fabNext).performClick();
            assertEquals(edit.getString(R.string.error_group_name_invalid), ShadowToast.getTextOfLatestToast());
            ((EditText) edit.findViewById(R.id.editGroupName)).setText("Crew");
            edit.findViewById(R.id.fabNext).performClick();
            // A valid name saves the change and finishes the screen.
            Device.waitFor("renamed", edit::isFinishing);
            assertEquals("Crew", Device.service().messageService.findConversation(team.groupIdentityKey).groupName);
            // B looks the group up by identity key, because its old name no longer matches.
            assertEquals("Crew", b.run(GroupsTest.class, "renamed", team.groupIdentityKey, "Crew"));
        }
    }

    @Test
    public void bExitsTeam() throws Exception {
        try (Peer b = Peer.start(RULE, "3000000342"); Peer c = Peer.start(RULE, "3000000343")) {
            MainActivity main = loginWithContacts("3000000341", b, c);
            GroupDetail team = createTeam(main, b, c);
            b.run(GroupsTest.class, "groupShown", "Team");
            assertEquals("exited", b.run(GroupsTest.class, "exit", "Team"));
            // B must be gone from both A's member count and A's participant store. The count of 2
            // is A and C.
            Device.waitFor("B gone from Team", () -> group("Team").memberCount == 2
                    && GroupDataService.groupStore.getGroupParticipant("3000000342", team.groupIdentityKey) == null);
        }
    }

    @Test
    public void aAddsCLaterDismissesBAsAdminDescribesClonesAndDeletesTeam() throws Exception {
        try (Peer b = Peer.start(RULE, "3000000352"); Peer c = Peer.start(RULE, "3000000353")) {
            MainActivity main = loginWithContacts("3000000351", b, c);
            // Only Bob is invited at first, so B reports 2 members.
            GroupDetail team = createTeam(main, "Bob");
            assertEquals("Team 2", b.run(GroupsTest.class, "groupShown", "Team"));
            GroupDetailsActivity first = details(openChat("Team"));

            // C is added later from the details screen
            first.findViewById(R.id.groupAddParticipants).performClick();
            CreateGroupActivity add = Device.next(first);
            click(add.findViewById(R.id.rvAllParticipant), "Cat");
            add.findViewById(R.id.fabNext).performClick();
            // The screen must finish and the count must reach 3, now that C is in the group.
            Device.waitFor("C added", () -> add.isFinishing() && group("Team").memberCount == 3);
            assertEquals("Team 3", c.run(GroupsTest.class, "groupShown", "Team"));

            // B made admin, then dismissed as admin (on the details screen opened again: Robolectric does not resume the one left)
            GroupDetailsActivity details = details(openChat("Team"));
            memberAction(details, "Bob", R.id.menu_make_admin);
            assertEquals("admin", b.run(GroupsTest.class, "becomesAdmin", "Team"));
            // Waits until the open screen's adapter shows Bob as an admin. Only then does
            // memberAction find the remove-admin item visible.
            Device.waitFor("B shown as admin", () -> details.mParticipantsAdapter.getParticipants().stream().anyMatch(p -> "Bob".equals(p.name) && p.admin));
            memberAction(details, "Bob", R.id.menu_remove_admin);
            assertEquals("member", b.run(GroupsTest.class, "notAdmin", "Team"));
            // The demotion must also reach A's store.
            Device.waitFor("B no admin here", () -> !GroupDataService.groupStore.getGroupParticipant("3000000352", team.groupIdentityKey).isAdmin);

            // the description changed
            details.findViewById(R.id.ivEditGroupDescription).performClick();
            CreateGroupActivity edit = Device.next(details);
            ((EditText) edit.findViewById(R.id.etGroupDescription)).setText("Our team");
            // Saves the new description through the same edit screen and waits for it to close.
            edit.findViewById(R.id.fabNext).performClick();
            Device.waitFor("described", edit::isFinishing);
            assertEquals("Our team", b.run(GroupsTest.class, "described", "Team", "Our team"));
            assertEquals("Our team", c.run(GroupsTest.class, "described", "Team", "Our team"));

            // the member menu: a private message to B; C adds B, not its contact, to its contacts
            memberAction(details, "Bob", R.id.menu_send_private_msg);
            // The private chat must open on the conversation with B's account id.
            PrivateChatActivity privateChat = Device.next(details);
            assertEquals(Device.service().messageService.findConversation("3000000352").uuid,
                    privateChat.getIntent().getStringExtra("BUNDLE_CONVERSATION"));
            // C is not B's contact, so the member is added by id under the name "Bee", with the id
            // field prefilled and locked.
            assertEquals("3000000352 false", c.run(GroupsTest.class, "addToContacts", "Team", "3000000352", "Bee"));
            // B accepts C's request and names C "Cat".
            assertEquals("Cat", b.run(ContactsTest.class, "acceptContact", "3000000353", "Cat"));
            assertEquals("Bee", c.run(ContactsTest.class, "awaitContact", "3000000352", "5"));

            // cloned with the members who are contacts (recover is offered only before AppConfig.resetDate: not any more)
            assertFalse(((Toolbar) details.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_recover_group).isVisible());
            shadowOf(details).clickMenuItem(R.id.menu_clone_group);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.pump();
            AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) named.findViewById(R.id.edtGroupName)).setText("Squad");
            named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.pump();
            CreateGroupActivity clone = Device.next(details);
            // The clone is done once its create screen finishes and "Squad" lists A, B and C.
            Device.waitFor("cloned", () -> clone.isFinishing() && group("Squad") != null && group("Squad").memberCount == 3);
            // The clone keeps the description the original had when it was cloned.
            assertEquals("Our team", group("Squad").description);
            assertEquals("Squad 3", b.run(GroupsTest.class, "groupShown", "Squad"));

            // deleted by its only admin: the members see they are no longer in it
            GroupDetailsActivity again = details(openChat("Team"));
            assertEquals("Our team", ((TextView) again.findViewById(R.id.tvGroupDescription)).getText().toString());
            // Waits until the exit row is visible and labelled with the delete_group text, because
            // A is the group's only admin.
            Device.waitFor("the delete action", () -> again.getString(R.string.delete_group).equals(((TextView) again.findViewById(R.id.tvGroupExitText)).getText().toString())
                    && again.findViewById(R.id.groupExit).getVisibility() == View.VISIBLE);
            again.findViewById(R.id.groupExit).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Deletion empties the group's member count on A.
            Device.waitFor("deleted", () -> group("Team").memberCount == 0);
            assertEquals(QTConnectAppString(R.string.error_group_not_participant), b.run(GroupsTest.class, "removed", "Team"));
            assertEquals(QTConnectAppString(R.string.error_group_not_participant), c.run(GroupsTest.class, "removed", "Team"));
            // C, no longer in it, deletes Team from its device
            assertEquals("false", c.run(GroupsTest.class, "deleteLocally", "Team", "Squad"));
        }
    }

    /** On one device: the create screen's refusals, a group created on the group API, a message published to it (the rename is in the admin actions). */
    @Test
    public void aloneACreatesTeamAndSendsToIt() throws Exception {
        // A is logged in with no peers running, so every step below happens on this device and the
        // backend.
        MainActivity main = Device.login(RULE, "3000000391");
        // a contact without group support is listed but cannot be picked
        Account.instance.roster.findContact(AppStartTest.storedContact("3000000394", "Dan", 5).qtPin);
        shadowOf(main).clickMenuItem(R.id.menu_create_group);
        CreateGroupActivity create = Device.next(main);
        // Clicking the row of this stored contact selects nothing, so the selected-participants
        // strip stays hidden.
        click(create.findViewById(R.id.rvAllParticipant), "Dan");
        assertEquals(View.GONE, create.findViewById(R.id.rvSelectedParticipant).getVisibility());
        // an empty name is refused
        create.findViewById(R.id.fabNext).performClick();
        Device.pump();
        // With no name typed, the press is refused with a toast and no group is stored.
        assertEquals(create.getString(R.string.error_group_name_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(Account.instance.roster.groupDetailList.isEmpty());

        ((EditText) create.findViewById(R.id.editGroupName)).setText("Team");
        ((EditText) create.findViewById(R.id.etGroupDescription)).setText("The team");
        create.findViewById(R.id.fabNext).performClick();
        Device.waitFor("the group is created", () -> "add_participants".equals(create.getIntent().getAction()));
        // The screen is finished directly instead of being pressed a second time, because there is
        // nobody to invite.
        create.finish();
        GroupDetail team = group("Team");
        assertEquals("The team", team.description);
        // The backend's entry for the group holds one element, matching a group with A alone.
        assertEquals(1, RULE.backend.groups.groups.get(AppUtils.bytesToHex(AppUtils.decodeUrlSafeBase64(team.groupIdentityKey))).size());
        assertTrue(GroupDataService.groupStore.getGroupParticipant("3000000391", team.groupIdentityKey).isAdmin);
        // A on its own counts as 1 member.
        assertEquals("Team 1", groupShown(new String[]{"Team"}));

        GroupChatActivity chat = openChat("Team");
        chat.mEditMessage.setText("hi");
        chat.mBtnSend.performClick();
        Conversation conversation = Device.service().messageService.findConversation(team.groupIdentityKey);
        // The message counts as published once its status is exactly 10.
        Device.waitFor("published", () -> conversation.getMessages().stream().anyMatch(m -> "hi".equals(m.body) && m.getStatus() == 10));
    }

    /**
     * Resolves a string from the service's resources. Tests compare it with text that peers return
     * from the same resource id.
     */
    static String QTConnectAppString(int id) {
        return Device.service().getString(id);
    }

    /**
     * Collects texts depth-first, putting a view's own text before its children's. Only views that
     * are attached under the given view, such as laid-out rows, are included.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
