/*
 * Presenter for the gallery grid. It holds the view it was built with, plus repository, service
 * and data fields that are filled in from outside, and forwards item selection to that view.
 */
package app.gallery.presenter;

import com.gartanex.qtconnect.model.Conversation;
import com.gartanex.qtconnect.model.Message;
import com.gartanex.qtconnect.services.MessageService;

import app.base.ServiceListenerBinder;
import app.data.MessageRepository;

import java.util.List;

public final class ConversationPresenter extends ServiceListenerBinder {
    public ConversationView view;
    public MessageRepository repository;
    public List<Message> messages;
    public Conversation conversation;
    public MessageService service;

    /**
     * The adapter calls this on the first long click, before toggleSelection adds the item.
     */
    public void selectMessage(int position) {
        view.selectItem(position);
    }

    public ConversationPresenter(ConversationView mView) {
        super();
        this.view = mView;

    }
}
