/*
 * Holds the view, repository, message service and current conversation for a message list screen,
 * and resends one message chosen by index through the message service's executor. The fields are
 * public and set from outside, so messages and messageService must be assigned before
 * resendMessage is called.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;

import app.data.MessageRepository;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class MessagePresenter {

  public MessageRepository databaseHelper;

  public MessageService messageService;

  public Conversation conversation;

  public MessageListView view;

  public List<Message> messages;

  public MessagePresenter(MessageListView mView) {
    Intrinsics.checkNotNullParameter(mView, "mView");
    this.view = mView;
  }


  public void resendMessage(int index) {

    // Wraps the chosen message in a new one-item list, because resendMessages takes a list. An
    // index outside messages throws IndexOutOfBoundsException here, before anything is queued.
    List<Message> messages = new ArrayList();

    messages.add(this.messages.get(index));

    MessageService messageService = this.messageService;
    // The service's executor runs the request off the calling thread
    messageService.executor.execute(() -> messageService.resendMessages(messages));
  }
}
