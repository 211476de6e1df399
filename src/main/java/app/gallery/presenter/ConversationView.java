/*
 * Calls that the gallery presenter and grid adapter make on the screen, on top of the toast
 * display from ToastDisplay.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.model.Message;

import java.util.List;

import app.base.ToastDisplay;

public interface ConversationView extends ToastDisplay {

   void showTitle(String title);
   void setSubtitle(String subtitle);
   void showMessages( List<Message> messages);
   void clearSelection();
   void setSelectEnabled(boolean isEnable);
   void selectItem(int position);
}
