/*
 * Builds a chat with two stored image messages, then opens its gallery through the chat menu. It
 * checks the grid, the full-screen viewer for the first item, and a delete from the grid's action
 * mode. After the delete, the file must be gone from disk, the open grid and chat must show one
 * item, and a newly built gallery must also show one. storedChatWithTwoImages prepares the
 * account, contact, service and files. files and cells turn chat lists and grid views into plain
 * lists for counting.
 */
package com.gartanex.qtconnect.ui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gartanex.qtconnect.AppStartTest;
import com.gartanex.qtconnect.QTConnectApp;
import com.gartanex.qtconnect.R;
import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.model.Contact;
import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.QTConnectService;
import com.gartanex.qtconnect.ui.chat.privatechat.PrivateChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.gallery.presenter.PreviewFragment;
import k.a0.a0;
import tools.Device;

/** The gallery of one chat on stored media: the grid, an item full-screen, and deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.StartApp.class)
public class GalleryTest {

    @Test
    public void theChatGalleryShowsTheImagesOpensOneAndDeletesOne() throws Exception {
        Conversation conversation = storedChatWithTwoImages();
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent(QTConnectApp.instance, PrivateChatActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
        PrivateChatActivity opened = chat;
        // The chat's list is polled until both file messages are in it.
        Device.waitFor("the chat shows both images", () -> files(opened.mMessageList).size() == 2);

        shadowOf(chat).clickMenuItem(R.id.menu_all_media);
        GridViewActivity gallery = Device.next(chat);
        // The grid is laid out once here. The cells from this pass are reused below, and their
        // order matches the gallery's message list.
        List<View> cells = cells(gallery.mRecyclerview);
        assertEquals(2, cells.size());

        cells.get(0).performClick();
        ItemViewerActivity viewer = Device.next(gallery);
        Message first = gallery.messages.get(0);
        PreviewFragment shown = null;
        // The viewer can hold several preview fragments, so the one whose message uuid matches the
        // first item is searched for.
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreviewFragment && ((PreviewFragment) fragment).message.uuid.equals(first.uuid)) {
                shown = (PreviewFragment) fragment;
            }
        }
        assertTrue(shown != null && shown.getView().findViewById(R.id.imgPreview).getVisibility() == View.VISIBLE);
        // The pager must be on the position of the tapped message within the gallery's list.
        assertEquals(viewer.pager.getCurrentItem(), gallery.messages.indexOf(first));

        // long press selects, delete asks, OK deletes
        Message deleted = gallery.messages.get(1);
        cells.get(1).performLongClick();
        assertTrue(gallery.actionMode != null);
        // The delete item is invoked through the action-mode callback with the menu's own item, as
        // a tap on the toolbar action would.
        gallery.actionModeCallback.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the file on disk to be removed, then lays the grid out again to count what is
        // left.
        Device.waitFor("the deleted image's file goes", () -> !new File(deleted.relativeFilePath).exists());
        assertEquals(1, cells(gallery.mRecyclerview).size());

        Device.waitFor("the chat shows the image left", () -> files(opened.mMessageList).size() == 1);
        assertEquals(first.uuid, files(chat.mMessageList).get(0).uuid);
        // A newly built gallery for the same conversation must also show one cell, so the delete
        // is checked in stored data and not only in the open grid.
        GridViewActivity again = Robolectric.buildActivity(GridViewActivity.class,
                new Intent(QTConnectApp.instance, GridViewActivity.class).putExtra("BUNDLE_CONVERSATION", conversation.uuid)).setup().get();
        assertEquals(1, cells(again.mRecyclerview).size());
    }

    /** A logged-in account, a contact and a chat holding two sent images, the service running. */
    static Conversation storedChatWithTwoImages() throws Exception {
        AppStartTest.storedAccountWithSigningKey("3000000401");
        // Sets the database-migration preference to true before the app is restarted, together
        // with the stored account and contact.
        QTConnectApp.instance.appComponent.preferenceStore().preferences.edit().putBoolean("pref_db_migration", true).commit();
        Contact contact = AppStartTest.storedContact("3000000402", "Ann", 5);
        QTConnectApp app = QTConnectApp.instance;
        // Terminating and creating the application again makes it start up from the account,
        // contact and preference just stored.
        app.onTerminate();
        app.onCreate();
        app.startService(new Intent(app, QTConnectService.class).setAction("ui"));
        Device.pump();  // the platform creates and starts the service
        QTConnectService service = Device.service();
        service.executor.shutdown();  // its start-up restore of chats ends first
        // Fails if the executor has not terminated within 10 seconds.
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        // the contact's chat as its details screen opens it
        Conversation conversation = app.appComponent.messageService().getOrCreateConversationFor(Account.instance.roster.findContact(contact.qtPin));
        for (int i = 0; i < 2; i++) {
            // Two messages are stored, each read and with an empty body.
            Message message = new Message(conversation, "", 8, 0);  // sent and delivered
            message.read = 1;
            // Timestamps a minute in the past and one millisecond apart, so image0 comes before
            // image1.
            message.timeCreation = System.currentTimeMillis() - 60_000L + i;
            message.fileName = "image" + i + ".png";
            // Each file is written under the directory that call returns, named image0.png or
            // image1.png, and the message keeps its absolute path.
            File file = new File(a0.Z1(0), message.fileName);
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            message.relativeFilePath = file.getAbsolutePath();
            // Each message must report true from this call before the next one is created.
            assertTrue(message.d());
        }
        return conversation;
    }

    /**
     * Keeps the messages whose isFile is true, in their original order.
     */
    static List<Message> files(List<Message> messages) {
        List<Message> files = new ArrayList<>();
        for (Message message : messages) {
            if (message.isFile()) files.add(message);
        }
        return files;
    }

    /**
     * Lays the grid out at a fixed 1080 by 1920, then returns the child views the layout created.
     * Cells below that height are not included.
     */
    static List<View> cells(RecyclerView grid) {
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) cells.add(grid.getChildAt(i));
        return cells;
    }
}
