/*
 * A screen contract for showing a list of media messages, with toast display inherited from
 * ToastDisplay.
 */
package app.group.details;

import com.gartanex.qtconnect.model.Message;

import java.util.List;

import app.base.ToastDisplay;

public interface MediaView extends ToastDisplay {

  void showMedia(List<Message> messages);
}
