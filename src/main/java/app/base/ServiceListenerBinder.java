/*
 * Points the message service's listener slots at this object and marks the shared account
 * interactive, and clears both on unregister. The queue listener slot is set with an unconditional
 * cast, so the object must implement QueueListener; the callback, flusher and refresher slots are
 * filled only when it implements the matching interface.
 */
package app.base;

import com.gartanex.qtconnect.model.Account;
import com.gartanex.qtconnect.services.MessageService;

/**
 * Registers this object's listeners with the message service
 */
public class ServiceListenerBinder {
    public void registerListeners(MessageService messageService) {
        //set this object as the listener -> to receive various events from the message service
        messageService.queueListener = (MessageService.QueueListener) this;
        Account.instance.interactive = true;
        if (this instanceof MessageService.Callback) {
            messageService.callback = (MessageService.Callback) this;
            Account.instance.interactive = true;
        }
        if (this instanceof MessageService.Flusher) {
            messageService.flusher = (MessageService.Flusher) this;
            Account.instance.interactive = true;
        }
        if (this instanceof MessageService.Refresher) {
            messageService.refresher = (MessageService.Refresher) this;
            Account.instance.interactive = true;
        }
    }

    public void unregisterListeners(MessageService messageService) {
        //remove this object's listeners from the message service
        messageService.queueListener = null;
        Account.instance.interactive = false;
        if (this instanceof MessageService.Callback) {
            messageService.callback = null;
            Account.instance.interactive = false;
        }
        if (this instanceof MessageService.Flusher) {
            messageService.flusher = null;
            Account.instance.interactive = false;
        }
        if (this instanceof MessageService.Refresher) {
            messageService.refresher = null;
            Account.instance.interactive = false;
        }
    }
}
