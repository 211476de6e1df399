/*
 * Timer task that sets one conversation's incoming chat state to paused and refreshes the
 * conversation list; ChatStateHandler schedules it six seconds after a composing packet and
 * cancels it when a newer state arrives.
 */
package app.packet.handler;

import app.ui.widget.ComposeState;
import com.gartanex.qtconnect.model.Conversation;

import java.util.TimerTask;

public final class TypingTimeoutTask extends TimerTask {
    public final ChatStateHandler handler;
    public final Conversation conversation;

    public TypingTimeoutTask(ChatStateHandler handler, Conversation conversation) {
        this.handler = handler;
        this.conversation = conversation;
    }

    @Override
    public void run() {
        this.conversation.updateIncomingChatState(ComposeState.PAUSED);
        this.handler.messageService.refreshConversations();
    }
}
