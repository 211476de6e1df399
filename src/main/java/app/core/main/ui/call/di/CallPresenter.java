package app.core.main.ui.call.di;

import com.gartanex.qtconnect.services.MessageService;

/**
 * The call screen's presenter: its view and where the call's conversation is looked up.
 */
public final class CallPresenter {
    public final CallView callView;
    public MessageService conversationRepository;

    public CallPresenter(CallView callView) {
        this.callView = callView;
    }
}
